/*
 * Pulls live bytes from reader.inputStream, hands each batch to reader.parser and, when recording
 * is on, writes the batch to reader.recordStream. It reports state 3 at the start. It reports
 * state 9 when no data arrives within reader.readTimeout milliseconds or when reading fails.
 */
package com.obrozo.connection;

import android.util.Log;

final class StreamReadThread extends StoppableThread {
	private TgStreamReader reader;

	private boolean waitingForData;

	private long dataWaitStartTime;

	private long currentMillisForStreamRead;

	StreamReadThread(TgStreamReader tgStreamReader) {
		this.waitingForData = false;
		this.dataWaitStartTime = 0L;
		this.currentMillisForStreamRead = 0L;
		this.reader = tgStreamReader;
	}

	@Override
	public final void run() {
		clearStopRequested(false);
		registerCurrentThread();
		this.reader.changeState(3);

		TgStreamReader.Print( reader, "TgStreamReader", "ReadThread: " + Thread.currentThread().getName());

		this.waitingForData = false;

		while (isStopRequested() == false) {
			try {
				byte[] readData = null;
				int available = 0;
				// Busy-polls available() with sleep(0). dataWaitStartTime is set only when a wait
				// begins, so the timeout measures the whole silence. Example: with readTimeout
				// 3000, no bytes for over 3000 ms ends the thread with state 9 and skips the end
				// log.
				while ((available == 0) && (!isStopRequested())) {
					if (!this.waitingForData) {
						this.waitingForData = true;
						this.dataWaitStartTime = System.currentTimeMillis();
					}

					available = this.reader.inputStream.available();
					if (available == 0) {
						this.currentMillisForStreamRead = System.currentTimeMillis();
						if (this.currentMillisForStreamRead - this.dataWaitStartTime > this.reader.readTimeout) {
							this.reader.changeState(9);
							return;
						}

						// cancel() interrupts here and the exception is only printed. The inner
						// loop then exits on the stop flag, and the outer loop ends after an empty
						// read.
						try {
							sleep(0L);
						} catch (InterruptedException interruptedException) {
							interruptedException.printStackTrace();
						}
					}
				}

				this.waitingForData = false;
				readData = new byte[available];

				// read the bytes that are currently available
				this.reader.inputStream.read(readData, 0, available);
				this.reader.parser.parse(readData, available);

				if ((this.reader.recordEnabled) && (this.reader.recordStream != null))
					this.reader.recordStream.write(readData);

			} catch (Exception e) {
				TgStreamReader.Print( reader, "TgStreamReader", "Read thread Ex: " + e.toString(), true);
				// A broken stream throws on every poll, so unless a stop was requested it is
				// reported as state 9 and the thread ends.
				if (!isStopRequested()) {
					this.reader.changeState(9);
				}
				break;
			}
		}

		Log.d("TgStreamReader", "ReadThread end");
	}
}

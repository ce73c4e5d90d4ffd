/*
 * Feeds bytes from reader.inputStream through reader.parser in paced steps: at most
 * fileReadBufferSize bytes per step, with fileReadInterval milliseconds of sleep between steps. It
 * reports state 3 at the start and state 6 once available() reports no bytes left.
 */
package com.obrozo.connection;

final class FileReadThread extends StoppableThread {
	private TgStreamReader reader;

	FileReadThread(TgStreamReader tgStreamReader) {
		this.reader = tgStreamReader;
	}

	@Override
	public final void run() {
		clearStopRequested(false);
		registerCurrentThread();
		reader.changeState(3);

		byte[] buffer = new byte[this.reader.fileReadBufferSize];
		TgStreamReader.Print(reader, "TgStreamReader", "ReadFileThread: " + Thread.currentThread().getName());
		while (isStopRequested() == false) {
			try {

				int available = this.reader.inputStream.available();
				if (available > reader.fileReadBufferSize) {
					available = reader.fileReadBufferSize;
				} else if (available == 0) {
					reader.changeState(6);
					break;
				}

				reader.inputStream.read(buffer, 0, available);

				reader.parser.parse(buffer, available);
				// cancel() interrupts this sleep; the exception reaches the catch with the stop
				// flag already set, so playback ends without state 9.
				Thread.sleep(this.reader.fileReadInterval);

			} catch (Exception e) {
				TgStreamReader.Print(reader, "TgStreamReader", e.toString(), true);
				// Errors are logged and end the playback, with state 9 unless a stop was requested.
				if (!isStopRequested()) {
					reader.changeState(9);
				}
				break;
			}

		}

	}
}

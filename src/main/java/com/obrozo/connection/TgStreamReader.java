package com.obrozo.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads a ThinkGear stream from a headset over RFCOMM (the first bonded device that connects, or
 * one given device), or plays back a recorded stream, and hands what its parser finds to a
 * TgStreamHandler. States: 1 connecting, 2 connected, 3 working, 4 stopped, 5 disconnected,
 * 6 file ended, 9 no data in time or the stream broke, 100 failed, 101 error.
 */
public class TgStreamReader {

	// Serial port profile
	static final UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * The latest reader, destroyed by ReaderCleanupThread when the process ends.
	 */
	static TgStreamReader sharedResource;

	static {
		Runtime.getRuntime().addShutdownHook(new ReaderCleanupThread());
	}

	BluetoothAdapter bluetoothAdapter;
	BluetoothDevice bluetoothDevice;
	volatile BluetoothSocket bluetoothSocket;
	volatile InputStream inputStream;
	OutputStream outputStream;
	StreamParser parser;
	boolean autoStart;
	int readTimeout = 5000;
	int fileReadBufferSize = 512;
	int fileReadInterval = 100;
	boolean recordEnabled;
	OutputStream recordStream;

	private TgStreamHandler handler;
	private boolean connecting;
	private StoppableThread connectThread;
	private StoppableThread readThread;

	public TgStreamReader(BluetoothAdapter bluetoothAdapter, TgStreamHandler handler) {
		this(handler);
		this.bluetoothAdapter = bluetoothAdapter;
	}

	public TgStreamReader(BluetoothDevice bluetoothDevice, TgStreamHandler handler) {
		this(handler);
		this.bluetoothDevice = bluetoothDevice;
	}

	/**
	 * Plays back a recorded stream; start() reads it.
	 */
	public TgStreamReader(InputStream recordedStream, TgStreamHandler handler) {
		this(handler);
		this.inputStream = recordedStream;
	}

	private TgStreamReader(TgStreamHandler handler) {
		this.handler = handler;
		this.parser = new StandardParser(this, handler);
		sharedResource = this;
	}

	/**
	 * Parses Champion frames (64-byte payloads, or 128 with longFrames) instead of ThinkGear ones.
	 */
	public void useChampionParser(boolean longFrames) {
		parser = longFrames ? new ChampionParser(this, handler, 128) : new ChampionParser(this, handler);
	}

	/**
	 * Records the raw stream into the file while reading; onRecordFail(1) when it can't be opened.
	 */
	public void startRecordRawData(File file) {
		try {
			recordStream = new FileOutputStream(file);
			recordEnabled = true;
		} catch (IOException e) {
			Print(this, "TgStreamReader", "record: " + e, true);
			handler.onRecordFail(1);
		}
	}

	public boolean isBTConnected() {
		return bluetoothSocket != null && bluetoothSocket.isConnected();
	}

	/**
	 * Connects (1, then 2 or 100); reading begins with start().
	 */
	public void connect() {
		autoStart = false;
		startConnectThread();
	}

	/**
	 * Connects and starts reading once connected. Ignored while such a connect runs. No lock is
	 * held while the handler hears of a state, as the handler may call back into the reader.
	 */
	public void connectAndStart() {
		synchronized (this) {
			if (connecting) {
				return;
			}
			setConnecting(this, true);
		}
		autoStart = true;
		startConnectThread();
	}

	private void startConnectThread() {
		changeState(1);
		connectThread = bluetoothDevice != null ? new DirectConnectThread(this) : new BondedDeviceConnectThread(this);
		connectThread.start();
	}

	/**
	 * Starts reading the connected stream, or the recorded one (3). Ignored while reading.
	 */
	public synchronized void start() {
		if (readThread != null && readThread.isAlive()) {
			return;
		}
		readThread = (bluetoothAdapter == null && bluetoothDevice == null) ? new FileReadThread(this) : new StreamReadThread(this);
		readThread.start();
	}

	/**
	 * Stops reading (4).
	 */
	public void stop() {
		synchronized (this) {
			if (readThread != null) {
				readThread.cancel();
				readThread = null;
			}
		}
		changeState(4);
	}

	/**
	 * Closes the connection (5).
	 */
	public void close() {
		closeConnection();
		changeState(5);
	}

	void changeState(int state) {
		if (handler != null) {
			handler.onStatesChanged(state);
		}
	}

	void closeConnection() {
		BluetoothSocket socket = bluetoothSocket;
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			Print(this, "TgStreamReader", "close: " + e, true);
		}
		bluetoothSocket = null;
		inputStream = null;
		outputStream = null;
	}

	void destroy() {
		if (connectThread != null) {
			connectThread.cancel();
		}
		if (readThread != null) {
			readThread.cancel();
		}
		closeConnection();
		recordEnabled = false;
		if (recordStream != null) {
			try {
				recordStream.close();
			} catch (IOException e) {
			}
			recordStream = null;
		}
	}

	static void setConnecting(TgStreamReader reader, boolean connecting) {
		reader.connecting = connecting;
	}

	static void Print(TgStreamReader reader, String tag, String msg) {
		Print(reader, tag, msg, false);
	}

	static void Print(TgStreamReader reader, String tag, String msg, boolean error) {
		if (error) {
			Log.e(tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}

	/**
	 * One Champion frame's payload.
	 */
	public class ChampionData {
		public final byte[] payload;

		ChampionData(byte[] payload, int length) {
			this.payload = Arrays.copyOf(payload, length);
		}
	}
}

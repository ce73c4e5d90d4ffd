package com.obrozo.connection;

/**
 * Receives what a TgStreamReader reports: connection states, a record file that can't be opened,
 * frames with a wrong checksum and the parsed data rows.
 */
public interface TgStreamHandler {
	void onStatesChanged(int connectionStates);

	void onRecordFail(int flag);

	void onChecksumFail(byte[] payload, int length, int checksum);

	void onDataReceived(int datatype, int data, Object obj);
}

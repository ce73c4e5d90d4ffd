package com.obrozo.connection;

interface StreamParser {
	/**
	 * Parses the first length bytes of the buffer: 1 when a valid frame ended in it, -2 for a
	 * checksum failure, -3 when length exceeds the buffer, 0 otherwise.
	 */
	int parse(byte[] buffer, int length);
}

/*
 * Decodes a 24-byte block into eight band-power values. When the block is the wrong size or runs
 * past the array, every field stays 0 and isValidate returns false.
 */
package com.obrozo.connection;

public class EEGPower{
	public int delta;
	public int theta;
	public int lowAlpha;
	public int highAlpha;
	public int lowBeta;
	public int highBeta;
	public int lowGamma;
	public int middleGamma;

	public EEGPower(byte[] payload, int start, int length){
		validated = false;

		rawValues = new int[8];
	
		if(length!=24 || start + length> payload.length)
			return;
		
		validated = true;

		// eight big-endian unsigned 24-bit values
		for(int i=0; i<8; i++){
			// Example: bytes 01 02 03 give 0x010203 = 66051, so each value ranges from 0 to
			// 16777215.
			rawValues[i] = (((payload[start+i*3] & 0xFF) << 16) | ((payload[start+i*3+1] & 0xFF)<<8) | (payload[start+i*3+2] & 0xFF));
		}
	
		delta = rawValues[0];
		theta = rawValues[1];
		lowAlpha = rawValues[2];
		highAlpha = rawValues[3];
		lowBeta = rawValues[4];
		highBeta = rawValues[5];
		lowGamma = rawValues[6];
		middleGamma = rawValues[7];
 	}

	public boolean isValidate(){
			return validated;
	}

	private boolean validated;
	private int[] rawValues;
}

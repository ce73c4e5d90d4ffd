package com.obrozo.connection;

/**
 * ThinkGear frames as a headset sends them: 0xAA 0xAA, length, payload, inverted low byte of the
 * payload sum.
 */
public class Frames {

    public static byte[] thinkGear(int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) payload.length;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 3] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) (~sum & 0xFF);
        return frame;
    }
}

package com.cysaren.xxword;

import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Robolectric's AudioRecord hands out silence as fast as it is read, so a recording thread fills
 * the disk while it runs. This microphone gives silence at the real rate of 16 kHz mono 16-bit
 * (32000 bytes a second), as a device's does. Call {@link #install()} before a screen records.
 */
final class SilentMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private static final int BYTES_PER_SECOND = 16000 * 2;

    static void install() {
        ShadowAudioRecord.setSource(new SilentMicrophone());
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        pace(size);
        Arrays.fill(data, offset, offset + size, (byte) 0);
        return size;
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        pace(size * 2);
        Arrays.fill(data, offset, offset + size, (short) 0);
        return size;
    }

    private static void pace(int bytes) {
        try {
            Thread.sleep(Math.max(1, bytes * 1000L / BYTES_PER_SECOND));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * start opens an 8 kHz mono 16-bit recorder and hands it to one worker thread, which reads a
 * buffer, turns it into a level, posts it and sleeps. The running flag and an interrupt end the
 * loop, and the worker itself stops and releases the recorder, so stop only signals and waits. The
 * thread field marks an active session and is read and written without locking.
 */
package com.alrovel.druler.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Reads the microphone on a worker thread and posts the level about every 200 ms to the handler
 * as message 1 with a Double in dB (20·log10 of the RMS of 16-bit samples, 0 to about 90).
 * The caller checks RECORD_AUDIO first.
 */
public class SoundMeter {

    private static final int SAMPLE_RATE = 8000;
    private static final long PERIOD_MS = 200;

    private final Handler handler;
    private volatile boolean running;
    private Thread thread;

    public SoundMeter(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        // A second start while a session runs does nothing.
        if (thread != null) {
            return;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A size of 0 or below means the device rejects this format; start then returns without a
        // thread.
        if (bufferSize <= 0) {
            return;
        }
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A recorder that failed to initialise is released at once so it holds no native
        // resources.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        record.startRecording();
        // Set before the thread starts, so its first loop check sees true.
        running = true;
        thread = new Thread() {
            @Override
            public void run() {
                // bufferSize is in bytes, two per sample.
                short[] buffer = new short[bufferSize / 2];
                while (running) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        double sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += (double) buffer[i] * buffer[i];
                        }
                        double rms = Math.sqrt(sum / read);
                        // Levels of 1 or below read as 0, which avoids log10(0) = -Infinity. E.g.
                        // an RMS of 1000 gives 60 dB; full scale 32767 gives about 90.3.
                        double db = rms > 1 ? 20 * Math.log10(rms) : 0;
                        // obj is a boxed Double.
                        handler.obtainMessage(1, db).sendToTarget();
                    }
                    try {
                        Thread.sleep(PERIOD_MS);
                    } catch (InterruptedException e) {
                        // stop's interrupt ends the sleep early, so the worker exits without
                        // waiting out the period.
                        break;
                    }
                }
                // Stopped and released on the worker, after its last read.
                record.stop();
                record.release();
            }
        };
        thread.start();
    }

    /**
     * Safe before start and when repeated. Waits for the worker so that a following start gets
     * the microphone.
     */
    public void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            try {
                // Waits at most one second; the field is cleared even if the worker is still
                // finishing.
                thread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared when it threw.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}

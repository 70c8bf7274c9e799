package com.android.ks.orange.util;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Probes for camera and microphone access on systems without runtime permissions (before API 23),
 * where a security app can block them silently: the only way to know is to try.
 */
public class DeviceUtils {

    /** Recording works. */
    private static final int RECORD_OK = 1;
    /** The recorder could not be created or started. */
    private static final int RECORD_UNAVAILABLE = -1;
    /** The recorder started but delivered no data, which is how a blocked microphone behaves. */
    private static final int RECORD_NO_DATA = -2;

    private static final int SAMPLE_RATE = 8000;

    private static DeviceUtils instance;

    private DeviceUtils() {
    }

    public static synchronized DeviceUtils getInstance() {
        if (instance == null) {
            instance = new DeviceUtils();
        }
        return instance;
    }

    /** Opens the first camera and releases it at once; false when there is none or it cannot be opened. */
    @SuppressWarnings("deprecation")
    public boolean isCameraAvailable() {
        if (Camera.getNumberOfCameras() <= 0) {
            return false;
        }
        Camera camera = null;
        try {
            camera = Camera.open(0);
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /** Records a moment from the microphone: RECORD_OK (1), RECORD_UNAVAILABLE or RECORD_NO_DATA. */
    public static int getRecordAudioState() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            return RECORD_UNAVAILABLE;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return RECORD_UNAVAILABLE;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return RECORD_UNAVAILABLE;
            }
            short[] buffer = new short[bufferSize / 2];
            int read = record.read(buffer, 0, buffer.length);
            return read > 0 ? RECORD_OK : RECORD_NO_DATA;
        } catch (RuntimeException e) {
            return RECORD_UNAVAILABLE;
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException ignored) {
                }
                record.release();
            }
        }
    }
}

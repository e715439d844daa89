/*
 * Keeps one process-wide MediaRecorder behind getInstance. startRecord stops any running recording
 * and then records the microphone as AMR narrowband to the given path; stopReord ends it and
 * returns its length. Both are synchronized on the instance. currentFilePath keeps the last
 * started path until setCurrentFilePath clears it.
 */
package com.pelronor.hybird.md.engine.device;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file.
 */
public class MDAudioManager {
    private static final MDAudioManager instance = new MDAudioManager();
    private MediaRecorder recorder;
    private String currentFilePath;
    private long startTime;

    public static MDAudioManager getInstance() {
        return instance;
    }

    public synchronized void startRecord(String path) {
        // Releasing any earlier recorder first means a second start never leaves two recorders
        // holding the microphone.
        stopReord();
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the format, then the encoder, then the output file,
        // all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
            recorder.start();
            // The path and start time are set only after start succeeds. On failure the recorder
            // is released and left null, and currentFilePath keeps its previous value.
            currentFilePath = path;
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * @return how long the recording ran, in ms (0 when none was running)
     */
    public synchronized long stopReord() {
        if (recorder == null) {
            return 0;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after start: nothing was recorded
        }
        recorder.release();
        recorder = null;
        // Measured with elapsedRealtime, so wall-clock changes don't affect it. For example, a
        // start at 10000 and a stop at 13500 give 3500 ms. The length is returned even when stop
        // threw.
        return SystemClock.elapsedRealtime() - startTime;
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }

    /**
     * Forgets the last recording's path.
     */
    public void setCurrentFilePath() {
        currentFilePath = null;
    }
}

/*
 * Records microphone audio as AMR narrowband into a new randomly named .amr file in the folder
 * passed to the first getInstance. prepareAudio frees any previous recorder, starts a new one and
 * notifies the listener. getVoiceLevel samples loudness while recording. release stops and frees
 * the recorder but keeps the file, and cancel also deletes the file. isPrepared together with a
 * non-null mMediaRecorder marks a live recording.
 */
package cn.com.alnevex.motorcade;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Process;

import java.io.File;
import java.util.UUID;

import cn.com.alnevex.nev.application.IMUserApplication;

/**
 * Records the microphone with MediaRecorder into a new file in one folder.
 */
public class AudioManage {
    private static AudioManage mInstance;
    private final String mDir;
    private MediaRecorder mMediaRecorder;
    private String mCurrentFilePath;
    private boolean isPrepared;
    private AudioStateListenter mListenter;

    private AudioManage(String dir) {
        mDir = dir;
    }

    /**
     * Only the first caller's folder is used. Later calls with another dir get the same instance,
     * which still writes to the first folder.
     */
    public static synchronized AudioManage getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new AudioManage(dir);
        }
        return mInstance;
    }

    /**
     * -2 when the microphone permission is missing, else 1.
     */
    public static int getRecordState() {
        Context context = IMUserApplication.instance();
        // The permission is checked for this process's pid and uid, and a missing application
        // instance counts as no permission.
        if (context == null || context.checkPermission(Manifest.permission.RECORD_AUDIO,
                Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return -2;
        }
        return 1;
    }

    public interface AudioStateListenter {
        void wellPrepared();
    }

    public void setOnAudioStateListenter(AudioStateListenter listenter) {
        mListenter = listenter;
    }

    public void prepareAudio() {
        // Stops any recording still running. Its path is overwritten below, so that file stays on
        // disk and is no longer tracked.
        release();
        try {
            isPrepared = false;
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A random UUID name gives each recording its own file.
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, format, encoder and file, then prepare
            // and start. Calling them out of order throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPrepared = true;
            if (mListenter != null) {
                mListenter.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After any failure no recorder is left and the listener is not called.
            // mCurrentFilePath may still name the file that was never recorded.
            release();
        }
    }

    /**
     * The current loudness on a scale of 1..maxLevel.
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared && mMediaRecorder != null) {
            try {
                // getMaxAmplitude returns the peak since the last call, from 0 to 32767, so the
                // result runs from 1 to maxLevel. With maxLevel 7, amplitude 16384 gives
                // 7*16384/32768 = 3, plus 1 = 4.
                return Math.min(maxLevel, maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 1, the quietest level, is also returned when nothing is recording.
        return 1;
    }

    public void release() {
        isPrepared = false;
        if (mMediaRecorder != null) {
            try {
                // stop throws when no audio has been captured yet, such as right after start. It
                // is caught so that release still frees the recorder.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            // Deletes the file and forgets its path, so getCurrentFilePath returns null
            // afterwards.
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}

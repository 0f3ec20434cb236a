/*
 * Raises the music stream to its maximum and later restores the level it found, through one shared
 * instance built on the application context. Repeated raises keep the level saved by the first
 * one. A restore applies that level once and clears it, so a second restore does nothing.
 */
package com.cysatro.cloudsee.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Turns the media volume up to the maximum (for the sound wave) and back to what it was.
 */
public class AudioUtil {

    private static AudioUtil sInstance;
    private AudioManager mAudioManager;
    /**
     * Holds the saved level, or -1 when none is saved; both methods decide by its sign.
     */
    private int mSavedVolume = -1;

    private AudioUtil(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioUtil(context);
        }
        return sInstance;
    }

    public void changeToMaxVolume() {
        if (mSavedVolume < 0) {
            mSavedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    public void resetVolume() {
        if (mSavedVolume >= 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedVolume, 0);
            mSavedVolume = -1;
        }
    }
}

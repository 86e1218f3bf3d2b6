package com.amazon.evrotra.audio;

import android.media.AudioManager;
import android.media.SoundPool;

// Holds the shared SoundPool used for scene audio.
public final class AudioCoordinator
{
    public static final AudioCoordinator sInstance = new AudioCoordinator();
    public SoundPool mPool;

    /**
     * Creates the pool on the first call and returns that same pool on every later call.
     */
    public final SoundPool getSoundPool()
    {
        if (mPool == null)
        {
            mPool = new SoundPool(kVoices, AudioManager.STREAM_NOTIFICATION, 0);
        }
        return mPool;
    }

    // -- Constants -----------------------------------------------------------

    /// Maximum number of simultaneous plays.
    private static final int kVoices = 16;
}

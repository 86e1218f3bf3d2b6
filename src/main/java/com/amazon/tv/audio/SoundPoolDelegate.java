package com.amazon.tv.audio;

import android.media.SoundPool;

/**
 * An implementation of the ISoundPool interface holding a SoundPool instance.
 */
public final class SoundPoolDelegate implements ISoundPool {
    /**
     * Callers cast ISoundPool to this type to reach the platform SoundPool.
     */
    public SoundPool mSoundPool;

}

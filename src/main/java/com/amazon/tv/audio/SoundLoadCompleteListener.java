package com.amazon.tv.audio;

import android.media.SoundPool;

import java.util.Map;

/**
 * Listener for when the sounds encapsulated by {@link SoundPoolSystemPlayer} have completed
 * loading.
 */
final class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    private final SoundPoolSystemPlayer owner;

    SoundLoadCompleteListener(SoundPoolSystemPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A failed load leaves its entry negative, so playback retries until the attempt limit.
        if (status != 0) {
            return;
        }
        // Mark the loaded sound as ready by storing its id as a positive value. The owner's lock
        // waits for loadSoundResource to store the negative id first.
        synchronized (owner) {
            for (Map.Entry<Integer, Integer> entry : owner.mSoundsLoaded.entrySet()) {
                if (entry.getValue() == -sampleId) {
                    owner.mSoundsLoaded.put(entry.getKey(), sampleId);
                }
            }
        }
    }
}

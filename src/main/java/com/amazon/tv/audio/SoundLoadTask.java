/*
 * Background task that takes the player's monitor and asks the player to start loading each given
 * sound resource. It does nothing if the pool has already been cleared, and it always returns
 * null.
 */
package com.amazon.tv.audio;

import android.os.AsyncTask;

/**
 * Asynchronous task to load a given set of sounds within the {@link SoundPoolSystemPlayer}.
 */
public final class SoundLoadTask extends AsyncTask {
    public final SoundPoolSystemPlayer player;
    public final int[] sounds;

    public SoundLoadTask(SoundPoolSystemPlayer player, int[] sounds) {
        super();
        this.player = player;
        this.sounds = sounds;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // This is the same monitor that loadSoundResource and teardown use, so the pool cannot be
        // released partway through this loop.
        synchronized (player) {
            if (player.mSoundPool != null) {
                for (int sound : sounds) {
                    player.loadSoundResource(sound);
                }
            }

        }
        return null;
    }
}

/*
 * Owns a SoundPool behind a delegate, plus a map from resource id to pool sound id, and starts
 * loading its given sounds on a long-lived executor as soon as it is built. A map value is
 * negative while its load is in progress. It becomes positive when SoundLoadCompleteListener sees
 * a successful completion. loadSoundResource and that listener lock this same object.
 */
package com.amazon.tv.audio;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Plays a very small and specific set of sounds.
 */
public final class SoundPoolSystemPlayer {
    public final Context mContext;
    public final ConcurrentHashMap<Integer, Integer> mSoundsLoaded;
    /**
     * The delegate to the sound pool.
     */
    public volatile ISoundPool mSoundPool;

    public SoundPoolSystemPlayer(Context context, int[] sounds) {
        SoundPoolDelegate delegate = new SoundPoolDelegate();
        // The pool allows at most 2 streams at once.
        delegate.mSoundPool = new SoundPool(2, 4, 0);
        this.mSoundPool = null;
        this.mContext = context;
        this.mSoundsLoaded = new ConcurrentHashMap();
        this.mSoundPool = delegate;
        ISoundPool pool = this.mSoundPool;

        ((SoundPoolDelegate) pool).mSoundPool
                .setOnLoadCompleteListener(new SoundLoadCompleteListener(this));
        // The load-complete listener is registered above, before this task starts, so it is in
        // place when loads complete.
        Executor executor = AsyncTaskManager.getExecutor(TaskType.LONG_LIVED);
        (new SoundLoadTask(this, sounds)).executeOnExecutor(executor, new Object[0]);
    }

    /**
     * Returns the stored id for a resource it has seen before; otherwise it starts a load.
     * Example: if the pool returns 3 for a new resource, the map stores -3 and -3 is returned, and
     * after a successful load the listener replaces it with 3. If the load call throws,
     * Integer.MIN_VALUE is returned and nothing is stored, so the next call tries again.
     */
    public final synchronized int loadSoundResource(int resId) {
        Integer loaded = this.mSoundsLoaded.get(resId);
        if (loaded != null) {
            return loaded.intValue();
        } else {
            try {
                ISoundPool pool = this.mSoundPool;
                Context context = this.mContext;
                int soundId = ((SoundPoolDelegate) pool).mSoundPool.load(context, resId, 1);
                // Negative ids mark sounds that are not yet ready to play
                this.mSoundsLoaded.put(resId, -soundId);
                return -soundId;
            } catch (Exception e) {
                Log.e("SoundPoolSystemPlayer", "Unable to load sound: ", e);
                return Integer.MIN_VALUE;
            }
        }
    }
}

/*
 * Builds a SoundPoolSystemPlayer for three menu sounds, plus a handler on its own HandlerThread
 * that plays them and can tear the pool down. A message with what >= 1 is a play attempt: arg1
 * holds the resource id, arg2 the volume, and what counts the attempt. A failed play is re-sent
 * 100 ms later with what one higher, up to 6 attempts. A message with what == -1 unloads the
 * sounds, releases the pool, clears the player's reference and quits the looper. Any other value
 * is logged as invalid.
 */
package com.amazon.tv.audio;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amazon.tv.ime.R;

import java.lang.ref.WeakReference;

/**
 * Plays the launcher's menu sound effects on a dedicated handler thread.
 */
public final class LauncherAudioManager {
    public final Context mContext;
    public final SoundEffectHandler mHandler;
    // The handler holds the player weakly; this keeps it alive as long as the manager.
    public final SoundPoolSystemPlayer mSoundPoolSystemPlayer;

    public LauncherAudioManager(Context context) {
        HandlerThread thread = new HandlerThread("sound");
        this.mContext = context;
        int MENU_SELECT = R.raw.e_menu_select_v7c;
        int MENU_EXIT = R.raw.e_menu_nav_backward_v6b;
        int MENU_ERROR = R.raw.e_error_v2b;
        SoundPoolSystemPlayer soundPoolSystemPlayer =
                new SoundPoolSystemPlayer(context, new int[]{MENU_SELECT, MENU_EXIT, MENU_ERROR});
        this.mSoundPoolSystemPlayer = soundPoolSystemPlayer;
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not alive.
        thread.start();
        this.mHandler = new SoundEffectHandler(context, soundPoolSystemPlayer, thread.getLooper());
    }

    public static final class SoundEffectHandler extends Handler {
        public final WeakReference<Context> mContext;
        public final WeakReference<SoundPoolSystemPlayer> mSoundPoolSystemPlayer;

        public SoundEffectHandler(Context context, SoundPoolSystemPlayer player, Looper looper) {
            super(looper);
            this.mContext = new WeakReference<>(context);
            this.mSoundPoolSystemPlayer = new WeakReference<>(player);
        }

        @Override
        public final void handleMessage(Message message) {
            if (message.what >= 1) {
                int id = message.arg1;
                int volume = message.arg2;
                SoundPoolSystemPlayer player = this.mSoundPoolSystemPlayer.get();
                if (player == null) {
                    Log.i("SoundEffectHandler", "SoundPoolSystemPlayer was null");
                } else if (player.mSoundPool != null) {
                    // A negative result means the sound is still loading or could not be loaded.
                    // Nothing plays and streamId stays 0, which triggers a retry below. For a
                    // resource never seen before, this call also starts its load.
                    int soundId = player.loadSoundResource(id);
                    int streamId = 0;
                    if (soundId >= 0) {
                        // arg2 carries the volume in thousandths
                        float level = volume / 1000.0F;
                        streamId = ((SoundPoolDelegate) player.mSoundPool).mSoundPool
                                .play(soundId, level, level, 255, 0, 1.0F);
                        if (streamId == 0) {
                            Log.e("SoundPoolSystemPlayer", "Failed to play sound with id "
                                    + player.mContext.getResources().getResourceName(id));
                        }
                    }
                    if (streamId == 0) {
                        // Example: a first attempt sent with what 1 retries as 2, 3 and so on.
                        // When the attempt with what 6 fails, next becomes 7 and the handler logs
                        // instead of retrying, so at most six attempts run, about 100 ms apart.
                        int next = message.what + 1;
                        int MAX = 6;
                        if (next > MAX) {
                            String string = "Reached max play attempts in runnable attempting to play " +
                                                    "file: ";
                            Context context = this.mContext.get();
                            Log.e("SoundEffectHandler",
                                   string + (context != null
                                           ? context.getResources().getResourceName(id) : null));
                        } else {
                            // Message.obtain copies the message, keeping arg1 and arg2, so the
                            // retry does not reuse the message currently being handled.
                            Message m = Message.obtain(message);
                            m.what = next;
                            int delay = 100;
                            sendMessageDelayed(m, (long) delay);
                        }
                    }
                }
            } else if (message.what == -1) {
                SoundPoolSystemPlayer soundPoolSystemPlayer = this.mSoundPoolSystemPlayer.get();
                if (soundPoolSystemPlayer == null) {
                    Log.w("SoundEffectHandler",
                           "SoundPoolSystemPlayer was not cleaned up, may have leaked resources");
                } else {
                    // Locking the player keeps teardown from interleaving with loadSoundResource
                    // and SoundLoadTask, which use the same monitor.
                    synchronized (soundPoolSystemPlayer) {
                        if (soundPoolSystemPlayer.mSoundPool != null) {
                            for (Integer soundId : soundPoolSystemPlayer.mSoundsLoaded.values()) {
                                ((SoundPoolDelegate) soundPoolSystemPlayer.mSoundPool).mSoundPool
                                        .unload(soundId);
                            }

                            soundPoolSystemPlayer.mSoundsLoaded.clear();
                            ((SoundPoolDelegate) soundPoolSystemPlayer.mSoundPool).mSoundPool.release();
                            // With the reference cleared, later play messages and SoundLoadTask
                            // skip the pool.
                            soundPoolSystemPlayer.mSoundPool = null;
                        }
                    }
                }

                Looper looper = getLooper();
                if (looper != null) {
                    // Quitting the looper ends the handler thread, so no later messages are
                    // handled.
                    looper.quit();
                }
            } else {
                Log.wtf("SoundEffectHandler", "Received invalid msg type in SoundEffectHandler");
            }

        }
    }
}

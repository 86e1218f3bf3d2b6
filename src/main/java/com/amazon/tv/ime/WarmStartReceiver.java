/*
 * Any broadcast delivered here, whatever its action, starts the IME service with the warm speech
 * config action; the incoming intent's action and extras are never read.
 */
package com.amazon.tv.ime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.ime.util.Utils;

public class WarmStartReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("WarmStartReceiver");

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.i(TAG, "WarmStartReceiver: warming up IME");
        context.startService(new Intent(context, FireTVIME.class).setAction("com.amazon.tv.ime.action.WARM_SPEECH_CONFIG"));
    }
}

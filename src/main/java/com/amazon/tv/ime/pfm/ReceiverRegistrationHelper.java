/*
 * Registers the PFM refresh receiver with the exported flag, so broadcasts sent by other apps can
 * reach it.
 */
package com.amazon.tv.ime.pfm;

import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverRegistrationHelper {
    public static void registerReceiver(final Context context, final AuthenticationChangedReceiver receiver, final IntentFilter intentFilter) {
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }
}

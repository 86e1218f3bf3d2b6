/*
 * Refreshes the cached PFM when an account-related broadcast arrives. It logs the action and asks
 * the CustomerStorePfmProvider it was built with to fetch again, so later getPfm calls on that
 * provider see the new value. The receiver reacts to whatever its registration filter lets
 * through, and onReceive does not check the action.
 */
package com.amazon.tv.ime.pfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.ime.util.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Receiver used to recalculate {@link PfmProvider#getPfm()} upon MAP authentication changes
 */
public final class AuthenticationChangedReceiver extends BroadcastReceiver {

    public static final String TAG = Utils.getSafeTag(AuthenticationChangedReceiver.class.getSimpleName());

    /**
     * Account added, removed and changed actions that a registration filter can be built from.
     */
    public final List<String> MAP_BROADCASTS_INTENTS = Arrays.asList(
        "com.amazon.dcp.sso.action.account.added",
        "com.amazon.dcp.sso.action.account.removed",
        "com.amazon.dcp.sso.action.secondary.account.added",
        "com.amazon.dcp.sso.action.secondary.account.removed",
        "com.amazon.identity.action.ACCOUNT_FOR_PACKAGE_CHANGED"
    );

    public final CustomerStorePfmProvider customerStorePfmProvider;

    public AuthenticationChangedReceiver(final CustomerStorePfmProvider customerStorePfmProvider) {
        this.customerStorePfmProvider = customerStorePfmProvider;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Got MAP broadcast: " + intent.getAction());
        // When an account exists the fetch finishes later in a callback, so getPfm can still
        // return the previous value right after this.
        customerStorePfmProvider.fetchPfm();
    }

}

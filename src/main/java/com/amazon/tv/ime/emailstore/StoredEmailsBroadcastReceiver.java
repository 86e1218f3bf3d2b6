/*
 * Handles account broadcasts. When an account is removed, it clears the stored email list and
 * re-syncs the shared cache. When an account is added, it starts the primary email retrieval
 * service. Any other action is ignored.
 */
package com.amazon.tv.ime.emailstore;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.ime.util.Utils;

public class StoredEmailsBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag(StoredEmailsBroadcastReceiver.class.getSimpleName());

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null) {
            Log.e(TAG, "Intent action is null");
            return;
        }

        if (action.equals("com.amazon.dcp.sso.action.account.removed")) {
            Log.i(TAG, "Clearing Saved Email Addresses");

            // Clearing writes an empty "emails" value through the content provider's insert. If
            // the storage helper is null, the write is skipped, but the cache still re-syncs.
            EmailStorageHelper storageHelper = EmailStorageWrapper.getInstance(context).mEmailStorageHelper;
            if (storageHelper != null) {
                Log.i(EmailStorageWrapper.TAG, "All emails removed");
                ContentValues values = new ContentValues();
                values.put("emails", "");
                storageHelper.mContext.getContentResolver().insert(storageHelper.providerContentUri, values);
            }

            // Re-syncing makes the shared cache read the cleared storage instead of keeping the
            // old addresses.
            StoredEmailCache instance = StoredEmailCache.getInstance();
            instance.syncWithStorage(context);
            return;
        }

        if (action.equals("com.amazon.dcp.sso.action.account.added")) {
            Log.i(TAG, "Starting PrimaryEmailRetrievalService");

            EmailStorageUtils.startPrimaryEmailRetrievalService(context);
        }
    }
}

package com.amazon.tv.ime.emailstore;

import android.content.Context;

import com.amazon.tv.ime.ui.ManageStoredEmailActivity;

import java.util.ArrayList;

/**
 * Overwrites the stored list with the given emails, then reloads the cache.
 */
public final class StoredEmailCache$2 implements Runnable {
    public final StoredEmailCache storedEmailCache;
    public final Context context;
    public final ArrayList emails;

    public StoredEmailCache$2(final StoredEmailCache storedEmailCache, final ManageStoredEmailActivity context, final ArrayList emails) {
        this.storedEmailCache = storedEmailCache;
        this.context = context;
        this.emails = emails;
    }

    @Override
    public final void run() {
        final Context context = this.context;
        EmailStorageWrapper.getInstance(context).saveEmails(emails);

        // The sync comes after the save so that the cache shows the list just written, in
        // storage's sorted order.
        storedEmailCache.syncWithStorage(context);
    }
}

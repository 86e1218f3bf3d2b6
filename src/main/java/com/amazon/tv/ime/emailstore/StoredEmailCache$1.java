package com.amazon.tv.ime.emailstore;

import android.content.Context;

/**
 * Wraps syncWithStorage as a task, so the storage read can run on an executor thread.
 */
public final class StoredEmailCache$1 implements Runnable {
    public final StoredEmailCache storedEmailCache;
    public final Context context;

    public StoredEmailCache$1(final StoredEmailCache storedEmailCache, final Context context) {
        this.storedEmailCache = storedEmailCache;
        this.context = context;
    }

    @Override
    public final void run() {
        storedEmailCache.syncWithStorage(context);
    }
}

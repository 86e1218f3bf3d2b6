package com.amazon.tv.ime.emailstore;

import android.content.Context;
import android.util.Log;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.ime.util.MinervaMetricEmitter;
import com.amazon.tv.ime.util.MinervaShutdownRunnable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * Validates one address and inserts or refreshes it, keeping at most 12 entries. The cache is
 * re-synced whether validation passes or fails.
 */
public final class StoredEmailCache$3 implements Runnable {
    public final StoredEmailCache storedEmailCache;
    public final Context context;
    public final String email;
    public final boolean isPrimary;

    public StoredEmailCache$3(final StoredEmailCache storedEmailCache, final Context context, final String email, final boolean isPrimary) {
        this.storedEmailCache = storedEmailCache;
        this.context = context;
        this.email = email;
        this.isPrimary = isPrimary;
    }

    @Override
    public final void run() {
        final Context context = this.context;
        EmailStorageWrapper storageWrapper = EmailStorageWrapper.getInstance(context);
        // Taken before validation and storage I/O; it becomes the entry's mLastUsed.
        final long time = System.currentTimeMillis();

        final String tag = EmailStorageWrapper.TAG;
        Log.i(tag, "Inserting email into storage");

        final String email = this.email;
        // Validation runs on the trimmed input. The stored form is lowercased and trimmed
        // separately below.
        final String trim = email.trim();
        if (!EmailValidator.getInstance().isValid(trim)) {
            // Sync anyway, so the cache still mirrors storage after a rejected insert.
            Log.i(tag, "Unable to save email - failed valid check");
            storedEmailCache.syncWithStorage(context);
            return;
        }

        // Locale.ROOT keeps lowercasing independent of the device locale.
        final String lowerCase = email.toLowerCase(Locale.ROOT);
        final String trim2 = lowerCase.trim();
        final StoredEmail e = new StoredEmail();
        e.mEmail = trim2;
        e.mLastUsed = time;
        e.mPrimary = isPrimary;

        final ArrayList<StoredEmail> emailListFromStorageSorted = storageWrapper.getEmailListFromStorageSorted();
        // At 12 or more entries, a new address drops the last one in storage's sorted order, so
        // the list holds at most 12 after adding; a stored address that is used again drops none.
        if (emailListFromStorageSorted.size() >= 12 && !emailListFromStorageSorted.contains(e)) {
            emailListFromStorageSorted.remove(emailListFromStorageSorted.size() - 1);
        }

        int index = -1;
        // A new address is appended. An existing one only gets its last-used time updated, a usage
        // metric recorded and, possibly, its primary flag set.
        if (!emailListFromStorageSorted.contains(e)) {
            emailListFromStorageSorted.add(e);
        } else {
            index = emailListFromStorageSorted.indexOf(e);

            emailListFromStorageSorted.get(index).mLastUsed = e.mLastUsed;

            new MinervaMetricEmitter(context);

            MetricEvent metricEvent = new MetricEvent("psd22jxs", "ibvl/2/03330400");
            metricEvent.addString("EmailAutoPopulateKey", "userSelectedEmailAutocomplete");
            metricEvent.addLong("EmailAutoPopulateCounter", 1L);

            MinervaMetricEmitter.recordMetricEvent(metricEvent);

            if (MinervaMetricEmitter.minervaClient != null) {
                ExecutorService single = Executors.newSingleThreadExecutor();
                single.execute(new MinervaShutdownRunnable());
                // The thread ends once the task has run.
                single.shutdown();
            }

            // The primary flag can be turned on here but never cleared.
            if (!emailListFromStorageSorted.get(index).mPrimary) {
                emailListFromStorageSorted.get(index).mPrimary = isPrimary;
            }
        }

        // Write first, then reload, so the cache matches what storage now holds.
        storageWrapper.saveEmails(emailListFromStorageSorted);

        storedEmailCache.syncWithStorage(context);
    }
}

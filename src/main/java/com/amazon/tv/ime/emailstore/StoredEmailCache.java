/*
 * Keeps an in-memory list of stored email addresses and refreshes it from EmailStorageWrapper.
 * Each refresh replaces the whole list under mLock. Every path of the three nested runnables ends
 * in syncWithStorage, so after any of them runs the cache holds storage's sorted list.
 * SaveEmailsTask writes a given list. InsertEmailTask validates and normalizes one address, merges
 * it into the stored list with a cap of 12, records a metric when an already stored address is
 * used again, and saves the result. getInstance lazily creates one shared cache built on a
 * single-thread executor.
 */
package com.amazon.tv.ime.emailstore;

import android.content.Context;
import android.util.Log;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.ime.ui.ManageStoredEmailActivity;
import com.amazon.tv.ime.util.MinervaMetricEmitter;
import com.amazon.tv.ime.util.MinervaShutdownRunnable;
import com.amazon.tv.ime.util.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.validator.routines.EmailValidator;

public final class StoredEmailCache {
    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    public static StoredEmailCache STOREDEMAILREPOSITORY = null;

    static {
        Utils.getSafeTag("StoredEmailCache");
    }

    /**
     * Guards the swap of mEmails in syncWithStorage.
     */
    public final Object mLock = new Object();

    /**
     * getInstance passes a single-thread executor, which runs submitted work one item at a time in
     * submission order.
     */
    public final ExecutorService mExecutorService;
    /**
     * Starts empty, so getEmailsAsStringArray returns an empty array until the first sync. Each
     * sync replaces the list object rather than editing it in place.
     */
    public ArrayList<StoredEmail> mEmails;

    public StoredEmailCache(ExecutorService executorService) {
        mExecutorService = executorService;

        mEmails = new ArrayList<>();
    }

    public static StoredEmailCache getInstance() {
        if (STOREDEMAILREPOSITORY == null) {
            STOREDEMAILREPOSITORY = new StoredEmailCache(Executors.newSingleThreadExecutor());
        }

        return STOREDEMAILREPOSITORY;
    }

    /**
     * Reads a freshly sorted list from storage and swaps it in as a whole, so readers see either
     * the old list or the new one.
     */
    public final void syncWithStorage(Context context) {
        synchronized (mLock) {
            mEmails = EmailStorageWrapper.getInstance(context).getEmailListFromStorageSorted();
        }
    }

    public final String[] getEmailsAsStringArray() {
        // The reference is read once into a local, so a sync that swaps mEmails during the loop
        // cannot mix two lists. For stored entries [a, b], the method returns {"a", "b"} in the
        // list's order.
        ArrayList<StoredEmail> emailArrayList = mEmails;
        String[] emails = new String[emailArrayList.size()];

        for (int i = 0; i < emailArrayList.size(); i++) {
            emails[i] = emailArrayList.get(i).mEmail;
        }

        return emails;
    }

    /**
     * Runnable that only re-reads storage into the given cache.
     */
    public static final class SyncTask implements Runnable {
        public final StoredEmailCache storedEmailCache;
        public final Context context;

        public SyncTask(final StoredEmailCache storedEmailCache, final Context context) {
            this.storedEmailCache = storedEmailCache;
            this.context = context;
        }

        @Override
        public final void run() {
            storedEmailCache.syncWithStorage(context);
        }
    }

    /**
     * Writes the given list and then re-reads it, so the cache ends up with storage's sorted order
     * rather than the order of the list that was passed in.
     */
    public static final class SaveEmailsTask implements Runnable {
        public final StoredEmailCache storedEmailCache;
        public final Context context;
        public final ArrayList<StoredEmail> emails;

        public SaveEmailsTask(final StoredEmailCache storedEmailCache, final ManageStoredEmailActivity context, final ArrayList<StoredEmail> emails) {
            this.storedEmailCache = storedEmailCache;
            this.context = context;
            this.emails = emails;
        }

        @Override
        public final void run() {
            EmailStorageWrapper.getInstance(context).saveEmails(emails);

            storedEmailCache.syncWithStorage(context);
        }
    }

    /**
     * Runnable that adds one address to storage, or refreshes one that is already stored, and then
     * re-syncs the cache.
     */
    public static final class InsertEmailTask implements Runnable {
        public final StoredEmailCache storedEmailCache;
        public final Context context;
        public final String email;
        public final boolean isPrimary;

        public InsertEmailTask(final StoredEmailCache storedEmailCache, final Context context, final String email, final boolean isPrimary) {
            this.storedEmailCache = storedEmailCache;
            this.context = context;
            this.email = email;
            this.isPrimary = isPrimary;
        }

        @Override
        public final void run() {
            EmailStorageWrapper storageWrapper = EmailStorageWrapper.getInstance(context);
            // Taken once at the start and used as the last-used time for both a new entry and an
            // existing one.
            final long time = System.currentTimeMillis();

            final String tag = EmailStorageWrapper.TAG;
            Log.i(tag, "Inserting email into storage");

            final String trim = email.trim();
            // An invalid address writes nothing, but the cache still re-syncs before returning.
            if (!EmailValidator.getInstance().isValid(trim)) {
                Log.i(tag, "Unable to save email - failed valid check");
                storedEmailCache.syncWithStorage(context);
                return;
            }

            final StoredEmail e = new StoredEmail();
            e.mEmail = email.toLowerCase(Locale.ROOT).trim();
            e.mLastUsed = time;
            e.mPrimary = isPrimary;

            // Merges into the list as stored now rather than into the cached copy.
            final ArrayList<StoredEmail> emailListFromStorageSorted = storageWrapper.getEmailListFromStorageSorted();
            // At 12 or more entries, a new address drops the last one in storage's sorted order, so
            // the list holds at most 12 after adding; a stored address that is used again drops none.
            if (emailListFromStorageSorted.size() >= 12 && !emailListFromStorageSorted.contains(e)) {
                emailListFromStorageSorted.remove(emailListFromStorageSorted.size() - 1);
            }

            // Stays -1 when the address is new.
            int index = -1;
            if (!emailListFromStorageSorted.contains(e)) {
                // A new entry is appended at the end; the sync at the end of run gives the cache
                // storage's sorted order.
                emailListFromStorageSorted.add(e);
            } else {
                index = emailListFromStorageSorted.indexOf(e);

                // The stored entry keeps its other fields; only its last-used time moves to now.
                emailListFromStorageSorted.get(index).mLastUsed = e.mLastUsed;

                new MinervaMetricEmitter(context);

                // Counts one reuse of a stored address under the key
                // "userSelectedEmailAutocomplete".
                MetricEvent metricEvent = new MetricEvent("psd22jxs", "ibvl/2/03330400");
                metricEvent.addString("EmailAutoPopulateKey", "userSelectedEmailAutocomplete");
                metricEvent.addLong("EmailAutoPopulateCounter", 1L);

                MinervaMetricEmitter.recordMetricEvent(metricEvent);

                if (MinervaMetricEmitter.minervaClient != null) {
                    // MinervaShutdownRunnable runs on its own new thread, so this task does not
                    // wait for it.
                    ExecutorService single = Executors.newSingleThreadExecutor();
                    single.execute(new MinervaShutdownRunnable());
                    // The thread ends once the task has run.
                    single.shutdown();
                }

                // The primary flag can be set here but never cleared. A stored false with
                // isPrimary true becomes true; a stored true stays true even when isPrimary is
                // false.
                if (!emailListFromStorageSorted.get(index).mPrimary) {
                    emailListFromStorageSorted.get(index).mPrimary = isPrimary;
                }
            }

            // Writes the merged list. The sync that follows then reloads the cache from what was
            // saved.
            storageWrapper.saveEmails(emailListFromStorageSorted);

            storedEmailCache.syncWithStorage(context);
        }
    }
}

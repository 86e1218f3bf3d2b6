package com.amazon.tv.ime.emailstore;

import android.content.Context;

import com.amazon.tv.ime.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide cache of stored emails. Writers replace mEmails as a whole under mLock with the
 * sorted list loaded from storage.
 */
public final class StoredEmailCache {
    public static StoredEmailCache STOREDEMAILREPOSITORY = null;

    static {
        Utils.getSafeTag("StoredEmailCache");
    }

    public final Object mLock = new Object();

    public final ExecutorService mExecutorService;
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

    public final void syncWithStorage(Context context) {
        synchronized (mLock) {
            mEmails = EmailStorageWrapper.getInstance(context).getEmailListFromStorageSorted();
        }
    }

    public final String[] getEmailsAsStringArray() {
        // The field is read once so the array size and the loop use the same list, even if a sync
        // swaps mEmails in the meantime.
        ArrayList<StoredEmail> emailArrayList = mEmails;
        String[] emails = new String[emailArrayList.size()];

        for (int i = 0; i < emailArrayList.size(); i++) {
            emails[i] = emailArrayList.get(i).mEmail;
        }

        return emails;
    }
}

/*
 * Static helpers for the email store. They filter candidate addresses by a typed prefix and read
 * the secure setting that switches the autocomplete keyboard on. They also queue the background
 * job that fetches the primary email and order stored emails from newest to oldest use.
 */
package com.amazon.tv.ime.emailstore;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.ime.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class EmailStorageUtils {
    public static final String TAG = Utils.getSafeTag("EmailStorageUtils");

    public static String[] filterCandidatesByPrefix(final String prefix,
                                                    final String[] candidates) {
        // An empty prefix returns the same array, not a copy; a null prefix throws here.
        if (prefix.equals("")) {
            return candidates;
        }
        final String prefixLowerCase = prefix.toLowerCase().trim();
        final List<String> filteredList = new ArrayList<>();
        for (final String result : candidates) {
            final String resultLowerCase = result.toLowerCase().trim();
            if (resultLowerCase.startsWith(prefixLowerCase) || resultLowerCase.equals(prefixLowerCase)) {
                filteredList.add(result);
            }
        }
        final String[] filteredResults = new String[filteredList.size()];
        for (int i = 0; i < filteredList.size(); i++) {
            filteredResults[i] = filteredList.get(i);
        }
        return filteredResults;

    }

    public static boolean isAutoCompleteKeyboardWeblabEnabled(final Context context) {
        final ContentResolver cr = context.getContentResolver();
        // The feature is on only when the setting holds exactly 1; a missing setting defaults to 0
        // and counts as off.
        final boolean isEnabled = Settings.Secure.getInt(cr, "AUTOCOMPLETE_EMAIL_KEYBOARD_ENABLED", 0) == 1;
        Log.i(TAG, "Email Autocomplete keyboard isEnabled: " + isEnabled);
        return isEnabled;
    }

    static public void startPrimaryEmailRetrievalService(Context context) {
        Log.i(TAG, "Starting primary email retrieval service");
        final Intent intent = new Intent();
        intent.setAction(PrimaryEmailRetrievalJobIntentService.ACTION_PRIMARY_EMAIL_RETRIEVAL_SERVICE);
        intent.setClass(context, PrimaryEmailRetrievalJobIntentService.class);
        // enqueueWork schedules the service under its fixed job id, and the intent's action is
        // what onHandleWork checks before doing any work.
        JobIntentService.enqueueWork(context, PrimaryEmailRetrievalJobIntentService.class,
                PrimaryEmailRetrievalJobIntentService.PRIMARY_EMAIL_SERVICE_JOB_ID,
                intent);
    }

    /**
     * Sorting with this puts larger mLastUsed values first, e.g. 300, 200, 100, and equal times
     * compare as 0.
     */
    public static final class StoredEmailComparator implements Comparator<StoredEmail> {
        @Override
        public int compare(StoredEmail storedEmail, StoredEmail other) {
            // Note we use -1 in the return value since we want reverse order
            return -1 * Long.compare(storedEmail.mLastUsed, other.mLastUsed);
        }
    }

}

/*
 * Reads and writes the list of stored emails as one JSON string kept in the content provider, and
 * hands out one shared instance. getEmailListFromStorage queries the provider and parses the
 * emails column with Jackson into StoredEmail objects. saveEmails serializes a list and inserts it
 * over the previous row. getEmailListFromStorageSorted builds on the reader to put the primary
 * address first.
 */
package com.amazon.tv.ime.emailstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.amazon.tv.ime.util.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.Collections;

public final class EmailStorageWrapper {

    public EmailStorageHelper mEmailStorageHelper = null;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile EmailStorageWrapper instance;
    public static final String TAG = Utils.getSafeTag("EmailStorageWrapper");
    public final CollectionType mTypeReference;
    public final EmailStorageUtils.StoredEmailComparator mComparator;
    public final ObjectMapper mObjectMapper;

    public EmailStorageWrapper(EmailStorageHelper emailStorageHelper) {
        mObjectMapper = new ObjectMapper();
        // Jackson needs this runtime collection type to build ArrayList<StoredEmail> rather than a
        // list of maps.
        mTypeReference = TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, StoredEmail.class);
        mComparator = new EmailStorageUtils.StoredEmailComparator();
        mEmailStorageHelper = emailStorageHelper;
    }

    public static EmailStorageWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (EmailStorageWrapper.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton holds no activity or
                    // service, and the context passed on later calls is ignored.
                    final EmailStorageHelper emailStorageHelper =
                            new EmailStorageHelper(context.getApplicationContext());
                    instance = new EmailStorageWrapper(emailStorageHelper);
                }
            }
        }
        return instance;
    }

    // The primary email comes first, the rest follow by most recent use
    public final ArrayList<StoredEmail> getEmailListFromStorageSorted() {
        final ArrayList<StoredEmail> emailList = getEmailListFromStorage();
        StoredEmail primaryEmail = null;
        // Only the first entry flagged primary is pulled out; any later primary entries stay in
        // the list and are sorted with the rest.
        for (int i = 0; i < emailList.size(); i++) {
            if (emailList.get(i).mPrimary) {
                primaryEmail = emailList.remove(i);
                break;
            }
        }
        Collections.sort(emailList, mComparator);
        final ArrayList<StoredEmail> sortedEmailList = new ArrayList<>(emailList.size() + (primaryEmail != null ? 1 : 0));
        if (primaryEmail != null) {
            sortedEmailList.add(primaryEmail);
        }
        sortedEmailList.addAll(emailList);

        return sortedEmailList;
    }

    public void saveEmails(final ArrayList<StoredEmail> emailList) {
        String emails;
        // If serialization fails, an empty string is stored, and getEmailListFromStorage later
        // reads that back as an empty list.
        try {
            emails = mObjectMapper.writeValueAsString(emailList);
        } catch (Exception e) {
            emails = "";
            e.printStackTrace();
        }

        final ContentValues values = new ContentValues();
        values.put("emails", emails);
        // The provider sets id 0 on the values, so this overwrites the one stored row rather than
        // adding another.
        mEmailStorageHelper.mContext.getContentResolver().insert(mEmailStorageHelper.providerContentUri, values);
        Log.i(TAG, "Saving emails to storage");
    }

    public final ArrayList<StoredEmail> getEmailListFromStorage() {
        final Cursor cursor = mEmailStorageHelper.mContext.getContentResolver()
                .query(mEmailStorageHelper.providerContentUri, null, null, null, null);
        String emailsString = "";
        if (cursor != null) {
            // Only the first row is read, which is the single row with id 0 that the provider
            // writes.
            if (cursor.moveToFirst()) {
                emailsString = cursor.getString(cursor.getColumnIndex("emails"));
            }
            cursor.close();
        }
        // A null cursor, no row or an empty string all give a new empty list.
        if (emailsString.equals("")) {
            return new ArrayList<>();
        }
        // A parse failure is logged and also falls through to an empty list.
        try {
            return mObjectMapper.readValue(emailsString, mTypeReference);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}

/*
 * Exposes one SQLite table of stored emails through a content provider. insert writes the whole
 * serialized list into a single row and replaces whatever was there, and query reads that row back
 * with the caller's projection and selection. getType, delete and update throw
 * UnsupportedOperationException.
 */
package com.amazon.tv.ime.emailstore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.amazon.tv.ime.util.Utils;

public class EmailStorageContentProvider extends ContentProvider {
    public final String TAG = Utils.getSafeTag("EmailStorageContentProvider");
    public EmailStorageDbHelper mStorageDbHelper;

    @Override
    public final boolean onCreate() {
        // The helper opens the database file on the first getWritableDatabase or
        // getReadableDatabase call, and version 1 matches the table made in its onCreate.
        mStorageDbHelper = new EmailStorageDbHelper(getContext(),
                "emailstore.db", null, 1);
        return true;
    }
    @Override
    public final String getType(Uri uri) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // A single row with a fixed id holds all stored emails
        values.put("_id", 0);
        final SQLiteDatabase db = mStorageDbHelper.getWritableDatabase();
        // CONFLICT_REPLACE deletes the existing row with id 0, or any row with the same unique
        // emails text, before inserting, so the table keeps one row; result is the new row id, or
        // -1 on failure.
        final long result = db.insertWithOnConflict("emailStore",
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (result != -1) {
            Log.d(TAG, "Insertion into content provider successful");
        } else {
            Log.d(TAG, "Insert unsuccessful");
        }
        // A failed write returns null, as a content provider reports it.
        return result != -1 ? uri : null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The uri is not consulted, so every query reads emailStore whatever path is passed.
        final SQLiteDatabase db = mStorageDbHelper.getReadableDatabase();
        return db.query("emailStore", projection, selection, selectionArgs,
                null, null, sortOrder);
    }


    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }

}

/*
 * Creates the emailStore table behind the content provider: an integer primary key and one emails
 * text column that must be present and unique.
 */
package com.amazon.tv.ime.emailstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EmailStorageDbHelper extends SQLiteOpenHelper {

    public EmailStorageDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE emailStore (_id INTEGER PRIMARY KEY, emails TEXT UNIQUE NOT NULL);");
    }

    /**
     * The upgrade step is empty, so existing rows stay as they are when the version number rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}

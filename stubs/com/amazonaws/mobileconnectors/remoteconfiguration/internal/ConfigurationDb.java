/*
 * Stand-in for the remote configuration client com.amazonaws.mobileconnectors.remoteconfiguration:
 * the SQLite store of a manager's configuration, one row per app configuration id in the table
 * "configuration".
 */
package com.amazonaws.mobileconnectors.remoteconfiguration.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigurationDb extends SQLiteOpenHelper {
    public static final String[] PROJECTION_CONFIGURATION = { "json" };
    private final String mAppConfigId;

    public ConfigurationDb(Context context, String appConfigId) {
        super(context, "remote_configuration.db", null, 1);
        mAppConfigId = appConfigId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE configuration (app_config_id TEXT PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    public void closeDatabase() {
        close();
    }

    public static ConfigurationImpl configurationFromCursor(Cursor cursor) {
        return new ConfigurationImpl(cursor.getString(cursor.getColumnIndexOrThrow("json")));
    }

    public synchronized ConfigurationImpl readConfiguration() {
        try (Cursor cursor = openDatabase().query("configuration", PROJECTION_CONFIGURATION,
                "app_config_id = ?", new String[] { mAppConfigId }, null, null, null)) {
            return cursor.moveToFirst() ? configurationFromCursor(cursor) : null;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Stores a configuration as this app configuration's current one.
     */
    public synchronized void saveConfiguration(ConfigurationImpl configuration) {
        ContentValues values = new ContentValues();
        values.put("app_config_id", mAppConfigId);
        values.put("json", configuration.json);
        try {
            openDatabase().insertWithOnConflict("configuration", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            closeDatabase();
        }
    }
}

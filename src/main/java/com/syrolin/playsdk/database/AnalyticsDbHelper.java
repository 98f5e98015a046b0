package com.syrolin.playsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics database: one table of events waiting to be sent (row number, key, event as JSON, state and
 * the request that took it).
 */
public class AnalyticsDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "play_analytics.db";
    private static final int DATABASE_VERSION = 1;

    public AnalyticsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE analytics_table (s_no INTEGER PRIMARY KEY AUTOINCREMENT, _id TEXT, data TEXT, "
                + "state TEXT, request_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS analytics_table");
        onCreate(db);
    }
}

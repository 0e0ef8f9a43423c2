/*
 * Opens or creates applock.db through SQLiteOpenHelper. On first creation it builds the single
 * applock table, which holds one name per row. The version is 1 and onUpgrade does nothing, so
 * raising the version would keep the table unchanged.
 */
package com.syvotor.applock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * helper class to interact with the database.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public static final String COLUMN_NAME = "name";
    public static final String TABLE_APPLOCK = "applock";
    public static final String COLUMN_ID = "_id";
    private static final String DATABASE_NAME = "applock.db";
    private static final int DATABASE_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // DBOperate.query reads the columns by position, so the order _id then name must stay as
        // it is.
        db.execSQL("CREATE TABLE " + TABLE_APPLOCK + " ( _id INTEGER PRIMARY KEY autoincrement, name TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}

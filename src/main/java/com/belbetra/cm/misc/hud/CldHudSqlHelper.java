/*
 * Keeps a single table of named download entries in the SQLite file hud_jv.db through one shared
 * helper instance. add inserts a row with only its name, and the other methods read or change one
 * column of the row with a given id. Updates and queries for an id with no row change nothing and
 * return null or 0.
 */
package com.belbetra.cm.misc.hud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belbetra.cm.frame.CldNaviCtx;

/**
 * The JV data download tasks: one row per file (id 1, 2, 3 in download order) with its name,
 * status and progress.
 */
public class CldHudSqlHelper extends SQLiteOpenHelper {
    private static final String TABLE = "jv_download";
    private static CldHudSqlHelper mInstance;

    private CldHudSqlHelper() {
        // The context is taken when getInstance is first called, so CldNaviCtx must already hold
        // its application context by then.
        super(CldNaviCtx.getAppContext(), "hud_jv.db", null, 1);
    }

    public static synchronized CldHudSqlHelper getInstance() {
        if (mInstance == null) {
            mInstance = new CldHudSqlHelper();
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A plain rowid key: once all rows are deleted, the next file gets id 1 again.
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY, name TEXT, status INTEGER DEFAULT 0, progress REAL DEFAULT 0)");
    }

    /**
     * Does nothing, so raising the version passed to the constructor leaves the old table as it
     * is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "id=?", new String[] { String.valueOf(id) });
    }

    public boolean isTabEmpty() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // A cursor with no row counts the same as a count of 0.
            return !c.moveToFirst() || c.getInt(0) == 0;
        } finally {
            c.close();
        }
    }

    public void updateStatus(int id, int status) {
        update(id, "status", status);
    }

    public void updateProgress(int id, float progress) {
        update(id, "progress", progress);
    }

    /** 0 when there is no such row. */
    public int queryStatus(int id) {
        String s = query(id, "status");
        // The stored status is read back as text, so 3 comes back as "3" and parses to 3.
        return s == null ? 0 : Integer.parseInt(s);
    }

    public String queryName(int id) {
        return query(id, "name");
    }

    private void update(int id, String column, Number value) {
        ContentValues values = new ContentValues();
        // The value is stored as text, for example progress 12.5f as "12.5"; the INTEGER and REAL
        // column types make SQLite store it back as a number.
        values.put(column, value.toString());
        getWritableDatabase().update(TABLE, values, "id=?", new String[] { String.valueOf(id) });
    }

    private String query(int id, String column) {
        Cursor c = getReadableDatabase().query(TABLE, new String[] { column }, "id=?",
                new String[] { String.valueOf(id) }, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}

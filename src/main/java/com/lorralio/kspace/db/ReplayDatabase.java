/*
 * Keeps playback resume data in one SQLite table through the helper built in the constructor.
 * Every query method calls open() first, which reopens the database when it was never opened or
 * has been closed, so calls may interleave freely with close(). countReplay tells whether a key
 * has rows, fetchReplay returns a key's first row by id, and insertReplay and updateReplay write
 * all four values, the update matching by row id.
 */
package com.lorralio.kspace.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** [동영상 재생위치 DB] One row per video key: its length, the resume point (both ms) and the complete flag or score. */
public class ReplayDatabase {

    private static final String TABLE = "movie_replay";
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public ReplayDatabase(Context context) {
        // Version 1 with an empty onUpgrade: the schema is created but never migrated.
        helper = new SQLiteOpenHelper(context, "movie_replay.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                // Every data column is TEXT, so times and flags are stored and read as strings.
                // The key has no unique constraint, so the same key can be inserted more than
                // once.
                d.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, movie_replay_key TEXT,"
                        + " movie_replay_time_all TEXT, movie_replay_time_num TEXT, movie_replay_complete TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
    }

    /** Callers open again while the database may be open still; that is harmless. */
    public ReplayDatabase open() {
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        return this;
    }

    /** Callers may close twice (on leaving and in onDestroy). */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public int countReplay(String key) {
        // The key is bound as a parameter, not joined into the SQL. An empty result counts as 0.
        Cursor c = open().db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE movie_replay_key = ?", new String[]{key});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The key's row, with the cursor already on it (callers read it at once). */
    public Cursor fetchReplay(String key) {
        // With duplicate keys, ordering by id with limit 1 picks the earliest row. The caller must
        // close the cursor, which has no row when nothing matches.
        Cursor c = open().db.query(TABLE, null, "movie_replay_key = ?", new String[]{key}, null, null, "id", "1");
        c.moveToFirst();
        return c;
    }

    public long insertReplay(String key, String timeAll, String timeNum, String complete) {
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return open().db.insert(TABLE, null, values(key, timeAll, timeNum, complete));
    }

    public boolean updateReplay(long id, String key, String timeAll, String timeNum, String complete) {
        // True when a row with that id existed; the key is rewritten along with the other values.
        return open().db.update(TABLE, values(key, timeAll, timeNum, complete), "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    private static ContentValues values(String key, String timeAll, String timeNum, String complete) {
        ContentValues cv = new ContentValues();
        cv.put("movie_replay_key", key);
        cv.put("movie_replay_time_all", timeAll);
        cv.put("movie_replay_time_num", timeNum);
        cv.put("movie_replay_complete", complete);
        return cv;
    }
}

/*
 * Opens the LanChat database lanchat.db at version 1 and creates its four tables on first open;
 * the managers reach it through get() and the table-name constants.
 */
package com.ralretra.dualmessengerlite.LanChat.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralretra.dualmessengerlite.App;

/**
 * The LanChat database: friends, messages, friend requests and files.
 */
class DbHelper extends SQLiteOpenHelper {

    /**
     * Each name must match a table created in onCreate.
     */
    static final String FRIEND = "friend";
    static final String MESSAGE = "message";
    static final String REQUEST = "request";
    static final String FILE = "file";

    private static DbHelper instance;
    private final Context context;

    private DbHelper(Context context) {
        super(context, "lanchat.db", null, 1);
        this.context = context;
    }

    /**
     * One helper per application instance.
     */
    static synchronized DbHelper get() {
        // Rebuilt when App.getContext returns a different object than the one this helper was made
        // with.
        if (instance == null || instance.context != App.getContext()) {
            instance = new DbHelper(App.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ip as primary key allows one friend row per address, which FriendManager's replacing
        // insert relies on.
        db.execSQL("CREATE TABLE friend (ip TEXT PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, from_ip TEXT, to_ip TEXT,"
                + " message TEXT, date TEXT, state INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE request (ip TEXT PRIMARY KEY, name TEXT, result INTEGER, date TEXT)");
        db.execSQL("CREATE TABLE file (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, size INTEGER,"
                + " state INTEGER, date TEXT)");
    }

    /**
     * Empty: with the version fixed at 1 it is not called, and a higher version would leave the
     * tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

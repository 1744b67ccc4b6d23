package com.elvalio.itelmobiledialer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: call logs, messages, groups, presence and money transfers.
 * call type: 0 outgoing, 1 incoming, 2 missed, 3 call-through.
 * messagetype: 0 outgoing, 1 incoming, 2 incoming (group); deliverystatus 200 delivered,
 * 404 failed, 1000 receiving, 0 pending. groupid is null for one-to-one messages.
 */
public class MessageDatabase extends SQLiteOpenHelper
{
    private static MessageDatabase instance;

    private MessageDatabase(Context context)
    {
        super(context, "itelmobiledialer.db", null, 1);
    }

    public static synchronized MessageDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MessageDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration INTEGER, type INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, groupid TEXT, messagecontent TEXT, messagetype INTEGER, date INTEGER, deliverystatus INTEGER DEFAULT 0, unread INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, groupname TEXT, members TEXT, status INTEGER DEFAULT 1, admin INTEGER DEFAULT 0, editpermission INTEGER DEFAULT 1, activestate INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, presencestate INTEGER DEFAULT 0, presencenote TEXT, imstatus INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE moneytransfers (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionid TEXT UNIQUE, number TEXT, amount TEXT, status INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    // ---- core (shared): members the first commit calls ----

    // ---- calllog ----

    // ---- dialer hub ----

    // ---- phonebook ----

    // ---- chat lists ----

    // ---- chat screen ----

    // ---- mobile money ----
}

/*
 * A singleton SQLiteOpenHelper that builds five tables on first open and wraps every read and
 * write the screens make, mostly as raw SQL with bound arguments. Single values go through
 * queryInt and queryString, which give 0 or null for a missing row, while list reads return open
 * Cursors that the caller must close. Writes to call logs and money transfers notify a
 * ContentObservable after each change so loaders reload; message and group writes notify nobody.
 * One-to-one conversations are told apart from group ones by a null groupid.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.Context;
import android.database.Cursor;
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

    /**
     * synchronized so two threads can't each build a helper. Only the application context is kept,
     * so the singleton holds on to no activity.
     */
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
        // Runs once, when the file is first created. The _id columns are AUTOINCREMENT, so row ids
        // are positive and never reused.
        db.execSQL("CREATE TABLE calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration INTEGER, type INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, groupid TEXT, messagecontent TEXT, messagetype INTEGER, date INTEGER, deliverystatus INTEGER DEFAULT 0, unread INTEGER DEFAULT 0)");
        // groupid is the primary key, and presence.number and moneytransfers.transactionid are
        // UNIQUE. SQLiteDatabase.insert of a duplicate returns -1 and leaves the stored row as it
        // was.
        db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, groupname TEXT, members TEXT, status INTEGER DEFAULT 1, admin INTEGER DEFAULT 0, editpermission INTEGER DEFAULT 1, activestate INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, presencestate INTEGER DEFAULT 0, presencenote TEXT, imstatus INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE moneytransfers (_id INTEGER PRIMARY KEY AUTOINCREMENT, transactionid TEXT UNIQUE, number TEXT, amount TEXT, status INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    // ---- used by several screens ----

    /** Digits only: "+1 (555) 010" gives "1555010"; null stays null. */
    public String normalizeNumber(String number)
    {
        return number == null ? null : number.replaceAll("\\D", "");
    }

    /** The first column of the first row as an int, or 0 when there is no row. */
    private int queryInt(String sql, String... args)
    {
        // "number=?" with a null number matches no row (a group chat has none), but null can't be bound.
        if (java.util.Arrays.asList(args).contains(null))
        {
            return 0;
        }
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try
        {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        finally
        {
            cursor.close();
        }
    }

    /** The first column of the first row as a string, or null when there is no row. */
    private String queryString(String sql, String... args)
    {
        // args are bound as they are, so unlike queryInt none may be null: rawQuery refuses a null
        // bind value.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try
        {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    /** The presence state of a number: 1 online, 2 busy, 3 away, 4 offline; 0 when unknown. */
    public int getPresence(String number)
    {
        // A number with no row and one stored with an unrecognised state both read 0.
        return queryInt("SELECT presencestate FROM presence WHERE number=?", number);
    }

    /** 1 when the number uses IM, else 0. */
    public int getImsStatus(String number)
    {
        return queryInt("SELECT imstatus FROM presence WHERE number=?", number);
    }

    /** Unread messages of the one-to-one conversation with this number. */
    public int getUnreadCount(String number)
    {
        // Rows with a groupid are left out even when this number sent them, so group messages
        // never count here.
        return queryInt("SELECT COUNT(*) FROM messages WHERE number=? AND groupid IS NULL AND unread=1", number);
    }

    /** Unread messages of the group conversation. */
    public int getGroupUnreadCount(String groupId)
    {
        return queryInt("SELECT COUNT(*) FROM messages WHERE groupid=? AND unread=1", groupId);
    }

    public String getGroupName(String groupId)
    {
        return queryString("SELECT groupname FROM groups WHERE groupid=?", groupId);
    }

    /** The group's numbers (stored ';'-joined); none for an unknown group. */
    public String[] getGroupMembers(String groupId)
    {
        String members = queryString("SELECT members FROM groups WHERE groupid=?", groupId);
        // The length check matters, because "".split(";") gives one empty string rather than an
        // empty array; "a;b" gives {"a", "b"}.
        return members == null || members.length() == 0 ? new String[0] : members.split(";");
    }

    /** The group's status, admin flag, edit permission and active state: 1 yes, 0 no or unknown. */
    public int getGroupStatus(String groupId)
    {
        // A group with no row reads 0 on all four of these getters.
        return queryInt("SELECT status FROM groups WHERE groupid=?", groupId);
    }

    public int getGroupAdminStatus(String groupId)
    {
        return queryInt("SELECT admin FROM groups WHERE groupid=?", groupId);
    }

    public int getGroupEditPermission(String groupId)
    {
        return queryInt("SELECT editpermission FROM groups WHERE groupid=?", groupId);
    }

    public int getGroupActiveState(String groupId)
    {
        return queryInt("SELECT activestate FROM groups WHERE groupid=?", groupId);
    }

    public void deleteAllMessages()
    {
        getWritableDatabase().delete("messages", null, null);
    }

    /**
     * Deletes whole conversations. keys is ','-joined; each key is a group id, or the number of
     * a one-to-one conversation.
     */
    public void deleteMessages(String keys)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Example: "g1,,5550100" deletes group g1 and the one-to-one chat with 5550100, and the
        // empty piece between the commas is skipped. A key that is both a group id and a number
        // clears both conversations.
        for (String key : keys.split(","))
        {
            if (key.length() > 0)
            {
                db.delete("messages", "groupid=? OR (groupid IS NULL AND number=?)", new String[] { key, key });
            }
        }
    }

    /** Deletes the call logs whose ids are in the ','-joined list; "" deletes none. */
    public void deleteCallLogs(String ids)
    {
        SQLiteDatabase db = getWritableDatabase();
        // One delete per id, each id bound as text. SQLite applies the integer affinity of _id to
        // the text in the comparison, so "5" matches row 5.
        for (String id : ids.split(","))
        {
            if (id.length() > 0)
            {
                db.delete("calllogs", "_id=?", new String[] { id });
            }
        }
        // Observers hear once per call, after all the deletes, even when nothing matched.
        callLogObservable.dispatchChange(false, null);
    }

    /** Every call log: the all-calls page. */
    public void deleteAllCallLogs()
    {
        getWritableDatabase().delete("calllogs", null, null);
        callLogObservable.dispatchChange(false, null);
    }

    /** The VoIP call logs (types 0-2): the VoIP page. */
    public void deleteAllAltCallLogs()
    {
        getWritableDatabase().delete("calllogs", "type IN (0,1,2)", null);
        callLogObservable.dispatchChange(false, null);
    }

    /** The access-number call logs (type 3): the access-number page. */
    public void deleteAllAccessNumberCallLogs()
    {
        getWritableDatabase().delete("calllogs", "type=3", null);
        callLogObservable.dispatchChange(false, null);
    }

    /** Every stored money transfer's transaction id. */
    public String[] getMoneyTransferIds()
    {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT transactionid FROM moneytransfers", null);
        // The array is sized from the row count and then filled in cursor order, so its length is
        // exactly the number of stored transfers.
        String[] ids = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++)
        {
            ids[i] = cursor.getString(0);
        }
        cursor.close();
        return ids;
    }

    // ---- calllog ----

    /** Told of every change to the call logs; the call log pages load again when it fires. */
    public final android.database.ContentObservable callLogObservable = new android.database.ContentObservable();

    /** The newest limit call logs whose type is from minType to maxType. */
    public Cursor getCallLogs(int minType, int maxType, int limit)
    {
        // BETWEEN is inclusive: getCallLogs(0, 2, n) gives the VoIP types, (3, 3, n) the
        // access-number ones and (0, 3, n) all of them. Rows with the same date come newest insert
        // first, by _id. The limit is bound as text, which SQLite reads as a number.
        return getReadableDatabase().rawQuery("SELECT * FROM calllogs WHERE type BETWEEN ? AND ? ORDER BY date DESC, _id DESC LIMIT ?",
                new String[] { String.valueOf(minType), String.valueOf(maxType), String.valueOf(limit) });
    }

    // ---- dialer hub ----

    /** messagetype 0 outgoing, 1 incoming, 2 incoming (group); returns the row id. */
    public long insertMessage(String number, String groupId, String content, int type, int status, int unread)
    {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("number", number);
        values.put("groupid", groupId);
        values.put("messagecontent", content);
        values.put("messagetype", type);
        // date is taken here, at insertion, so conversations are ordered by when rows were stored.
        values.put("date", System.currentTimeMillis());
        values.put("deliverystatus", status);
        values.put("unread", unread);
        // insert returns the new row id, or -1 when it fails; the hub uses this id as the key for
        // the delivery answer.
        return getWritableDatabase().insert("messages", null, values);
    }

    public void setDeliveryStatus(long id, int status)
    {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("deliverystatus", status);
        getWritableDatabase().update("messages", values, "_id = ?", new String[] { String.valueOf(id) });
    }

    public void insertCallLog(String number, long duration, int type, long date)
    {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("number", number);
        values.put("duration", duration);
        values.put("type", type);
        values.put("date", date);
        // date comes from the caller (the hub passes the call's start), so the log is ordered by
        // when calls began.
        getWritableDatabase().insert("calllogs", null, values);
        callLogObservable.dispatchChange(false, null);
    }

    /** A group this user created: admin, active, members may be added. */
    public void insertGroup(String groupId, String name, String members)
    {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("groupid", groupId);
        values.put("groupname", name);
        values.put("members", members);
        values.put("admin", 1);
        // Only admin is written here; status, editpermission and activestate take their schema
        // defaults of 1.
        getWritableDatabase().insert("groups", null, values);
    }

    // column is one of the groups table's own names
    public void updateGroup(String groupId, String column, String value)
    {
        android.content.ContentValues values = new android.content.ContentValues();
        // The value goes in as text. The flag columns have INTEGER affinity, so "0" is stored as
        // the integer 0 and reads back through queryInt.
        values.put(column, value);
        getWritableDatabase().update("groups", values, "groupid = ?", new String[] { groupId });
    }

    /** A number's presence, its row made the first time: the contact name, the state and the note of an IM user. */
    public void updatePresence(String number, String name, int state, String note)
    {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("name", name);
        values.put("presencestate", state);
        values.put("presencenote", note);
        values.put("imstatus", 1);
        // Update first and insert only when no row matched. This upsert keeps the row's _id and
        // its UNIQUE number, and sets imstatus to 1 every time.
        if (getWritableDatabase().update("presence", values, "number = ?", new String[] { number }) == 0)
        {
            values.put("number", number);
            getWritableDatabase().insert("presence", null, values);
        }
    }

    // ---- phonebook ----

    /** The subscribed numbers (the presence table): number, then name; by name. */
    public Cursor getSubscribedNumbers()
    {
        return getReadableDatabase().rawQuery("SELECT number, name FROM presence ORDER BY name, number", null);
    }

    // ---- chat lists ----

    /**
     * The newest message of each conversation, newest first, at most limit rows. text (null for
     * all) keeps the conversations whose number, group name or newest message holds it.
     */
    public Cursor getHistory(String text, boolean groupsOnly, int limit)
    {
        // text is put between % wildcards, so "ann" matches anywhere in the value; a % or _ typed
        // by the user acts as a wildcard too.
        String like = "%" + (text == null ? "" : text) + "%";
        // The inner query forms one group per group chat and one per number among one-to-one
        // chats. Grouping on groupid IS NULL as well keeps a group whose id equals a number apart
        // from that number's chat. With a single MAX(), SQLite takes the other bare columns from
        // the row holding the newest date.
        return getReadableDatabase().rawQuery("SELECT * FROM (SELECT _id, number, groupid, messagecontent, messagetype,"
            + " MAX(date) AS date, deliverystatus FROM messages GROUP BY groupid IS NULL, IFNULL(groupid, number))"
            + " WHERE (number LIKE ? OR messagecontent LIKE ? OR groupid IN (SELECT groupid FROM groups WHERE groupname LIKE ?))"
            + (groupsOnly ? " AND groupid IS NOT NULL" : "") + " ORDER BY date DESC LIMIT ?",
            new String[] { like, like, like, String.valueOf(limit) });
    }

    /** The presence table's people, by name: _id, number, name, presencestate, presencenote. */
    public Cursor getPresenceContacts()
    {
        return getReadableDatabase().rawQuery("SELECT _id, number, name, presencestate, presencenote FROM presence ORDER BY name", null);
    }

    public String getPresenceNote(String number)
    {
        return queryString("SELECT presencenote FROM presence WHERE number=?", number);
    }

    // ---- chat screen ----

    /** One conversation's newest limit messages, oldest first: the group's, else the number's one-to-one. */
    public Cursor getMessages(String number, String groupId, int limit)
    {
        // A group id, when given, wins over the number; otherwise only the number's one-to-one
        // rows are read.
        String where = groupId != null ? "groupid = ?" : "number = ? AND groupid IS NULL";
        // The inner query keeps the newest limit rows and the outer one puts them oldest first:
        // with 120 messages and limit 50, the 71st to 120th come back in date order.
        // String.valueOf turns a null number into the text "null", which binds without error.
        return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM messages WHERE " + where
                + " ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
                new String[] { groupId != null ? groupId : String.valueOf(number), String.valueOf(limit) });
    }

    public void markMessagesRead(String number, String groupId)
    {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("unread", 0);
        String where = groupId != null ? "groupid = ? AND unread = 1" : "number = ? AND groupid IS NULL AND unread = 1";
        getWritableDatabase().update("messages", values, where, new String[] { groupId != null ? groupId : String.valueOf(number) });
    }

    /** Deletes the conversation's message with this date. */
    public void deleteMessage(String number, String groupId, long date)
    {
        // Every message of the conversation with exactly this millisecond date is deleted, so two
        // messages stored in the same millisecond go together.
        String where = groupId != null ? "groupid = ? AND date = ?" : "number = ? AND groupid IS NULL AND date = ?";
        getWritableDatabase().delete("messages", where, new String[] { groupId != null ? groupId : String.valueOf(number), String.valueOf(date) });
    }

    // ---- mobile money ----

    /** Tells the transfer report's loader that the stored transfers changed. */
    public final android.database.ContentObservable moneyTransferObservable = new android.database.ContentObservable();

    /** Every money transfer, newest first. */
    public Cursor getMoneyTransfers()
    {
        return getReadableDatabase().rawQuery("SELECT * FROM moneytransfers ORDER BY date DESC", null);
    }

    /** A transfer the money server made; status 1 success, 0 failure, any other pending. */
    public void insertMoneyTransfer(String transactionId, String number, String amount, int status, long date)
    {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("transactionid", transactionId);
        values.put("number", number);
        values.put("amount", amount);
        values.put("status", status);
        values.put("date", date);
        // A transaction id that is already stored makes the insert return -1 and keeps the old
        // row, yet observers are still told.
        getWritableDatabase().insert("moneytransfers", null, values);
        moneyTransferObservable.dispatchChange(false, null);
    }

    public void setMoneyTransferStatus(String transactionId, int status)
    {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("status", status);
        // Matched by transaction id; an unknown id updates nothing but still notifies.
        getWritableDatabase().update("moneytransfers", values, "transactionid = ?", new String[] { transactionId });
        moneyTransferObservable.dispatchChange(false, null);
    }
}

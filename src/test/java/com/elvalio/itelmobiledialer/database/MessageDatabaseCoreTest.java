/*
 * Checks MessageDatabase's delete and count methods against its own SQLite tables under
 * Robolectric. Each test writes rows straight into calllogs or messages through the helpers, calls
 * one database method, then reads back what is left. setUp empties both tables first, so every
 * expected string and count depends only on the rows the test itself adds.
 */
package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseCoreTest {

    private MessageDatabase db;
    private SQLiteDatabase sql;

    @Before
    public void setUp() {
        // getInstance hands back a shared instance whose tables may still hold rows from an
        // earlier test, so the loop below empties both before anything is added.
        db = MessageDatabase.getInstance(RuntimeEnvironment.getApplication());
        sql = db.getWritableDatabase();
        for (String table : new String[] { "calllogs", "messages" }) {
            sql.delete(table, null, null);
        }
    }

    /**
     * Adds one call log row of the given type with a fixed number and duration. It returns the row
     * id from insert, which deleteCallLogs later takes back as a comma-separated list.
     */
    private long call(int type) {
        ContentValues v = new ContentValues();
        v.put("number", "555");
        v.put("duration", 10);
        v.put("type", type);
        v.put("date", System.currentTimeMillis());
        return sql.insert("calllogs", null, v);
    }

    /**
     * Joins the type of every call log row in insertion order, e.g. types 0, 1, 3 give "013"; an
     * empty table gives "".
     */
    private String callTypes() {
        Cursor c = sql.rawQuery("SELECT type FROM calllogs ORDER BY _id", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getInt(0));
        }
        c.close();
        return sb.toString();
    }

    /**
     * A null groupId makes a one-to-one message; unread is stored as given, 1 or 0.
     */
    private void message(String number, String groupId, int unread) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("groupid", groupId);
        v.put("messagecontent", "hi");
        v.put("messagetype", 1);
        v.put("date", 1L);
        v.put("unread", unread);
        sql.insert("messages", null, v);
    }

    @Test
    public void normalizeNumberKeepsDigitsOnly() {
        assertNull(db.normalizeNumber(null));
        // Every non-digit is dropped: "+1 (555) 010" keeps 1, 555 and 010.
        assertEquals("1555010", db.normalizeNumber("+1 (555) 010"));
    }

    @Test
    public void callLogDeletesClearOnlyTheirRowsOrPageKind() {
        long a = call(0);
        call(1);
        long c = call(3);
        call(2);
        call(3);
        // The rows are types 0,1,3,2,3, and an empty id list deletes none of them.
        db.deleteCallLogs("");
        assertEquals("01323", callTypes());
        // Ids a and c are the first 0 and the first 3, which leaves 1,2,3.
        db.deleteCallLogs(a + "," + c);
        assertEquals("123", callTypes());
        // Only types 1 and 2 go, so the 3 stays; the next call(0) makes "30" before the access
        // number delete drops the 3.
        db.deleteAllAltCallLogs();
        assertEquals("3", callTypes());
        call(0);
        db.deleteAllAccessNumberCallLogs();
        assertEquals("0", callTypes());
        call(3);
        db.deleteAllCallLogs();
        assertEquals("", callTypes());
    }

    @Test
    public void unreadCountsSeparateOneToOneAndGroups() {
        message("555", null, 1);
        message("555", null, 1);
        message("555", null, 0);
        message("555", "g1", 1);
        message("777", "g1", 1);
        message("777", null, 0);
        // 555 has three one-to-one rows, two of them unread, and its unread group row is not
        // counted; 777's only unread row is in g1, so it gets 0.
        assertEquals(2, db.getUnreadCount("555"));
        assertEquals(0, db.getUnreadCount("777"));
        // A group count takes every unread row with that group id, whatever its number.
        assertEquals(2, db.getGroupUnreadCount("g1"));
        assertEquals(0, db.getGroupUnreadCount("g2"));
    }

    @Test
    public void deleteMessagesTakesNumbersAndGroupIds() {
        message("555", null, 0);
        message("555", "g1", 0);
        message("777", null, 0);
        message("888", "g2", 0);
        // The list mixes a number and a group id: 555's one-to-one row and g2's row go, while
        // 555's message in g1 stays, so a number reaches only rows without a group.
        db.deleteMessages("555,g2");
        Cursor c = sql.rawQuery("SELECT number, groupid FROM messages ORDER BY _id", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("g1", c.getString(1));
        c.moveToNext();
        assertEquals("777", c.getString(0));
        c.close();
        db.deleteAllMessages();
        assertEquals(0, db.getUnreadCount("555") + db.getGroupUnreadCount("g1"));
    }
}

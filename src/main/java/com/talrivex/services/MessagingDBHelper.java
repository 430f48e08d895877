/*
 * Stores message threads, individual messages and a phone-number-to-contact mapping in one SQLite
 * database, and turns query results into MessagingThreadData and MessagingRoom objects for
 * display. Writes go through the static insert methods and the instance delete and update methods.
 * Reads join each message with its thread row and attach contact names and photos looked up
 * through Utils. Each data method opens the database itself and closes it before returning.
 * Messages link to threads only by equal threadid values, and the thread-level reads skip rows
 * whose isdeleted flag is nonzero.
 */
package com.talrivex.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import com.talrivex.services.messaging.MessagingRoom;
import com.talrivex.services.messaging.MessagingThreadData;
import com.talrivex.services.service.constants.CarrierConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessagingDBHelper extends SQLiteOpenHelper
{
    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade or onDowngrade, and both of
     * those drop every table, so all stored messages are lost.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * The file name is shared with CarrierConstants, so other code can refer to the same database
     * by that name.
     */
    public static final String DATABASE_NAME = CarrierConstants.DATABASE_NAME;
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INT";
    private static final String DEFAULT_0 = " DEFAULT 0";
    private static final String COMMA_SEP = ",";
    // Create SQL tables
    private static final String SQL_CREATE_THREADTABLE =
            "CREATE TABLE messagethreads (" +
                    "_id INTEGER PRIMARY KEY," +
                    "threadid" + INT_TYPE + COMMA_SEP +
                    "phonenumbers" + TEXT_TYPE + COMMA_SEP +
                    "isdeleted" + INT_TYPE + DEFAULT_0 + COMMA_SEP +
                    "UNIQUE(threadid) )";
    /**
     * Messages point to their thread only through the threadid value, with no foreign key. The
     * UNIQUE(messageid) rule means a second insert with the same messageid is rejected rather than
     * stored twice.
     */
    private static final String SQL_CREATE_MESSAGETABLE =
            "CREATE TABLE messages (" +
                    "_id INTEGER PRIMARY KEY," +
                    "messageid" + INT_TYPE + COMMA_SEP +
                    "threadid" + INT_TYPE + COMMA_SEP +
                    "typeid" + INT_TYPE + COMMA_SEP +
                    "userid" + INT_TYPE + COMMA_SEP +
                    "phonenumber" + TEXT_TYPE + COMMA_SEP +
                    "altuserid" + INT_TYPE + COMMA_SEP +
                    "altphonenumber" + TEXT_TYPE + COMMA_SEP +
                    "message" + TEXT_TYPE + COMMA_SEP +
                    "datecreated" + TEXT_TYPE + COMMA_SEP +
                    "isread" + INT_TYPE + DEFAULT_0 + COMMA_SEP +
                    "isdeleted" + INT_TYPE + DEFAULT_0 + COMMA_SEP +
                    "isfail" + INT_TYPE + DEFAULT_0 + COMMA_SEP +
                    "cost" + TEXT_TYPE + DEFAULT_0 + COMMA_SEP +
                    "UNIQUE(messageid) )";
    /**
     * Holds at most one row per phonenumber. That row maps the number to a device contact id, and
     * hasimage is compared against the text 'yes' when thread photos are chosen.
     */
    private static final String SQL_CREATE_CONTACTIMAGES =
            "CREATE TABLE contactimages (" +
                    "_id INTEGER PRIMARY KEY," +
                    "phonenumber" + TEXT_TYPE + COMMA_SEP +
                    "contactid" + TEXT_TYPE + COMMA_SEP +
                    "hasimage" + TEXT_TYPE + COMMA_SEP +
                    "UNIQUE(phonenumber) )";
    // Drop SQL tables
    private static final String SQL_DELETE_ENTRIES1 = "DROP TABLE IF EXISTS messagethreads";
    private static final String SQL_DELETE_ENTRIES2 = "DROP TABLE IF EXISTS messages";
    private static final String SQL_DELETE_ENTRIES3 = "DROP TABLE IF EXISTS contactimages";

    /**
     * Passes a null cursor factory, so the default cursors are used.
     */
    public MessagingDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this only when the database file does not exist yet.
     */
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_THREADTABLE);
        db.execSQL(SQL_CREATE_MESSAGETABLE);
        db.execSQL(SQL_CREATE_CONTACTIMAGES);
    }

    /**
     * A downgrade is handled like an upgrade: every table is dropped and rebuilt empty.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onUpgrade(db, oldVersion, newVersion);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drop tables and recreate
        db.execSQL(SQL_DELETE_ENTRIES1);
        db.execSQL(SQL_DELETE_ENTRIES2);
        db.execSQL(SQL_DELETE_ENTRIES3);
        // The tables must be dropped before onCreate runs, because the CREATE TABLE statements
        // have no IF NOT EXISTS and would fail on a table that still exists.
        onCreate(db);
    }

    /**
     * Works as an insert-or-update keyed on phonenumber. It first counts the matching rows and
     * then picks between an insert and an update, using its own helper so it can be called without
     * an instance.
     */
    public static void insertContactID(Context context, String phonenumber, String contactid, String hasimage)
    {
        int count = 0;
        MessagingDBHelper mDbHelper = new MessagingDBHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor mCursor = db.rawQuery("select count(contactid) from contactimages WHERE phonenumber = ?", new String[] { String.valueOf(phonenumber) });
        mCursor.moveToFirst();
        count = mCursor.getInt(0);
        // A count of 0 means the number is new. Any other count means the existing row is
        // overwritten in place, because UNIQUE(phonenumber) allows at most one row.
        if (count == 0)
        {
                ContentValues values = new ContentValues();
                values.put("contactid", contactid);
                values.put("phonenumber", phonenumber);
                values.put("hasimage", hasimage);
                db.insert("contactimages", null, values);
        }
        else
        {
            db.execSQL("UPDATE contactimages SET contactid = ?, hasimage = ? WHERE phonenumber = ?", new Object[] { contactid, hasimage, phonenumber });
        }
        mCursor.close();
        // The cursor is closed before the database, so no open cursor is left on a closed
        // connection.
        db.close();
    }

    /**
     * Every value arrives as a String. SQLite's INT column affinity stores numeric strings such as
     * "42" as integers, which is what the later numeric comparisons rely on.
     */
    public static void insertNewMessage(Context context, String threadid, String messageid, String message, String phonenumber, String phonenumbers, String altphonenumber, String typeid, String userid, String altuserid, String datecreated, String isread , String cost)
    {
        // Grab database for writing to
        int count = 0;
        MessagingDBHelper mDbHelper = new MessagingDBHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Check to see if thread exists or is deleted
        Cursor c1 = db.rawQuery("select count(threadid) from messagethreads WHERE threadid = ? AND isdeleted = '0'", new String[] { String.valueOf(threadid) });
        c1.moveToFirst();
        count = c1.getInt(0);
        // A thread row is created only when no matching non-deleted thread exists. If a row with
        // the same threadid exists but is flagged deleted, the insert hits UNIQUE(threadid).
        // SQLiteDatabase.insert reports that by returning -1 instead of throwing, so the message
        // below is still inserted.
        if (count == 0)
        {
            ContentValues values = new ContentValues();
            values.put("threadid", threadid);
            values.put("phonenumbers", phonenumbers);
            // Only threadid and phonenumbers are written, so isdeleted takes its default of 0.
            db.insert("messagethreads", null, values);
        }
        // Add to Message Database
        ContentValues values = new ContentValues();
        values.put("messageid", messageid);
        values.put("threadid", threadid);
        values.put("typeid", typeid);
        values.put("userid", userid);
        values.put("phonenumber", phonenumber);
        values.put("altuserid", altuserid);
        values.put("altphonenumber", altphonenumber);
        values.put("message", message);
        values.put("datecreated", datecreated);
        values.put("isread", isread);
        values.put("cost", cost);
        // A repeated messageid breaks UNIQUE(messageid), so insert returns -1 and the row is not
        // stored. Nothing here checks that result.
        db.insert("messages", null, values);
        // cleanup
        c1.close();
        db.close();
    }

    /**
     * Removes the row permanently instead of setting isdeleted.
     */
    public void DeleteMessage(String messageid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM messages WHERE messageid = ?", new Object[] { messageid });
        db.close();
    }

    public void DeleteThread(String threadid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM messagethreads WHERE threadid = ?", new Object[] { threadid });
        // The thread row and all of its messages are removed as two separate statements, not
        // inside one transaction.
        db.execSQL("DELETE FROM messages WHERE threadid = ?", new Object[] { threadid });
        db.close();
    }
	
    /**
     * Counts unread, non-deleted messages across every thread. The cursor always holds exactly one
     * row, because count() with no GROUP BY returns a single value even when it is 0.
     */
    public Integer NewMessageCount()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.rawQuery("select count(messageid) from messages WHERE isdeleted = 0 and isread = 0", null);
        mCursor.moveToFirst(); int counted = mCursor.getInt(0);
        mCursor.close();
        db.close();
        return counted;
    }
    
    /**
     * The isread = 0 condition limits the update to rows that are actually unread.
     */
    public void UpdateThreadRead(String threadid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE messages SET isread = 1 WHERE isread = 0 and threadid = ?", new Object[] { threadid });
        db.close();
    }

    public String getContactID(Context context, String phonenumber)
    {
        // Opens a new helper from the given context instead of using this instance, so it reads
        // the same database file through a separate helper.
        MessagingDBHelper mDbHelper = new MessagingDBHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor mCursor = null;
        String contactid = "";
        try
        {
            // Matches any stored phonenumber that contains the argument as a substring. For
            // example, "5551234" matches a stored "+15551234", and when several rows match, the
            // first one found is returned.
            mCursor = db.rawQuery("SELECT contactid FROM contactimages WHERE phonenumber LIKE '%' || ? || '%' LIMIT 1", new String[] { String.valueOf(phonenumber) });
            if (mCursor != null && mCursor.moveToFirst())
            {
                // The TEXT contactid is read as an integer and formatted again, so a stored "0042"
                // comes back as "42".
                contactid = Integer.toString(mCursor.getInt(0));
            }
            mCursor.close();
        } catch (Exception e) { }
        // On no match or any exception the result stays "", which callers can treat as "no
        // contact".
        db.close();
        return contactid;
    }

    /**
     * Returns the non-deleted messages of one non-deleted thread, oldest first. The contact name
     * for each row is resolved once per altphonenumber.
     */
    public ArrayList<MessagingThreadData> messagesfromthread(Context context, Integer threadid)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<MessagingThreadData> list = new ArrayList<MessagingThreadData>();
        // The threadid is placed into the SQL text directly, not bound as an argument. The
        // contactid subquery needs an exact phonenumber match on altphonenumber. SQLite's
        // datetime() yields NULL for unparseable dates, and NULLs sort first in ascending order.
        Cursor mCursor = db.rawQuery("select t.threadid, t.phonenumbers, m.messageid, m.message, m.datecreated, m.isread, m.typeid, m.phonenumber, m.altphonenumber, m.cost, (SELECT contactid FROM contactimages WHERE phonenumber = m.altphonenumber  LIMIT 1) as contactid FROM messages m JOIN messagethreads AS t on t.threadid = m.threadid WHERE t.isdeleted = 0 and m.isdeleted = 0 AND m.threadid = '" + threadid + "' ORDER BY datetime(m.datecreated)", null);
        // Initialize Hashmap to keep track of contact names
        Map<String, String> contactNames = new HashMap<String, String>();
        while (mCursor.moveToNext())
        {
            String altphonenumber = mCursor.getString(mCursor.getColumnIndex("altphonenumber"));
            String contactid = mCursor.getString(mCursor.getColumnIndex("contactid"));
            MessagingThreadData threadData = new MessagingThreadData();
            threadData.setthreadid(mCursor.getString(mCursor.getColumnIndex("threadid")));
            threadData.setmessageid(mCursor.getString(mCursor.getColumnIndex("messageid")));
            threadData.setmessage(mCursor.getString(mCursor.getColumnIndex("message")));
            threadData.setphonenumbers(mCursor.getString(mCursor.getColumnIndex("phonenumbers")));
            threadData.setdatecreated(mCursor.getString(mCursor.getColumnIndex("datecreated")));
            threadData.setisread(mCursor.getString(mCursor.getColumnIndex("isread")));
            threadData.settypeid(mCursor.getString(mCursor.getColumnIndex("typeid")));
            threadData.setphonenumber(mCursor.getString(mCursor.getColumnIndex("phonenumber")));
            threadData.setaltphonenumber(altphonenumber);
            threadData.setcost(mCursor.getString(mCursor.getColumnIndex("cost")));
            // Cached lookup of contact names
            if (contactNames.get(altphonenumber) != null)
            {
                // A cached "" counts as a hit because it is not null. A number whose lookup found
                // no name is therefore not looked up again, and it gets "" on every later row.
                threadData.setcontactname(contactNames.get(altphonenumber));
            }
            else
            {
                // When a contactimages row exists, the name comes from the contact id. Otherwise,
                // in the branch below, it is looked up by phone number.
                if (contactid != null && !contactid.isEmpty() && contactNames.get(altphonenumber) == null)
                {
                    String name = Utils.getContactNamebyID(context, contactid);
                    // A null name is stored as "" so that the cache check above treats the number
                    // as resolved.
                    if (name == null) { name = ""; }
                    threadData.setcontactname(name);
                    contactNames.put(altphonenumber, name);
                }
                else if (contactid == null || contactid.isEmpty())
                {
                    if (contactNames.get(altphonenumber) == null)
                    {
                        // The fallback lookup uses the raw altphonenumber string, because no
                        // contact id is known for it.
                        String name = Utils.getContactName(context, altphonenumber);
                        if (name == null) { name = ""; }
                        threadData.setcontactname(name);
                        contactNames.put(altphonenumber, name);
                    }
                }
            }
            list.add(threadData);
        }
        mCursor.close();
        db.close();
        // Clearing the maps is not needed for the result. They are local and unreachable after the
        // method returns.
        contactNames.clear();
        return list;
    }
	
    /**
     * Builds one MessagingRoom per non-deleted thread, newest first. Each room carries its latest
     * message, its unread count, and a contact name and photo where one is known.
     */
    public ArrayList<MessagingRoom> threadsfromdb(Context context)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<MessagingRoom> list = new ArrayList<MessagingRoom>();
        
        // For each thread, the latest message is the non-deleted one with the largest numeric
        // messageid, and the threads are ordered by that id descending. Both contact columns match
        // any contactimages phonenumber that is a substring of altphonenumber with hasimage =
        // 'yes', so contactid is null for contacts stored without an image.
        Cursor mCursor = db.rawQuery("select t.threadid, t.phonenumbers, m.messageid, m.message, m.datecreated, m.isread, m.typeid, m.phonenumber, m.altphonenumber, (SELECT count(m2.messageid) FROM messages m2 WHERE m2.threadid = t.threadid and m2.isread = 0 and m2.isdeleted = 0) AS unread, (SELECT contactid FROM contactimages WHERE m.altphonenumber LIKE '%' || phonenumber || '%' AND hasimage = 'yes' LIMIT 1) as contactidimage, (SELECT contactid FROM contactimages WHERE m.altphonenumber like '%' || phonenumber || '%' AND hasimage = 'yes' LIMIT 1) as contactid FROM messagethreads t JOIN messages AS m ON m.messageid = ( SELECT a.messageid FROM messages a WHERE a.threadid = t.threadid AND a.isdeleted = 0 ORDER BY cast(a.messageid as INTEGER) desc limit 1) WHERE t.isdeleted = 0 ORDER BY cast(m.messageid as INTEGER) DESC", null);
        // Initialize Hashmap to keep track of contact names
        Map<String, String> contactNames = new HashMap<String, String>();
        // Initialize Hashmap to keep track of contact images
        Map<String, Bitmap> contactImages = new HashMap<String, Bitmap>();
        // Rows are processed one at a time. The two maps, keyed by altphonenumber, keep each
        // contact photo and name from being fetched more than once per call.
        while (mCursor.moveToNext())
        {
            String altphonenumber = mCursor.getString(mCursor.getColumnIndex("altphonenumber"));
            String contactidimage = mCursor.getString(mCursor.getColumnIndex("contactidimage"));
            String contactid = mCursor.getString(mCursor.getColumnIndex("contactid"));
            String phonenumbers = mCursor.getString(mCursor.getColumnIndex("phonenumbers"));
            MessagingRoom room = new MessagingRoom();
            room.setthreadid(mCursor.getString(mCursor.getColumnIndex("threadid")));
            room.setmessageid(mCursor.getString(mCursor.getColumnIndex("messageid")));
            room.setmessage(mCursor.getString(mCursor.getColumnIndex("message")));
            room.setphonenumbers(phonenumbers);
            room.setdatecreated(mCursor.getString(mCursor.getColumnIndex("datecreated")));
            room.setisread(mCursor.getString(mCursor.getColumnIndex("isread")));
            room.settypeid(mCursor.getString(mCursor.getColumnIndex("typeid")));
            room.setphonenumber(mCursor.getString(mCursor.getColumnIndex("phonenumber")));
            room.setaltphonenumber(altphonenumber);
            // This is the subquery count of unread, non-deleted messages in the thread, not the
            // latest message's own isread flag.
            room.setnewcount(mCursor.getInt(mCursor.getColumnIndex("unread")));
            // Check if group chat
            Integer contacttype = 1;
            // A thread counts as one-to-one (1) when its phonenumbers list equals the message's
            // altphonenumber, and as a group (0) otherwise. The comparison needs phonenumbers to
            // be non-null.
            if (!phonenumbers.equals(altphonenumber)) { contacttype = 0; }
            else { contacttype = 1; }
            // Personalization Section for images
            if (contactImages.get(altphonenumber) != null && contacttype == 1)
            {
                // Only one-to-one threads get a photo, so group threads never read or fill the
                // image cache.
                room.setcontactimage(contactImages.get(altphonenumber));
            }
            else
            {
                // A null image is also put into the cache. Because get then returns null again,
                // the photo for that number is looked up again on every later row.
                if (contactidimage != null && !contactidimage.isEmpty() && contacttype == 1)
                {
                    // This is reached while no image is cached for the number, even when its name
                    // already is.
                    Bitmap image = Utils.getByteContactPhoto(context, contactidimage);
                    room.setcontactimage(image);
                    contactImages.put(altphonenumber, image);
                }
            }
            // Cached lookup of contact names
            if (contactNames.get(altphonenumber) != null)
            {
                // Names are resolved for group threads too. Unlike messagesfromthread, nothing
                // falls back to a lookup by phone number when contactid is missing.
                room.setcontactname(contactNames.get(altphonenumber));
            }
            else
            {
                if (contactid != null && !contactid.isEmpty() && contactNames.get(altphonenumber) == null)
                {
                    String name = Utils.getContactNamebyID(context, contactid);
                    if (name == null) { name = ""; }
                    room.setcontactname(name);
                    contactNames.put(altphonenumber, name);
                }
            }
            // Each room is added even when no name or photo was found. Those fields are then left
            // unset.
            list.add(room);
        }
        mCursor.close();
        db.close();
        contactNames.clear();
        contactImages.clear();
        return list;
    }
    
    /**
     * Writes every contactimages row to the info log. It returns nothing and changes no data.
     */
    public void testQuery()
    {
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor mCursor = db.rawQuery("select phonenumber, contactid, hasimage from contactimages ", null);
    	
    	while (mCursor.moveToNext())
    	{
    		Log.i("dbinfo: ", "phonenumber:" + mCursor.getString(mCursor.getColumnIndex("phonenumber")) +
    				" contactid: " + mCursor.getString(mCursor.getColumnIndex("contactid")) +
    				" hasimage: " + mCursor.getString(mCursor.getColumnIndex("hasimage")));
    	}
    	
        mCursor.close();
        db.close();
    }
    
    
}

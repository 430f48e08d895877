package com.talrivex.services;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Stands in for the device's contacts and call-log providers, which Robolectric lacks, over an
 * in-memory SQLite database: raw contacts (one contact each) with their data rows, read as contacts
 * and through the phones and emails views, and calls. As the real contacts provider does, a name row
 * inserted without a display name (data1) gets one from its given name (data2).
 */
public class DeviceStandIn extends ContentProvider {
    private static final String PHONES = dataOfKind(Phone.CONTENT_ITEM_TYPE);
    private static final String EMAILS = dataOfKind(Email.CONTENT_ITEM_TYPE);
    private static final String CONTACTS = "(SELECT r._id AS _id, (SELECT data1 FROM data d WHERE"
            + " d.raw_contact_id = r._id AND d.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
            + " CASE WHEN EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
            + Phone.CONTENT_ITEM_TYPE + "') THEN '1' ELSE '0' END AS has_phone_number FROM raw_contacts r)";
    private SQLiteDatabase db;

    /** Registers a stand-in under this authority (ContactsContract.AUTHORITY or CallLog.AUTHORITY). */
    public static void install(String authority) {
        Robolectric.buildContentProvider(DeviceStandIn.class).create(authority);
    }

    /** Adds a contact as the phone book app would, with its numbers and their types; returns its contact id. */
    public static long addContact(String name, Object... numbersAndTypes) {
        long id = ContentUris.parseId(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        addData(id, StructuredName.CONTENT_ITEM_TYPE, name, null);
        for (int i = 0; i < numbersAndTypes.length; i += 2) {
            addData(id, Phone.CONTENT_ITEM_TYPE, (String) numbersAndTypes[i], (Integer) numbersAndTypes[i + 1]);
        }
        return id;
    }

    /** Adds a data row (a name, phone or email: data1 its value, data2 its type) to a contact. */
    public static void addData(long rawId, String mimeType, String data1, Integer data2) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        v.put(ContactsContract.Data.MIMETYPE, mimeType);
        v.put("data1", data1);
        v.put("data2", data2);
        resolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The data rows of one kind, with their contact's id, as Phone.CONTENT_URI and Email.CONTENT_URI read them. */
    private static String dataOfKind(String mimeType) {
        return "(SELECT _id, raw_contact_id AS contact_id, data1, data2, data3 FROM data"
                + " WHERE mimetype = '" + mimeType + "')";
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER)");
        return true;
    }

    /** Table or sub-query a URI reads; null for one with no rows here (a contact's photo). */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        switch (s.get(0)) {
            case "calls": case "raw_contacts": return s.get(0);
            case "data":
                String view = s.size() > 1 ? s.get(1) : "";
                return view.equals("phones") ? PHONES : view.equals("emails") ? EMAILS : "data";
            case "contacts": return s.size() > 2 ? null : CONTACTS;
            default: throw new IllegalArgumentException("not in the stand-in: " + uri);
        }
    }

    /** "/<path>/<id>" selects one row. */
    private static String byId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (!last.matches("\\d+")) return selection;
        return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String table = table(uri);
        if (table == null) return new MatrixCursor(projection);
        return db.query(table, projection, byId(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))
                && values.getAsString(StructuredName.DISPLAY_NAME) == null) {
            values.put(StructuredName.DISPLAY_NAME, values.getAsString(StructuredName.GIVEN_NAME));
        }
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, byId(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), byId(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

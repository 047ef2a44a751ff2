/*
 * Stand-in for Android's contacts and call-log providers (authorities "com.android.contacts" and
 * "call_log"), for running the app under Robolectric, which has neither. It keeps its rows in an
 * in-memory SQLite database and serves only the URIs and columns the app uses:
 *
 *   content://call_log/calls[/#]                      calls: _id, number, date, duration, type, name,
 *                                                     geocoded_location, data_usage, subscription_id,
 *                                                     subscription_component_name
 *   content://com.android.contacts/contacts[/#]       _id, display_name, has_phone_number, photo_uri,
 *                                                     photo_thumb_uri, lookup
 *   .../contacts/#/photo                              the contact's Photo data row (data15 = PHOTO)
 *   .../contacts/#/photo, .../contacts/#/display_photo opened as files: the data15 bytes, or
 *                                                     FileNotFoundException when the contact has none
 *   .../raw_contacts[/#]                              _id, contact_id, account_type, account_name
 *   .../data[/#], .../data/phones, .../data/emails, .../data/postals
 *                                                     _id, raw_contact_id, contact_id, mimetype, data1..data15,
 *                                                     account_type, account_name and the contact's columns
 *   .../phone_lookup/<encoded number>                 _id (contact id), display_name, number, type, label,
 *                                                     photo_uri, photo_thumb_uri, lookup; numbers match on
 *                                                     their digits, on the last 7 when both have 7 or more
 *
 * Insert, update and delete work on calls, raw_contacts and data; delete also on contacts/#. As on a
 * phone, a contact is made by inserting a raw contact, then data rows with its raw_contact_id and a
 * mimetype; the contact's display_name is its StructuredName row's data1 (else its first number, else
 * its first email). A new raw contact is its own contact (contact_id = its _id) unless the insert gives
 * a contact_id, which joins it to that contact.
 *
 * Register one instance for both authorities (Robolectric splits the authority on ';'):
 *   Robolectric.setupContentProvider(PhoneDataProvider.class, "call_log;com.android.contacts");
 * then fill it with PhoneDataProvider.loadSample(resolver) or the insert helpers below.
 */
package com.android.providers.phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

public class PhoneDataProvider extends ContentProvider {

    public static final String SAMPLE_FILE = "stubs/phone-sample.json";

    private static final int CALLS = 1, CALLS_ID = 2, CONTACTS = 3, CONTACTS_ID = 4, CONTACT_PHOTO = 5,
            CONTACT_DISPLAY_PHOTO = 6, RAW_CONTACTS = 7, RAW_CONTACTS_ID = 8, DATA = 9, DATA_ID = 10,
            PHONES = 11, EMAILS = 12, POSTALS = 13, PHONE_LOOKUP = 14;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(CallLog.AUTHORITY, "calls", CALLS);
        sMatcher.addURI(CallLog.AUTHORITY, "calls/#", CALLS_ID);
        sMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACTS_ID);
        sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#/display_photo", CONTACT_DISPLAY_PHOTO);
        sMatcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        sMatcher.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        sMatcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
        sMatcher.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        sMatcher.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        sMatcher.addURI(ContactsContract.AUTHORITY, "data/postals", POSTALS);
        sMatcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    /** The phone number column with its spaces, dashes, brackets, dots and plus signs taken out. */
    private static final String DIGITS = "replace(replace(replace(replace(replace(replace(number,"
            + "' ',''),'-',''),'(',''),')',''),'.',''),'+','')";

    private SQLiteOpenHelper mHelper;

    private static String firstData1(String mimetype) {
        return "(SELECT d.data1 FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id"
                + " WHERE x.contact_id = r.contact_id AND d.mimetype = '" + mimetype + "' ORDER BY d._id LIMIT 1)";
    }

    private static String hasPhoto() {
        return "EXISTS (SELECT 1 FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id"
                + " WHERE x.contact_id = r.contact_id AND d.mimetype = '" + Photo.CONTENT_ITEM_TYPE
                + "' AND d.data15 IS NOT NULL)";
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " date INTEGER, duration INTEGER, type INTEGER, name TEXT, geocoded_location TEXT,"
                        + " data_usage INTEGER, subscription_id TEXT, subscription_component_name TEXT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, account_type TEXT, account_name TEXT)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER, mimetype TEXT");
                for (int i = 1; i <= 14; i++) {
                    data.append(", data").append(i).append(" TEXT");
                }
                db.execSQL(data.append(", data15 BLOB)").toString());
                String contactUri = "'" + ContactsContract.Contacts.CONTENT_URI + "/' || r.contact_id";
                db.execSQL("CREATE VIEW view_contacts AS SELECT DISTINCT r.contact_id AS _id,"
                        + " coalesce(" + firstData1(StructuredName.CONTENT_ITEM_TYPE) + ", "
                        + firstData1(Phone.CONTENT_ITEM_TYPE) + ", " + firstData1(Email.CONTENT_ITEM_TYPE)
                        + ") AS display_name,"
                        + " " + firstData1(Phone.CONTENT_ITEM_TYPE) + " IS NOT NULL AS has_phone_number,"
                        + " CASE WHEN " + hasPhoto() + " THEN " + contactUri + " || '/display_photo' END AS photo_uri,"
                        + " CASE WHEN " + hasPhoto() + " THEN " + contactUri + " || '/photo' END AS photo_thumb_uri,"
                        + " CAST(r.contact_id AS TEXT) AS lookup FROM raw_contacts r");
                StringBuilder view = new StringBuilder("CREATE VIEW view_data AS SELECT d._id AS _id,"
                        + " d.raw_contact_id AS raw_contact_id, r.contact_id AS contact_id, d.mimetype AS mimetype");
                for (int i = 1; i <= 15; i++) {
                    view.append(", d.data").append(i).append(" AS data").append(i);
                }
                db.execSQL(view.append(", r.account_type AS account_type, r.account_name AS account_name,"
                        + " c.display_name AS display_name, c.has_phone_number AS has_phone_number,"
                        + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri, c.lookup AS lookup"
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                        + " JOIN view_contacts c ON c._id = r.contact_id").toString());
                db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name,"
                        + " data1 AS number, data2 AS type, data3 AS label, photo_uri, photo_thumb_uri, lookup"
                        + " FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table or view a URI reads, and the rows its path picks: {table, where, arg}. */
    private static String[] target(Uri uri) {
        int match = sMatcher.match(uri);
        String id = match == CONTACT_PHOTO || match == CONTACT_DISPLAY_PHOTO
                ? uri.getPathSegments().get(1) : uri.getLastPathSegment();
        switch (match) {
            case CALLS:
                return new String[] {"calls", null, null};
            case CALLS_ID:
                return new String[] {"calls", "_id = ?", id};
            case CONTACTS:
                return new String[] {"view_contacts", null, null};
            case CONTACTS_ID:
                return new String[] {"view_contacts", "_id = ?", id};
            case CONTACT_PHOTO:
            case CONTACT_DISPLAY_PHOTO:
                return new String[] {"view_data", "contact_id = ? AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "'", id};
            case RAW_CONTACTS:
                return new String[] {"raw_contacts", null, null};
            case RAW_CONTACTS_ID:
                return new String[] {"raw_contacts", "_id = ?", id};
            case DATA:
                return new String[] {"view_data", null, null};
            case DATA_ID:
                return new String[] {"view_data", "_id = ?", id};
            case PHONES:
                return new String[] {"view_data", "mimetype = ?", Phone.CONTENT_ITEM_TYPE};
            case EMAILS:
                return new String[] {"view_data", "mimetype = ?", Email.CONTENT_ITEM_TYPE};
            case POSTALS:
                return new String[] {"view_data", "mimetype = ?", StructuredPostal.CONTENT_ITEM_TYPE};
            case PHONE_LOOKUP:
                String digits = id.replaceAll("[^0-9]", "");
                if (digits.length() >= 7) {
                    return new String[] {"view_phone_lookup", "substr(" + DIGITS + ", -7) = ?",
                            digits.substring(digits.length() - 7)};
                }
                return new String[] {"view_phone_lookup", DIGITS + " = ?", digits};
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String where(String[] target, String selection) {
        return DatabaseUtils.concatenateWhere(target[1], selection);
    }

    private static String[] whereArgs(String[] target, String[] selectionArgs) {
        if (target[1] == null) {
            return selectionArgs;
        }
        return selectionArgs == null ? new String[] {target[2]}
                : DatabaseUtils.appendSelectionArgs(new String[] {target[2]}, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        return mHelper.getReadableDatabase().query(target[0], projection, where(target, selection),
                whereArgs(target, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (sMatcher.match(uri)) {
            case CALLS:
                return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, db.insertOrThrow("calls", null, values));
            case RAW_CONTACTS:
                long id = db.insertOrThrow("raw_contacts", "account_type", values);
                if (values.get("contact_id") == null) {
                    ContentValues contact = new ContentValues();
                    contact.put("contact_id", id);
                    db.update("raw_contacts", contact, "_id = ?", new String[] {String.valueOf(id)});
                }
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
            case DATA:
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, values));
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
    }

    /** The base table behind a URI that may be written: calls, raw_contacts or data. */
    private static String[] writeTarget(Uri uri) {
        int match = sMatcher.match(uri);
        if (match != CALLS && match != CALLS_ID && match != RAW_CONTACTS && match != RAW_CONTACTS_ID
                && match != DATA && match != DATA_ID) {
            throw new IllegalArgumentException("Cannot change " + uri);
        }
        String[] target = target(uri);
        if (target[0].equals("view_data")) {
            target[0] = "data";
        }
        return target;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (sMatcher.match(uri) == CONTACTS_ID) {
            return delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id = ?",
                    new String[] {uri.getLastPathSegment()}) > 0 ? 1 : 0;
        }
        String[] target = writeTarget(uri);
        String where = where(target, selection);
        String[] args = whereArgs(target, selectionArgs);
        if (target[0].equals("raw_contacts")) {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                    + (where == null ? "" : " WHERE " + where) + ")", args);
        }
        return db.delete(target[0], where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = writeTarget(uri);
        return mHelper.getWritableDatabase().update(target[0], values, where(target, selection),
                whereArgs(target, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Opens the contact's photo bytes (data15 of its Photo row); none gives FileNotFoundException. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = sMatcher.match(uri);
        if (match != CONTACT_PHOTO && match != CONTACT_DISPLAY_PHOTO) {
            throw new FileNotFoundException(uri.toString());
        }
        byte[] photo = null;
        Cursor cursor = query(uri, new String[] {Photo.PHOTO}, "data15 IS NOT NULL", null, null);
        if (cursor.moveToFirst()) {
            photo = cursor.getBlob(0);
        }
        cursor.close();
        if (photo == null) {
            throw new FileNotFoundException("No photo for " + uri);
        }
        try {
            File file = File.createTempFile("photo", ".img", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(photo);
            out.close();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    /** Inserts a call into CallLog.Calls; name may be null (an unknown caller). */
    public static Uri insertCall(ContentResolver resolver, String number, String name, int type, long date,
                                 long duration) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        return resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Inserts a contact: a raw contact of no account, its name and its numbers (type mobile). Returns
     * its id, which is both the raw contact id (for insertData) and the contact id.
     */
    public static long insertContact(ContentResolver resolver, String name, String... numbers) {
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        insertData(resolver, id, StructuredName.CONTENT_ITEM_TYPE, name);
        for (String number : numbers) {
            insertData(resolver, id, Phone.CONTENT_ITEM_TYPE, number, String.valueOf(Phone.TYPE_MOBILE));
        }
        return id;
    }

    /** Inserts a data row of the raw contact; the strings fill data1, data2, ... in order. */
    public static Uri insertData(ContentResolver resolver, long rawContactId, String mimetype, String... data) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        for (int i = 0; i < data.length; i++) {
            values.put("data" + (i + 1), data[i]);
        }
        return resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** Loads stubs/phone-sample.json, relative to the working directory. */
    public static void loadSample(ContentResolver resolver) throws IOException, JSONException {
        loadSample(resolver, SAMPLE_FILE);
    }

    /**
     * Loads a sample file: "contacts" (name, phones [{number, type}], emails, address {street, city,
     * region, postcode, country}, apps [{account_type, mimetype, data3}], each but the name optional)
     * and "calls" (objects whose keys are CallLog.Calls columns).
     */
    public static void loadSample(ContentResolver resolver, String path) throws IOException, JSONException {
        JSONObject sample = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        JSONArray contacts = sample.optJSONArray("contacts");
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            long id = insertContact(resolver, contact.getString("name"));
            JSONArray phones = contact.optJSONArray("phones");
            for (int j = 0; phones != null && j < phones.length(); j++) {
                JSONObject phone = phones.getJSONObject(j);
                insertData(resolver, id, Phone.CONTENT_ITEM_TYPE, phone.getString("number"),
                        phone.optString("type", String.valueOf(Phone.TYPE_MOBILE)));
            }
            JSONArray emails = contact.optJSONArray("emails");
            for (int j = 0; emails != null && j < emails.length(); j++) {
                insertData(resolver, id, Email.CONTENT_ITEM_TYPE, emails.getString(j), String.valueOf(Email.TYPE_HOME));
            }
            JSONObject address = contact.optJSONObject("address");
            if (address != null) {
                String street = address.optString("street"), city = address.optString("city");
                String region = address.optString("region"), postcode = address.optString("postcode");
                String country = address.optString("country");
                String formatted = street + "\n" + city + ", " + region + " " + postcode + "\n" + country;
                // data1 formatted, data2 type, data3 label, data4 street, data5 pobox, data6 neighborhood,
                // data7 city, data8 region, data9 postcode, data10 country
                insertData(resolver, id, StructuredPostal.CONTENT_ITEM_TYPE, formatted,
                        String.valueOf(StructuredPostal.TYPE_HOME), null, street, null, null, city, region,
                        postcode, country);
            }
            JSONArray apps = contact.optJSONArray("apps");
            for (int j = 0; apps != null && j < apps.length(); j++) {
                JSONObject app = apps.getJSONObject(j);
                ContentValues raw = new ContentValues();
                raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, app.getString("account_type"));
                raw.put(ContactsContract.RawContacts.CONTACT_ID, id);
                long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
                insertData(resolver, rawId, app.getString("mimetype"), null, null, app.optString("data3", null));
            }
        }
        JSONArray calls = sample.optJSONArray("calls");
        for (int i = 0; calls != null && i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (Iterator<String> keys = call.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, call.getString(key));
            }
            resolver.insert(CallLog.Calls.CONTENT_URI, values);
        }
    }
}

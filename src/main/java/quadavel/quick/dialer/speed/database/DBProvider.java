/*
 * Wraps one SQLite database whose six tables the inner helper creates, and exposes generic insert,
 * query, update and delete helpers that take table names, selections and ContentValues built from
 * the public name constants. The constructor builds the helper and opens a writable database at
 * once, so the helpers work right after construction; open() and close() reopen or release that
 * database and keep a flag in step. Every query helper returns a Cursor the caller must close, or
 * null when the query throws, because each catch only prints the stack trace. blukInsert alone
 * maps a model class onto columns itself, inside one transaction.
 */
package quadavel.quick.dialer.speed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import quadavel.quick.dialer.speed.models.CallerContactData;

import java.util.ArrayList;

public class DBProvider {

    //Database Name
    private static final String DATABASE_NAME = "pakagedatabase";

    //Block numbers Table Name
    public static final String BLOCK_NUM_TABLE = "blocktb";

    //Database Table Name
    public static final String CONTACT_TABLE = "contactstb";
    public static final String CALL_HISTORY_TABLE = "calllogtb";
    public static final String CALL_RECENTS_TABLE = "recentstb";
    public static final String QUICK_CONTACT_TABLE = "quicktb";
    public static final String SPEED_DIAL_TABLE = "sdialtb";

    //Database Table Columns
    public static final String _ID = "_id";
    public static final String CONTACT_NAME = "contact_name";
    public static final String CONTACT_NUMBER = "contact_number";
    public static final String CONTACT_LOC = "contact_loc";
    public static final String CONTACT_GROUP = "contact_group";
    public static final String CONTACT_FAV = "contact_fav";
    public static final String CONTACT_EMAIL = "contact_email";
    public static final String CONTACT_TYPE = "contact_type";
    public static final String CONTACT_ADDRS = "contact_address";
    public static final String CONTACT_ARCH = "contact_archive";
    public static final String CONTACT_ASSC = "contact_association";
    public static final String CONTACT_PHOTO = "contact_photo";
    public static final String CONTACT_COMPANY = "contact_company";
    public static final String CONTACT_NOTE = "contact_notes";
    public static final String CONTACT_BDAY = "contact_bday";

    public static final String LOG_NAME = "log_name";
    public static final String LOG_NUMBER = "log_number";
    public static final String LOG_PHOTO = "log_photo";
    public static final String LOG_ASSC = "log_association";
    public static final String LOG_LOC = "log_loc";
    public static final String LOG_DATAUSAGE = "log_usage";
    public static final String LOG_DATE = "log_date";
    public static final String LOG_CALLTYPE = "log_calltype";
    public static final String LOG_SIMSLOT = "log_simslot";
    public static final String LOG_DURATION = "log_dur";
    public static final String LOG_READ = "log_read";
    public static final String LOG_TYPE = "log_type";
    public static final String LOG_GROUPED = "log_group";
    public static final String LOG_NOTES = "log_notes";

    public static final String RECENTS_NAME = "recents_name";
    public static final String RECENTS_NUMBER = "recents_number";
    public static final String RECENTS_PHOTO = "recents_photo";
    public static final String RECENTS_FREQ_COUNT = "recents_frqcount";
    public static final String RECENTS_COUNT = "recents_count";
    public static final String RECENTS_DATAUSAGE = "recents_usage";
    public static final String RECENTS_INCALL = "recents_incall";
    public static final String RECENTS_OUTCALL = "recents_outcall";
    public static final String RECENTS_REJECTCALL = "recents_rcall";
    public static final String RECENTS_MISSCALL = "recents_mcall";
    public static final String RECENTS_INSMS = "recents_insms";
    public static final String RECENTS_OUTSMS = "recents_outsms";
    public static final String RECENTS_ISTCALL = "recents_istcall";
    public static final String RECENTS_RECENTCALL = "recents_latcall";
    public static final String RECENTS_INMINS = "recents_inmins";
    public static final String RECENTS_OUTMINS = "recents_omins";
    public static final String RECENTS_LONGCALL = "recents_longcall";

    public static final String QUICK_CONTACT_NAME = "qcontact_name";
    public static final String QUICK_CONTACT_PLACEMENT = "qcontact_place";
    public static final String QUICK_CONTACT_NUMBER = "qcontact_number";
    public static final String QUICK_CONTACT_ASSC = "qcontact_association";
    public static final String QUICK_CONTACT_GROUP = "qcontact_group";
    public static final String QUICK_CONTACT_PHOTO = "qcontact_photo";

    public static final String SPEED_CONTACT_NAME = "scontact_name";
    public static final String SPEED_KEY = "scontact_group";
    public static final String SPEED_CONTACT_NUMBER = "scontact_number";
    public static final String SPEED_CONTACT_ASSC = "scontact_association";
    public static final String SPEED_CONTACT_PHOTO = "scontact_photo";

    //block numbers
    public static final String BLOCK_CONTACT_NAME = "bcontact_name";
    public static final String BLOCK_CONTACT_NUMBER = "bcontact_number";
    public static final String BLOCK_CONTACT_ASSC = "bcontact_association";
    public static final String BLOCK_CONTACT_PHOTO = "bcontact_photo";

    private final Context mContext;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on devices that already have the file,
     * while fresh installs get onCreate with all six tables.
     */
    private static final int DATABASE_VERSION = 5;
    private DataBaseHelper mDbHelper = null;
    /**
     * Shared handle used by every query, insert, update and delete helper; it is set in the
     * constructor and again by open().
     */
    private SQLiteDatabase mDb = null;
    /**
     * Changed only by open() and close(), so it stays false after construction even though the
     * constructor has already opened the database.
     */
    private boolean isDbOpen = false;

    private static final boolean DEBUG_INFO = false;

    /**
     * getWritableDatabase may run onCreate or onUpgrade on its first call, so construction can do
     * disk work and throws if the database cannot be opened.
     */
    public DBProvider(Context _context) {
        super();
        mContext = _context;
        mDbHelper = new DataBaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
    }

    public class DataBaseHelper extends SQLiteOpenHelper {

        /**
         * Passes a null CursorFactory, so cursors are the platform default type.
         */
        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Runs only when no database file exists yet; a column added here reaches fresh
            // installs only, and existing installs see it only if onUpgrade adds it too.
            db.execSQL("CREATE TABLE " + CONTACT_TABLE + " ( "
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + CONTACT_NAME + " TEXT,"
                    + CONTACT_NUMBER + " TEXT, "
                    + CONTACT_LOC + " TEXT, "
                    + CONTACT_GROUP + " TEXT,"
                    + CONTACT_FAV + " INTEGER, "
                    + CONTACT_EMAIL + " TEXT, "
                    + CONTACT_TYPE + " TEXT, "
                    + CONTACT_ADDRS + " TEXT, "
                    + CONTACT_ARCH + " INTEGER, "
                    + CONTACT_ASSC + " TEXT, "
                    + CONTACT_PHOTO + " TEXT, "
                    + CONTACT_COMPANY + " TEXT, "
                    + CONTACT_NOTE + " TEXT, "
                    + CONTACT_BDAY + " TEXT )");

            // log_date is TEXT, and fetchAllBySortWithOrder groups on this column by its literal
            // name, so renaming LOG_DATE must be matched there.
            db.execSQL("CREATE TABLE " + CALL_HISTORY_TABLE + " ( "
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + LOG_NAME + " TEXT, "
                    + LOG_NUMBER + " TEXT, "
                    + LOG_PHOTO + " TEXT, "
                    + LOG_ASSC + " TEXT, "
                    + LOG_LOC + " TEXT, "
                    + LOG_DATAUSAGE + " TEXT, "
                    + LOG_DATE + " TEXT, "
                    + LOG_CALLTYPE + " TEXT, "
                    + LOG_SIMSLOT + " INTEGER, "
                    + LOG_DURATION + " TEXT, "
                    + LOG_READ + " INTEGER, "
                    + LOG_TYPE + " INTEGER, "
                    + LOG_GROUPED + " TEXT, "
                    + LOG_NOTES + " TEXT )");


            // Counters are INTEGER while the first, latest, minutes and longest-call values are
            // TEXT, so ordering on the TEXT ones compares strings, e.g. "9" sorts after "10".
            db.execSQL("CREATE TABLE " + CALL_RECENTS_TABLE + " ( "
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + RECENTS_NAME + " TEXT, "
                    + RECENTS_NUMBER + " TEXT, "
                    + RECENTS_PHOTO + " TEXT, "
                    + RECENTS_FREQ_COUNT + " INTEGER, "
                    + RECENTS_COUNT + " INTEGER, "
                    + RECENTS_DATAUSAGE + " INTEGER, "
                    + RECENTS_INCALL + " INTEGER, "
                    + RECENTS_OUTCALL + " INTEGER, "
                    + RECENTS_REJECTCALL + " INTEGER, "
                    + RECENTS_MISSCALL + " INTEGER, "
                    + RECENTS_INSMS + " INTEGER, "
                    + RECENTS_OUTSMS + " INTEGER, "
                    + RECENTS_ISTCALL + " TEXT, "
                    + RECENTS_RECENTCALL + " TEXT, "
                    + RECENTS_INMINS + " TEXT, "
                    + RECENTS_OUTMINS + " TEXT, "
                    + RECENTS_LONGCALL + " TEXT  )");

            // Placement is the only INTEGER column here, so ordering by it sorts numerically.
            db.execSQL("CREATE TABLE " + QUICK_CONTACT_TABLE + " ( "
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + QUICK_CONTACT_NAME + " TEXT, "
                    + QUICK_CONTACT_PLACEMENT + " INTEGER, "
                    + QUICK_CONTACT_NUMBER + " TEXT, "
                    + QUICK_CONTACT_ASSC + " TEXT, "
                    + QUICK_CONTACT_GROUP + " TEXT, "
                    + QUICK_CONTACT_PHOTO + " TEXT  )");

            // The speed-dial key is stored under the column name scontact_group, as TEXT.
            db.execSQL("CREATE TABLE " + SPEED_DIAL_TABLE + " ( "
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + SPEED_CONTACT_NAME + " TEXT, "
                    + SPEED_CONTACT_NUMBER + " TEXT, "
                    + SPEED_KEY + " TEXT, "
                    + SPEED_CONTACT_ASSC + " TEXT, "
                    + SPEED_CONTACT_PHOTO + " TEXT  )");

            // Must keep the same definition as the CREATE in onUpgrade, or upgraded and fresh
            // installs would end up with different block tables.
            db.execSQL("CREATE TABLE " + BLOCK_NUM_TABLE + " ( "
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                    + BLOCK_CONTACT_NAME + " TEXT, "
                    + BLOCK_CONTACT_NUMBER + " TEXT, "
                    + BLOCK_CONTACT_ASSC + " TEXT, "
                    + BLOCK_CONTACT_PHOTO + " TEXT  )");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
            // Every upgrade, whatever the old version, runs only this CREATE for the block table,
            // which an install that already has it keeps as it is.
            // All other tables keep their existing rows and columns unchanged.
            if (newVersion > oldVersion) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + BLOCK_NUM_TABLE + " ( "
                        + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + BLOCK_CONTACT_NAME + " TEXT, "
                        + BLOCK_CONTACT_NUMBER + " TEXT, "
                        + BLOCK_CONTACT_ASSC + " TEXT, "
                        + BLOCK_CONTACT_PHOTO + " TEXT  )");
            }
        }

    }

    /**
     * Returns the helper's writable database, which is the same object while the helper stays
     * open, and sets the flag read by IsDbOpened.
     */
    public SQLiteDatabase open() throws SQLException {
        mDb = mDbHelper.getWritableDatabase();
        isDbOpen = true;
        return mDb;
    }

    /**
     * After this, mDb still points at the closed database, so open() has to run before any other
     * helper here is used again.
     */
    public void close() {
        if (mDbHelper!= null) {
            mDbHelper.close();
        }
        isDbOpen = false;
    }

    /**
     * Reports only the flag kept by open() and close(), not whether the underlying database is
     * actually open.
     */
    public boolean IsDbOpened() {
        return isDbOpen;
    }

    /**
     * whereArg is the value bound to the single "?" of whereClause. When whereArg is null, the
     * clause must have no placeholder. When whereClause is null, every row is updated. Any
     * exception is discarded without being logged.
     */
    public void updateTable(String Table, String whereClause, ContentValues Values, String whereArg) {

        // The count of updated rows that update returns is dropped, so callers cannot tell whether
        // any row matched.
        try {
            if (whereArg != null) {
                mDb.update(Table, Values, whereClause, new String[]{whereArg});

            } else {
                mDb.update(Table, Values, whereClause, null);
            }
        }catch (Exception e) {
        }
    }


    /**
     * Count is passed as the LIMIT clause, e.g. "20" yields at most twenty rows in orderby order;
     * a null orderby or Count leaves that clause out.
     */
    public Cursor fetchAllSortwithCount(String table, String selection, String args, String orderby, String Count) {
        Cursor getdetails = null;
        try {
            // Neither branch binds args, so selection must carry its values inline and contain no
            // "?" placeholder.
            if (args == null) {
                getdetails = mDb.query(table, null, selection, null, null, null,
                        orderby, Count);
            } else {
                getdetails = mDb.query(table, null, selection, null, null, null,
                        orderby, Count);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getdetails;
    }

    /**
     * compareID is bound to the single "?" in selectID, e.g. selectID "_id=?" with compareID "7"
     * returns row 7 with all columns; with compareID null, selectID must have no placeholder, and
     * null selectID returns every row.
     */
    public Cursor fetchall(String tblName, String selectID, String compareID) {
        Cursor getdetails = null;
        try {

            if (compareID != null) {
                getdetails = mDb.query(tblName, null, selectID, new String[]{compareID}, null, null,
                        null);
            }else {
                getdetails = mDb.query(tblName, null, selectID, null, null, null,
                    null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getdetails;
    }

    /**
     * Runs a complete SQL statement; strgetID, when not null, is bound to its one "?" placeholder,
     * otherwise the statement must have none.
     */
    public Cursor fetchNULLByRaw(String sqlrawselect, String strgetID) {
        Cursor results = null;
        try {
            if (strgetID == null) {
                results = mDb.rawQuery(sqlrawselect, null);
            } else {
                results = mDb.rawQuery(sqlrawselect,new String[]{strgetID});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Groups rows on log_date, so the table passed must have that column; any other table makes
     * the query throw, which is caught and yields null.
     */
    public Cursor fetchAllBySortWithOrder(String tablename, String select, String compareID, String orderBy) {
        Cursor getdetails = null;

        try {
            if (select != null) {
                if (compareID != null) {
                    // Rows that share a log_date value collapse into one result row, e.g. three
                    // calls with the same stored date string return a single row for that date.
                    getdetails = mDb.query(tablename, null, select, new String[]{compareID}, "log_date", null, orderBy);
                } else {
                    getdetails = mDb.query(tablename, null, select, null, "log_date", null, orderBy);
                }
            } else if (select == null) {
                // With no selection every row of the table is grouped, and compareID is ignored.
                getdetails = mDb.query(tablename, null, null, null, "log_date", null, orderBy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getdetails;
    }

    /**
     * Same selection rules as fetchAllBySortWithOrder, but without grouping, so it works on any
     * table; a null orderBy leaves the row order to SQLite.
     */
    public Cursor fetchAllBySort(String tablename, String select, String compareID, String orderBy) {
        Cursor getdetails = null;

        try {
            if (select != null) {
                if (compareID != null) {
                    getdetails = mDb.query(tablename, null, select, new String[]{compareID}, null, null, orderBy);
                } else {
                    getdetails = mDb.query(tablename, null, select, null, null, null, orderBy);
                }
            } else if (select == null) {
                getdetails = mDb.query(tablename, null, null, null, null, null, orderBy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getdetails;
    }


    /**
     * compareID supplies one value per "?" in strSelectID, in order; the count of deleted rows is
     * not returned.
     */
    public void deletefromTable(String tablename, String strSelectID,
                                String[] compareID) {
        try {
            if ((compareID != null) && (strSelectID != null)) {
                mDb.delete(tablename, strSelectID,
                        compareID);
            } else if ((strSelectID != null) && compareID == null) {
                mDb.delete(tablename, strSelectID, null);
            } else if (strSelectID == null) {
                mDb.delete(tablename, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs a raw SQL statement with no bound arguments, so any values must already be in the
     * string.
     */
    public Cursor selectDISContact(String sqlrawselect) {
        Cursor getdetails = null;
        try {
            getdetails = mDb.rawQuery(sqlrawselect, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getdetails;

    }

    /**
     * Despite the method's name, no DISTINCT keyword is applied to the query; selection is passed
     * as the WHERE clause.
     */
    public Cursor fetchDistAll(String tablename,  String selection, String orderby) {
        Cursor getdetails = null;

        try {
            getdetails = mDb.query(tablename, null, selection, null, null, null, orderby);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getdetails;
    }

    /**
     * SQLiteDatabase.insert reports most failures by returning -1 rather than throwing, and that
     * row id is dropped here, so callers cannot see whether the row was stored.
     */
    public void insert(String tablename, ContentValues values) {

        try {
            mDb.insert(tablename, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All rows go in one transaction, which is much faster than separate inserts; an empty list
     * commits an empty transaction and adds nothing.
     */
    public void blukInsert(ArrayList<CallerContactData> DataList) {
        mDb.beginTransaction();
        try {
            // One ContentValues object is reused for every row; each pass puts the same eleven
            // keys, so no value from an earlier contact carries over.
            ContentValues values = new ContentValues();
            for (CallerContactData contactData : DataList) {
                // Only these eleven columns are filled, so company, notes and birthday stay NULL
                // in every inserted row.
                values.put(CONTACT_NAME, contactData.getContact_name());
                values.put(CONTACT_NUMBER, contactData.getContact_number());
                values.put(CONTACT_TYPE, contactData.getContact_type());
                values.put(CONTACT_LOC, contactData.getContact_loc());
                values.put(CONTACT_GROUP, contactData.getContact_group());
                // The favourite flag and, below, the archive flag go into INTEGER columns, so
                // filters on them should compare with numbers.
                values.put(CONTACT_FAV, contactData.isContact_fav());
                values.put(CONTACT_EMAIL, contactData.getContact_email());
                values.put(CONTACT_ADDRS, contactData.getContact_addr());
                values.put(CONTACT_ARCH, contactData.isContact_archived());
                values.put(CONTACT_ASSC, contactData.getContact_association());
                values.put(CONTACT_PHOTO, contactData.getContact_photouri());
                // A row that fails here is usually skipped with -1 rather than thrown, so the
                // remaining rows are still inserted and committed.
                mDb.insert(CONTACT_TABLE, null, values);
            }
            // An exception thrown in the loop, for example from a null DataList, skips this line,
            // so endTransaction rolls back every row inserted so far and the exception reaches the
            // caller.
            mDb.setTransactionSuccessful();
        } finally {
            // Runs on every path and must pair with beginTransaction, or the database would stay
            // locked inside an open transaction.
            mDb.endTransaction();
        }
    }

}

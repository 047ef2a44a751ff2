/*
 * Adds a number to the blocked-numbers table unless a matching entry already exists, opening and
 * closing its own database connection.
 */
package quadavel.quick.dialer.speed.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import quadavel.quick.dialer.speed.database.DBProvider;

public class BlockNumberHelper {

    /**
     * Returns 0 for a null number, -1 when a match is already stored and 1 after inserting; name,
     * photo and association are stored as given.
     */
    public static int addtoDatabase(Context context, String number,
                                 String number_photo_uri,
                                 String number_name,
                                 String number_association) {


        if (number == null) {
            return 0;
        }
        DBProvider provider = new DBProvider(context);
        if (provider != null && provider.IsDbOpened() == false) {
            provider.open();
        }
        ContentValues cv = new ContentValues();
        cv.put("bcontact_name", number_name);
        cv.put("bcontact_photo", number_photo_uri);
        cv.put("bcontact_association", number_association);
        int val = 1;
        Cursor cursor = null;
        String strippedNumber = null;
        // Numbers longer than four characters lose either a leading "+" plus the next two
        // characters, or a leading "0". The LIKE pattern then matches any stored number ending in
        // the rest. Example: "+15551234" becomes "551234".
        if (number != null && number.startsWith("+") && number.length() > 4) {
            strippedNumber = number.substring(3);
        } else if (number != null && number.startsWith("0") && number.length() > 4) {
            strippedNumber = number.substring(1);
        } else {
            strippedNumber = number;
        }
        // quotes are doubled so the number cannot break out of the SQL literal
        String safeNumber = number.replace("'", "''");
        if (strippedNumber != null && !strippedNumber.isEmpty()) {
            String safeStrippedNumber = strippedNumber.replace("'", "''");
            cursor = provider.fetchall("blocktb",
                    "(bcontact_number LIKE '%" + safeStrippedNumber + "' OR "
                            + "bcontact_number = '" + safeNumber + "' )"
                    , null);
        } else {
            // Reached only for an empty number, since every longer input leaves a non-empty
            // stripped value; here the number is passed as a separate argument.
            cursor = provider.fetchall("blocktb", "bcontact_number = ?", number);
        }

        cv.put("bcontact_number", number);

        // Any row from the lookup counts as a duplicate, so nothing is inserted.
        if (cursor != null && cursor.moveToFirst()) {
            val = -1;
        } else {
            provider.insert("blocktb", cv);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cv.clear();
        if (provider != null && provider.IsDbOpened()) {
            provider.close();
        }

        return val;
    }
}

/*
 * Phone-number helpers that start a call, check a number's shape, and look a number up in the
 * blocked-numbers table. The lookup uses the same suffix matching that BlockNumberHelper uses when
 * adding.
 */
package quadavel.quick.dialer.speed.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import quadavel.quick.dialer.speed.database.DBProvider;

public class CallHelper {

    public static void makeCallToNumber(String number, Context context) {
        // A raw '#' in a tel: URI would be parsed as the start of a fragment and cut the number
        // short, so it is percent-encoded first.
        if (number != null && number.contains("#")) {
            number = numberToUri(number);
        }
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + number));
        // Needed because the context may not be an Activity; ACTION_CALL also requires the call
        // permission at run time.
        call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(call);
    }

    /**
     * Copies the string char by char and encodes only '#'; every other character stays as it is.
     */
    public static String numberToUri(String string) {
        char[] array = string.toCharArray();
        String number = "";
        for (char item : array) {
            if (item == '#') {
                number += Uri.encode("#");
            } else {
                number += item;
            }
        }
        return number;
    }

    /**
     * Accepts 6 to 13 characters with no ASCII letter; spaces, '+', '-' and brackets all pass, so
     * "+1 (555)" is valid.
     */
    public static boolean isValidPhoneNumber(String number) {
        if (number == null || (number != null && number.length() < 6
                || (number != null && number.length() > 13))) {
            return false;
        }

        if (!number.matches(".*[a-zA-Z].*")) {
            return true;
        }

        return false;
    }

    public static boolean checkBlockedNumber(String number, Context context) {
        Cursor bcursor = null;
        boolean res = false;
        DBProvider blockProvider = new DBProvider(context);
        if (blockProvider != null && !blockProvider.IsDbOpened()) {
            blockProvider.open();
        }
        String strippedNumber = null;
        if (number != null && number.startsWith("+")) {
            // Math.min keeps short inputs from throwing: "+1" becomes empty and falls through to
            // the exact-match query.
            strippedNumber = number.substring(Math.min(3, number.length()));
        } else if (number != null && number.startsWith("0")) {
            strippedNumber = number.substring(1);
        } else {
            strippedNumber = number;
        }
        // quotes are doubled so the number cannot break out of the SQL literal
        String safeNumber = number != null ? number.replace("'", "''") : null;
        if (strippedNumber != null && !strippedNumber.isEmpty()) {
            String safeStrippedNumber = strippedNumber.replace("'", "''");
            bcursor = blockProvider.fetchAllBySort("blocktb",
                    "(bcontact_number LIKE '%" + safeStrippedNumber + "' OR "
                            + "bcontact_number = '" + safeNumber + "' )"
                    , null, null);
        } else {
            bcursor = blockProvider.fetchAllBySort("blocktb",
                    "bcontact_number = '" + safeNumber + "'",
                    null, null);
        }
        // Any matching row means blocked; the cursor is closed on both paths.
        if (bcursor != null) {
            if (bcursor.getCount() > 0) {
                res = true;
                bcursor.close();
            } else {
                bcursor.close();
            }
        }
        if (blockProvider != null && blockProvider.IsDbOpened()) {
            blockProvider.close();
        }
        return res;
    }
}

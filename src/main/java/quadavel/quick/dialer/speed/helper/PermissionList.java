/*
 * Permission sets for call blocking; the _26 variant adds ANSWER_PHONE_CALLS, a permission that
 * exists only from API 26.
 */
package quadavel.quick.dialer.speed.helper;

import android.Manifest;

public class PermissionList {
    public static String[] sPermissionCallBlock = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    public static String[] sPermissionCallBlock_26 = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ANSWER_PHONE_CALLS
    };
}

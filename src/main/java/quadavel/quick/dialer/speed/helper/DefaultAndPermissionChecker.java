/*
 * Answers two checks: whether this package is the system default dialer and whether every
 * permission in PremissionReqActivity.mReqPermissions is granted. Below API 23 both checks report
 * true without asking the system.
 */
package quadavel.quick.dialer.speed.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;

import quadavel.quick.dialer.speed.activities.PremissionReqActivity;

public class DefaultAndPermissionChecker {

    /**
     * Compares the default dialer package with this app's hard-coded package name; a missing
     * TelecomManager or a null default package counts as not default.
     */
    public static boolean isDefaultApp(Context ctx){
        boolean isDefault = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) ctx.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                String packageName = telecomManager.getDefaultDialerPackage();
                if (packageName == null || !packageName.equals("quadavel.quick.dialer.speed")) {
                    isDefault = false;
                }
            }else{
                isDefault = false;
            }
        }

        return isDefault;

    }

    /**
     * Stops at the first permission not granted; an empty permission array leaves the result true.
     */
    public static boolean areAllPermissionsGranted(Context ctx){
        boolean areAllPermission  = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for(int i = 0; i < PremissionReqActivity.mReqPermissions.length; i++){
                int response = ContextCompat.checkSelfPermission(ctx,
                        PremissionReqActivity.mReqPermissions[i]);
                if(response != PackageManager.PERMISSION_GRANTED){
                    areAllPermission = false;
                    break;
                }else{
                    areAllPermission = true;
                }
            }

        }else{
            areAllPermission = true;
        }

        return  areAllPermission;
    }

}

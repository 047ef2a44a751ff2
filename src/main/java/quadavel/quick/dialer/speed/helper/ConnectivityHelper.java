/*
 * Reports whether the device has network access, choosing the query by API level and treating any
 * exception as no connection.
 */
package quadavel.quick.dialer.speed.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class ConnectivityHelper {

    public static boolean haveNetworkConnection(Context context) {
        boolean haveConnectedNetwork = false;

        // Returns true if any network is connected
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below Android M, scans every network and stops at the first one that reports
                // connected.
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                for (NetworkInfo ni : netInfo) {
                    if (ni.isConnected()) {
                        haveConnectedNetwork = true;
                        break;
                    }
                }
                return haveConnectedNetwork;
            } else {
                // From M on, any active network counts, without checking its capabilities or
                // whether it can reach the internet.
                Network activeNetwork = cm.getActiveNetwork();
                return activeNetwork != null;
            }
        } catch (Exception e) {
            return false;
        }
    }

}

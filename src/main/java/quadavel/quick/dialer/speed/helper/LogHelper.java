/*
 * Holds the shared log tag and a debug switch that is set to false.
 */
package quadavel.quick.dialer.speed.helper;

public class LogHelper {
    public static final String LOG_TAG = "QuickDialer";

    public static final boolean DEBUG = false;

}

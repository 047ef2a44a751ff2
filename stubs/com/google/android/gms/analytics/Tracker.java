// Stand-in for Google Analytics (play-services-analytics, not served here): hits are not sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Logs each hit at debug level and keeps nothing.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    public void send(Map<String, String> params) {
        Log.d(TAG, String.valueOf(params));
    }
}

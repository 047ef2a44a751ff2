/*
 * Receives phone-state broadcasts and ends a ringing call when blocking is switched on in
 * preferences and CallHelper reports the incoming number as blocked. It remembers the last state
 * it saw to filter repeated broadcasts. A repeat is still processed on Android P and later when it
 * carries a number. Ending the call uses TelecomManager on P and later, and a reflective
 * ITelephony call below P. Any failure to end the call is silently ignored.
 */
package quadavel.quick.dialer.speed.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import quadavel.quick.dialer.speed.helper.CallHelper;
import quadavel.quick.dialer.speed.helper.DefaultAndPermissionChecker;
import quadavel.quick.dialer.speed.preference.SharedPref;

import java.lang.reflect.Method;

public class IncomingCall extends BroadcastReceiver {


    public IncomingCall() {
    }

    /**
     * Static, so it is shared by every receiver instance and lasts as long as the process.
     */
    private static String mLastState;


    @Override
    public void onReceive(Context context, Intent intent) {

        // Returns only when the app is neither the default app nor holds all permissions; either
        // one alone lets processing go on.
        if (!DefaultAndPermissionChecker.isDefaultApp(context) && !DefaultAndPermissionChecker.areAllPermissionsGranted(context)) {
            return;
        }

        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        String state = extras.getString(TelephonyManager.EXTRA_STATE);
        if (state == null) {
            return;
        }

        String notifyIncomingNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // On P and later, RINGING can arrive once without and once with the number; e.g. state
        // goes IDLE then RINGING with no number, passes, then RINGING again with a number gets
        // past this check.
        if (state.equals(mLastState) && notifyIncomingNumber == null) {
            return;
        }

        // Below P any repeat of the same state is dropped, so only the first RINGING broadcast is
        // checked there.
        if (state.equals(mLastState) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        // Reads BLOCK_PREF_ENABLED directly from the default preferences, the same store
        // SharedPref uses, defaulting to off.
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SharedPref.BLOCK_PREF_ENABLED, false) && CallHelper.checkBlockedNumber(notifyIncomingNumber, context)) {
                calldisconnect(context);

        }

        // Updated for every state that gets this far, whether or not a call was ended.
        mLastState=state;

    }

    private void calldisconnect(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (tm != null) {
                    // TelecomManager.endCall needs ANSWER_PHONE_CALLS; without it the method
                    // returns and the call keeps ringing.
                    if (!(ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED)) {
                        return;
                    }
                    tm.endCall();
                }
            } catch (Exception e) {

            }
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Hidden API: end the call through the internal ITelephony interface
                Class c = Class.forName(tm.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                ITelephony telephonyService = (ITelephony) m.invoke(tm);
                telephonyService.endCall();
            } catch (Exception e) {

            }
        }
    }

}

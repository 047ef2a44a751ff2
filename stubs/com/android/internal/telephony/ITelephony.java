// Compile stand-in for the platform's hidden com.android.internal.telephony.ITelephony, whose endCall()
// android-all 35 lacks (it went away after Android 8). On a device, and under Robolectric, the
// framework's own class is loaded instead.
package com.android.internal.telephony;

public interface ITelephony {

    boolean endCall();
}

// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): ad services are not rebuilt; no ad is ever served.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /**
     * Posts a no-fill failure on the main thread to the listener the holder has by then, so a
     * listener set just after loadAd still hears it.
     */
    static void postNoFill(final ListenerHolder holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = holder.getAdListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    interface ListenerHolder {
        AdListener getAdListener();
    }
}

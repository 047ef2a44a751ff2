// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt here; no ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Every load ends in onError with {@link AdError#NO_FILL}, posted on the main thread, so the
 * caller's no-ad path runs.
 */
public abstract class NativeAdBase implements Ad {

    private NativeAdListener mAdListener;

    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }
}

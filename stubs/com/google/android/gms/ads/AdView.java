// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): ad services are not rebuilt; no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty frame. loadAd reports no fill to the listener.
 */
public class AdView extends FrameLayout implements AdRequest.ListenerHolder {

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    @Override
    public AdListener getAdListener() {
        return mAdListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.postNoFill(this);
    }
}

// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt here; no ad is ever served.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}

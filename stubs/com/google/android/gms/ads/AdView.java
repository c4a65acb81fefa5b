// Stand-in for the ad SDK's banner view: the ad SDK is not served here and the ad network is not
// rebuilt. It is a plain View that layouts can hold; loading an ad shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never checks that an ad size or unit ID is set, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }
}

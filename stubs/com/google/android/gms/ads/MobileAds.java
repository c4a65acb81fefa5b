// Stand-in for the ad SDK's start-up call: the ad SDK is not served here and the ad network is not
// rebuilt. Initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}

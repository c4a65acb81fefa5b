// Stand-in for the ad SDK's ad request: the ad SDK is not served here and the ad network is not
// rebuilt. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the Mobile Ads SDK's AdListener: told whether a banner loaded.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

// Stand-in for the Mobile Ads SDK's OnInitializationCompleteListener: told when MobileAds is initialized.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}

// Stand-in for the Mobile Ads SDK's AdMob adapter: only its class is used, as the key of the
// network extras (such as max_ad_content_rating) that an AdRequest carries to it.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}

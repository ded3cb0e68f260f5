// Stand-in for the Mobile Ads SDK's banner AdView: a light grey placeholder reading "Ad", as tall
// as its AdSize, whose loads succeed unless a test has asked for failures; it keeps the request it
// last loaded for tests to read.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static int failingLoads;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener();
    private boolean destroyed;
    private AdRequest loadedRequest;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        setTextColor(Color.rgb(0x21, 0x21, 0x21));
    }

    public static synchronized void failNextLoadsForTesting(int count) {
        failingLoads = count;
    }

    private static synchronized boolean takeFailingLoad() {
        if (failingLoads <= 0) return false;
        failingLoads--;
        return true;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdRequest getLoadedRequestForTesting() {
        return loadedRequest;
    }

    /**
     * Makes no request: the outcome is posted to the main looper and fails only while
     * failNextLoadsForTesting has loads left, whereas the SDK fetches an ad over the network.
     */
    public void loadAd(AdRequest request) {
        loadedRequest = request;
        boolean fail = takeFailingLoad();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (fail) adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            else adListener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize != null) {
            int height = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

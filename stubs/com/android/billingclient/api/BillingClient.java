// Stand-in for Google Play Billing's BillingClient: connects at once and answers unpaid (empty
// catalogue, no purchases, every purchase flow cancelled) unless a test has set otherwise: a
// purchase set with setFlowPurchaseForTesting is bought by the next flow for its item.
// A purchase counts under the type of its catalogue entry, or as in-app without one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final List<SkuDetails> catalog = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static int skuDetailsResponseCode = BillingResponseCode.OK;
    private static int acknowledgeCount;
    private static Purchase flowPurchase;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports OK synchronously inside the call, while the real client connects to the Play
        // service asynchronously; this stub never reports a disconnect.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought;
        synchronized (BillingClient.class) {
            // Unlike the real client, which shows the Play purchase screen, this completes at
            // once: the preset purchase is bought only when it lists the flow's SKU and is then
            // used up; otherwise the listener gets USER_CANCELED.
            bought = flowPurchase != null && flowPurchase.getSkus().contains(params.skuDetails.getSku()) ? flowPurchase : null;
            if (bought != null) {
                purchases.add(bought);
                flowPurchase = null;
            }
        }
        if (bought != null) {
            List<Purchase> list = new ArrayList<>();
            list.add(bought);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list);
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    static synchronized int getSkuDetailsResponseCode() {
        return skuDetailsResponseCode;
    }

    static synchronized List<SkuDetails> findSkuDetails(SkuDetailsParams params) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : catalog) {
            if (d.getType().equals(params.getSkuType()) && params.getSkusList().contains(d.getSku())) found.add(d);
        }
        return found;
    }

    static synchronized List<Purchase> findPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : purchases) {
            String type = SkuType.INAPP;
            for (SkuDetails d : catalog) {
                if (p.getSkus().contains(d.getSku())) type = d.getType();
            }
            if (type.equals(skuType)) found.add(p);
        }
        return found;
    }

    static synchronized int acknowledge(String purchaseToken) {
        acknowledgeCount++;
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                purchases.set(i, purchases.get(i).acknowledgedCopy());
                return BillingResponseCode.OK;
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    public static synchronized void setCatalogForTesting(List<SkuDetails> skuDetails) {
        catalog.clear();
        catalog.addAll(skuDetails);
    }

    public static synchronized void setPurchasesForTesting(List<Purchase> owned) {
        purchases.clear();
        purchases.addAll(owned);
    }

    public static synchronized void setSkuDetailsResponseCodeForTesting(int responseCode) {
        skuDetailsResponseCode = responseCode;
    }

    public static synchronized int getAcknowledgeCountForTesting() {
        return acknowledgeCount;
    }

    public static synchronized void resetForTesting() {
        catalog.clear();
        purchases.clear();
        skuDetailsResponseCode = BillingResponseCode.OK;
        acknowledgeCount = 0;
        flowPurchase = null;
    }

    public static synchronized void setFlowPurchaseForTesting(Purchase purchase) {
        flowPurchase = purchase;
    }
}

// Stand-in for Google Play Billing's Purchase, read from its JSON form: "productIds" (or
// "productId"), "purchaseToken", "acknowledged", and "purchaseState" holding a PurchaseState value
// (1 purchased, 2 pending; anything else or missing is unspecified).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String json;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.parsed = new JSONObject(json);
    }

    public List<String> getSkus() {
        List<String> skus = new ArrayList<>();
        JSONArray ids = parsed.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) skus.add(ids.optString(i));
        } else if (parsed.has("productId")) {
            skus.add(parsed.optString("productId"));
        }
        return skus;
    }

    /**
     * The library instead reads JSON value 4 as pending and any other value, or none, as
     * purchased, never unspecified.
     */
    public int getPurchaseState() {
        int state = parsed.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        return state == PurchaseState.PURCHASED || state == PurchaseState.PENDING ? state : PurchaseState.UNSPECIFIED_STATE;
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return parsed.optBoolean("acknowledged", false);
    }

    Purchase acknowledgedCopy() {
        try {
            return new Purchase(new JSONObject(json).put("acknowledged", true).toString(), signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }
}

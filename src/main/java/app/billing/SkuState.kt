/*
 * Per-sku billing state: details may be absent, and purchased starts false.
 */
package app.billing

import com.android.billingclient.api.SkuDetails

data class SkuState(val sku: String, var details: SkuDetails?, var purchased: Boolean = false)

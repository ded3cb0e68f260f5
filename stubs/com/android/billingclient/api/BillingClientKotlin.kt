// Stand-in for Google Play Billing's Kotlin extensions: suspend queries answered from the
// catalogue and purchases BillingClient holds.
package com.android.billingclient.api

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult {
    val code = BillingClient.getSkuDetailsResponseCode()
    val found = if (code == BillingClient.BillingResponseCode.OK) BillingClient.findSkuDetails(params) else null
    return SkuDetailsResult(BillingResult(code), found)
}

/**
 * Always reports OK here, while the real query can return an error code.
 */
suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK), BillingClient.findPurchases(skuType))

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    BillingResult(BillingClient.acknowledge(params.purchaseToken))

/*
 * Tracks which donation products the user owns and turns that into an ad status for the caller.
 * When the billing permission is granted, construction connects the client, and a successful setup
 * runs loadSkuInfo. loadSkuInfo fetches product details and owned purchases on the IO dispatcher,
 * fills skuMap and reports the result through onPurchasesUpdated. New purchases arrive through the
 * client listener, are acknowledged in handlePurchase and are written into the same map by
 * updateSkuPurchaseStatus. skuMap is shared between coroutines and the synchronized getters, and
 * close cancels the pending reload and ends the connection.
 */
package app.billing

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.quadelix.mediafiles.R
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * Implements wrapper for billing API.
 */
class BillingManager(
		private val context: Context,
		private val lifecycleCoroutineScope: LifecycleCoroutineScope,
		private val onPurchasesUpdated: (AdStatus) -> Unit) : Closeable {
	/**
	 * Keyed by product id; an entry can come from product details, from a purchase, or both, so
	 * details or the purchased flag may be missing.
	 */
	private val skuMap = ConcurrentHashMap<String, SkuState>()
	private val billingClient: BillingClient = BillingClient.newBuilder(context)
			.setListener { billingResult, purchases ->
				if (DebugFlags.isDebug()) Logger.log("purchasesUpdateListener ${billingResult.responseCode}\n${purchases?.joinToString("\n")}")
				// Only OK results change state; cancelled or failed purchases leave skuMap
				// untouched and publish nothing.
				if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
					lifecycleCoroutineScope.launch {
						// Purchase successful, show thankyou feedback
						withContext(Dispatchers.IO) {
							// showThanks is true here, so a purchase acknowledged now from this
							// listener opens the thank-you dialog.
							updateSkuPurchaseStatus(purchases, true)
						}
						publishAdsState()
					}
				}
			}
			.enablePendingPurchases()
			.build()
	val adStatus: AdStatus
		/**
		 * A single purchased product, one-time or subscription, is enough to remove all ads.
		 */
		@Synchronized get() = if (hasAnyPurchase()) AdStatus.NO_ADS else AdStatus.ALL_ADS
	val donationTotal: Int
		@Synchronized
		get() {
			// Sums the digits of each purchased product id, e.g. donate_5 and donate_sub_2
			// purchased give 5 + 2 = 7.
			return skuMap.values
					.filter { it.purchased }
					.map { it.sku.replace(Regex("\\D+"), "").toInt() }
					.sum()
		}
	val skuList: List<SkuState>
		@Synchronized
		get() {
			// Sorted by price in micros ascending; entries without details have a null price,
			// which compareValues orders first.
			return skuMap.values.sortedWith(SkuPriceComparator())
		}

	/**
	 * Holds only the latest delayed reload, so repeated failures replace the reload instead of
	 * stacking them.
	 */
	private var retryJob: Job? = null

	init {
		// Without the permission the client never connects, so the published status comes from an
		// empty map, i.e. ALL_ADS.
		if (isBillingAvailable(context)) {
			billingClient.startConnection(BillingListener())
		} else {
			// Publish the ad status from the currently known purchases
			publishAdsState()
		}
	}

	private fun publishAdsState() {
		// The callback is deferred until the lifecycle is at least started.
		lifecycleCoroutineScope.launchWhenStarted {
			onPurchasesUpdated.invoke(adStatus)
		}
	}

	@Synchronized
	fun hasAnyPurchase(): Boolean {
		if (skuMap.isNotEmpty()) {
			skuMap.values.forEach {
				if (it.purchased) return true
			}
		}
		return false
	}

	fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails) {
		val flowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetails)
				.build()
		// The purchase outcome comes later through the client listener; this code only reports
		// whether the flow could be launched.
		val responseCode = billingClient.launchBillingFlow(activity, flowParams).responseCode
		if (DebugFlags.isDebug()) Logger.log("purchase $responseCode")
	}

	override fun close() {
		// Cancelling first stops a pending reload from querying a client whose connection has
		// ended.
		retryJob?.cancel()
		billingClient.endConnection()
	}

	private suspend fun handlePurchase(purchase: Purchase, showThanks: Boolean): Boolean {
		if (DebugFlags.isDebug()) Logger.log("handlePurchase ${purchase.skus}, ${purchase.purchaseState} == ${Purchase.PurchaseState.PURCHASED}, isAcknowledged ${purchase.isAcknowledged}")
		// Pending purchases count as not purchased, which also clears the flag on an existing
		// entry.
		if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return false
		// Already acknowledged purchases return true without a dialog, so reloading owned
		// purchases never thanks twice.
		if (purchase.isAcknowledged) return true
		// Acknowledge the purchase
		val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.purchaseToken)
				.build()
		val billingResult = billingClient.acknowledgePurchase(acknowledgeParams)
		if (DebugFlags.isDebug()) Logger.log("handlePurchase acknowledgePurchase ${billingResult.responseCode}")
		// A failed acknowledge returns false, so the product stays unpurchased until a later query
		// acknowledges it.
		val acknowledged = billingResult.responseCode == BillingClient.BillingResponseCode.OK
		if (acknowledged && showThanks) {
			lifecycleCoroutineScope.launchWhenStarted {
				val builder: AlertDialog.Builder = AlertDialog.Builder(context)
				builder.setIcon(R.drawable.ic_charity)
				builder.setMessage(R.string.donate_success_thanks_msg_text)
				builder.setPositiveButton(android.R.string.ok, null)
				builder.create()
				builder.show()
			}
		}
		return acknowledged
	}

	private suspend fun loadSkuInfo() {
		var skuInfoLoaded = false
		withContext(Dispatchers.IO) {
			// The infix and does not short-circuit, so both detail queries always run; the result
			// is true only if both succeed.
			skuInfoLoaded = querySkuDetails(false)
			skuInfoLoaded = querySkuDetails(true) and skuInfoLoaded
			// Purchases are loaded after details, and their outcome does not affect the retry
			// decision.
			queryPurchases(false)
			queryPurchases(true)
		}
		//notify UI
		publishAdsState()
		// Retries every 10 seconds until both detail queries succeed; each retry also reloads
		// purchases and publishes again.
		if (!skuInfoLoaded) {
			retryJob?.cancel()
			retryJob = lifecycleCoroutineScope.launch {
				delay(10_000L)
				loadSkuInfo()
			}
		}
	}

	private suspend fun queryPurchases(subscriptions: Boolean) {
		val skuType = (if (subscriptions) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
		val result = billingClient.queryPurchasesAsync(skuType)
		val billingResult = result.billingResult
		val purchases = result.purchasesList
		if (DebugFlags.isDebug()) Logger.log("queryPurchases responseCode ${billingResult.responseCode}, size ${purchases.size}")
		// A failed query keeps the previously known purchase flags.
		if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
		if (DebugFlags.isDebug()) Logger.log("queryPurchases\n${purchases.joinToString("\n")}")
		updateSkuPurchaseStatus(purchases, false)
	}

	private suspend fun querySkuDetails(subscriptions: Boolean): Boolean {
		val skuList: List<String>
		if (subscriptions) {
			// The digits in these ids are what donationTotal adds up.
			skuList = listOf(1, 2, 3, 4).map { "donate_sub_$it" }
		} else {
			skuList = listOf(2, 3, 4, 5, 7, 10).map { "donate_$it" }
		}
		val skuDetailsParams = SkuDetailsParams.newBuilder()
				.setSkusList(skuList)
				.setType(if (subscriptions) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
				.build()
		val skuResult = billingClient.querySkuDetails(skuDetailsParams)
		val billingResult = skuResult.billingResult
		val skuDetailsList = skuResult.skuDetailsList
		if (DebugFlags.isDebug()) Logger.log("querySkuDetailsAsync responseCode ${billingResult.responseCode}, size ${skuResult.skuDetailsList?.size}")
		if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
			if (DebugFlags.isDebug()) Logger.log("querySkuDetailsAsync\n${skuDetailsList?.joinToString("\n")}")
			// Existing entries keep their purchased flag and only get fresh details; a null list
			// still counts as success.
			skuDetailsList?.forEach {
				val sku = it.sku
				var skuState = skuMap[sku]
				if (skuState != null) {
					skuState.details = it
				} else {
					skuState = SkuState(sku, it)
					skuMap[sku] = skuState
				}
			}
			return true // query successful
		}
		return false
	}

	private suspend fun updateSkuPurchaseStatus(purchases: List<Purchase>?, showThanks: Boolean) {
		if (purchases == null) return
		for (purchase in purchases) {
			val purchased = handlePurchase(purchase, showThanks)
			// One purchase may cover several product ids, and each gets the same flag.
			for (sku in purchase.skus) {
				var skuState = skuMap[sku]
				if (skuState != null) {
					skuState.purchased = purchased
				} else {
					skuState = SkuState(sku, null, purchased)
					skuMap[sku] = skuState
				}
			}
		}
	}

	private inner class BillingListener : BillingClientStateListener {
		override fun onBillingSetupFinished(billingResult: BillingResult) {
			if (DebugFlags.isDebug()) Logger.log("onBillingSetupFinished ${billingResult.responseCode}")
			if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
				// The billing client is ready. You can query purchases here.
				lifecycleCoroutineScope.launch { loadSkuInfo() }
			} else {
				// Publish the ad status from the currently known purchases
				publishAdsState()
			}
		}

		override fun onBillingServiceDisconnected() {
			if (DebugFlags.isDebug()) Logger.log("onBillingServiceDisconnected")
			// Retry the connection after a short delay.
			lifecycleCoroutineScope.launch {
				// Reconnects after 2 seconds with this same listener, with no limit on attempts.
				delay(2000L)
				billingClient.startConnection(this@BillingListener)
			}
		}
	}

	private class SkuPriceComparator : Comparator<SkuState> {
		override fun compare(o1: SkuState, o2: SkuState): Int {
			val o1priceMicros = o1.details?.priceAmountMicros
			return compareValues(o1priceMicros, o2.details?.priceAmountMicros)
		}

	}

	companion object BillingUtils {

		/**
		 * Whether this permission is granted decides if the constructor connects at all.
		 */
		fun isBillingAvailable(context: Context) = ContextCompat.checkSelfPermission(
				context,
				"com.android.vending.BILLING"
		) == PackageManager.PERMISSION_GRANTED

	}
}

/*
 * Checks the main screen's ad flow under Robolectric, using test hooks on the billing and ad
 * classes to set purchases and to force load failures. Each test first resets billing, the failure
 * count and AdUtil's initialized flag, so no test sees another's state. It then starts
 * MainActivity with billing granted and storage set up. The tests cover where the banner is placed
 * and what its request carries, the fallback to a smaller banner and then hiding it, ads staying
 * off for an owned purchase, and an interstitial shown once before the first file opens.
 */
package com.quadelix.mediafiles

import android.content.Intent
import android.view.View
import app.billing.AdStatus
import app.mediainfo.AdUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.quadelix.mediafiles.ui.playlist.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Before
    fun reset() {
        BillingClient.resetForTesting()
        AdView.failNextLoadsForTesting(0)
        // The flag is private, so it is reset by reflection on the AdUtil object; otherwise a test
        // could find ads already initialized.
        AdUtil::class.java.getDeclaredField("mobileAdsInitialized").apply { isAccessible = true }.setBoolean(AdUtil, false)
    }

    @After
    fun resetBilling() = BillingClient.resetForTesting()

    /** Billing connected, with no purchases unless a test sets some. */
    private fun start(): MainActivity {
        Host.grant("com.android.vending.BILLING")
        return Host.main()
    }

    private fun banner(a: MainActivity): AdView? = a.findViewById(R.id.adView)
    /**
     * Checks the wrapper rather than the AdView, since a failed banner stays in place while
     * hidden.
     */
    private fun shown(a: MainActivity) = a.binding.adViewWrapper.visibility == View.VISIBLE

    @Test
    fun adsStartAfterConsentWithBannerShown() {
        Host.storage()
        val a = start()
        Screens.idleUntil { shown(a) }
        assertTrue(AdUtil.isMobileAdsInitialized())
        assertEquals(a.binding.adViewWrapper, banner(a)!!.parent)
        assertEquals("G", banner(a)!!.loadedRequestForTesting.getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("max_ad_content_rating"))
    }

    @Test
    fun failedLargeBannerIsRetriedSmallerThenHidden() {
        Host.storage()
        val a = start()
        Screens.idleUntil { shown(a) }
        val large = banner(a)!!
        // The random draw's other outcome; the stand-in lets the size be set again.
        large.adSize = AdSize.LARGE_BANNER
        AdView.failNextLoadsForTesting(1)
        large.loadAd(AdRequest.Builder().build())
        // Waits for a different AdView instance, which shows the failed large banner is replaced
        // rather than reloaded.
        Screens.idleUntil { banner(a) !== large && shown(a) }
        val smaller = banner(a)!!
        assertTrue(smaller.adSize.height < AdSize.LARGE_BANNER.height)

        AdView.failNextLoadsForTesting(1)
        smaller.loadAd(AdRequest.Builder().build())
        // The second failure leaves no further fallback: the wrapper is hidden, but the same
        // smaller AdView stays in it.
        Screens.idleUntil { !shown(a) }
        assertEquals(smaller, banner(a))
    }

    @Test
    fun ownedPurchaseKeepsAdsOff() {
        Host.storage()
        BillingClient.setCatalogForTesting(listOf(SkuDetails("""{"productId":"donate_2","type":"inapp","price":"$2","price_amount_micros":2000000}""")))
        BillingClient.setPurchasesForTesting(listOf(Purchase("""{"productId":"donate_2","purchaseToken":"t","purchaseState":1,"acknowledged":true}""", "")))
        val a = start()
        // Waiting for the catalog and then a little longer gives the app time to act on the owned
        // purchase before the checks.
        Screens.idleUntil { a.skuList.isNotEmpty() }
        Screens.idleFor(100)
        assertEquals(AdStatus.NO_ADS, a.adStatus)
        assertNull(banner(a))
        assertFalse(shown(a) || AdUtil.isMobileAdsInitialized())
        // The purchase is already acknowledged, so no acknowledge call is made.
        assertEquals(0, BillingClient.getAcknowledgeCountForTesting())
    }

    @Test
    fun interstitialIsShownBeforeFileOpensThenFilesOpenAtOnce() {
        val root = Host.storage().first()
        val clip = File(root, "clip.mp4").apply { writeText("x") }
        val a = start()
        Screens.row(a, root).performClick()
        val field = MainActivity::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }
        Screens.idleUntil { field.get(a) != null }
        val ad = field.get(a) as InterstitialAd
        val appCallback = ad.fullScreenContentCallback
        var openedBeforeAd: Intent? = null
        var shows = 0
        // Wraps the app's own callback, so the app's behavior is unchanged. Meanwhile the test
        // counts shows and peeks, without consuming anything, at any activity started before the
        // ad appears.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                shows++
                openedBeforeAd = shadowOf(Host.app).peekNextStartedActivity()
                appCallback.onAdShowedFullScreenContent()
            }
            override fun onAdDismissedFullScreenContent() = appCallback.onAdDismissedFullScreenContent()
        }

        Screens.row(a, clip).performClick()
        assertEquals(1, shows)
        assertNull(openedBeforeAd)
        // nextStartedActivity consumes the intent, so the later check sees only the second open.
        assertEquals(Intent.ACTION_VIEW, shadowOf(Host.app).nextStartedActivity.action)

        Screens.row(a, clip).performClick()
        // Still 1, because the ad appears only before the first file and later files open at once.
        assertEquals(1, shows)
        assertEquals(Intent.ACTION_VIEW, shadowOf(Host.app).nextStartedActivity.action)
    }
}

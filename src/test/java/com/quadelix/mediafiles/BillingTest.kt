/*
 * Checks donations and their effect on ads. A catalog of three items is set before MainActivity
 * starts, and the test hooks supply the purchase a billing flow returns and count acknowledge
 * calls. Without the billing grant, ads show and the Support item is hidden. Support opens
 * DonateDialog, whose items are ordered by price. A tap buys only the tapped item, and an
 * acknowledged purchase removes ads, thanks the user and raises the total. A failed details query
 * is retried after ten seconds.
 */
package com.quadelix.mediafiles

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.billing.AdStatus
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.quadelix.mediafiles.ui.playlist.MainActivity
import donate.DonateDialog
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * Runs before and after each test, so catalog, purchases and counters never leak between
     * tests.
     */
    @Before @After
    fun reset() = BillingClient.resetForTesting()

    private fun sku(id: String, type: String, price: Int) =
        SkuDetails("""{"productId":"$id","type":"$type","price":"$$price","price_amount_micros":${price * 1_000_000}}""")

    private fun start(): MainActivity {
        Host.storage()
        Host.grant("com.android.vending.BILLING")
        BillingClient.setCatalogForTesting(listOf(sku("donate_5", "inapp", 5), sku("donate_2", "inapp", 2), sku("donate_sub_1", "subs", 1)))
        return Host.main()
    }

    private val purchase5 get() = Purchase("""{"productId":"donate_5","purchaseToken":"t5","purchaseState":1}""", "")

    private fun supportItem(a: MainActivity) = a.binding.toolbarPlaylist.menu.findItem(R.id.support)
    private fun banner(a: MainActivity): View? = a.findViewById(R.id.adView)

    /** Opens Support from the options menu; returns the donate dialog's list. */
    private fun support(a: MainActivity): RecyclerView {
        assertTrue(supportItem(a).isVisible)
        a.binding.toolbarPlaylist.menu.performIdentifierAction(R.id.support, 0)
        Screens.idleFor(50)
        // Reaches the list through the fragment found by DonateDialog.TAG, so the dialog must
        // already be shown.
        return (a.supportFragmentManager.findFragmentByTag(DonateDialog.TAG) as DonateDialog).dialog!!.findViewById(R.id.recycler_view)
    }

    private fun texts(list: RecyclerView) = Screens.texts(list.rootView)

    @Test
    fun withoutBillingThereAreAdsAndNoSupportItem() {
        Host.storage()
        val a = Host.main()
        Screens.idleUntil { banner(a) != null }
        assertEquals(AdStatus.ALL_ADS, a.adStatus)
        assertFalse(supportItem(a).isVisible)
    }

    @Test
    fun supportListsItemsByPriceAndTapBuysOnlyThatItem() {
        val a = start()
        Screens.idleUntil { a.skuList.size == 3 }
        val list = support(a)
        // The texts are read from the dialog's root view, so the first entry comes from outside
        // the list. The items follow as $1, $2, $5, whatever the catalog order.
        assertEquals(listOf("Donate", "Donate $1 Monthly coffee (removes ads)", "Donate $2 Coffee (removes ads)", "Donate $5 Pizza (removes ads)"),
            texts(list))
        BillingClient.setFlowPurchaseForTesting(purchase5)
        // Child 1 is the $2 item, but the flow returns the $5 purchase. The dialog still closes,
        // while ads stay on and nothing is acknowledged.
        list.getChildAt(1).performClick()
        Screens.idleFor(50)
        assertNull(a.supportFragmentManager.findFragmentByTag(DonateDialog.TAG))
        assertEquals(AdStatus.ALL_ADS, a.adStatus)
        assertEquals(0, BillingClient.getAcknowledgeCountForTesting())
    }

    @Test
    fun tappedPurchaseIsAcknowledgedThankedAndRemovesAds() {
        val a = start()
        Screens.idleUntil { banner(a) != null && a.skuList.size == 3 }
        BillingClient.setFlowPurchaseForTesting(purchase5)
        // Child 2 is the $5 item, which matches purchase5.
        support(a).getChildAt(2).performClick()
        Screens.idleUntil { banner(a) == null }
        assertEquals(AdStatus.NO_ADS, a.adStatus)
        assertEquals(1, BillingClient.getAcknowledgeCountForTesting())
        assertEquals(a.getString(R.string.donate_success_thanks_msg_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        val texts = texts(support(a))
        assertTrue(texts.toString(), "Your donations so far: 5" in texts && "Donate $5 Pizza" in texts)
    }

    @Test
    fun failedDetailsQueryRetriesAfterTenSeconds() {
        BillingClient.setSkuDetailsResponseCodeForTesting(6)
        val a = start()
        Screens.idleUntil { banner(a) != null }
        BillingClient.setSkuDetailsResponseCodeForTesting(0)
        // Nine seconds is short of the delay, so the list stays empty. One more second reaches
        // ten, and the retry fills it.
        ShadowLooper.idleMainLooper(9, java.util.concurrent.TimeUnit.SECONDS)
        Screens.idleFor(50)
        assertTrue(a.skuList.isEmpty())
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        Screens.idleUntil { a.skuList.size == 3 }
    }
}

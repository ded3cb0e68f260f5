/*
 * Drives MainActivity under Robolectric to check the privacy dialog at first start and the toolbar
 * entries that open other apps. Every test goes through start(), and firstDialog() adds that the
 * latest dialog is showing and carries the R.string.privacy title. Menu entries run through
 * choose(), which selects the item, drains the main looper and returns the next intent the
 * activity started, or null when none started. An intent only resolves after Host.resolvable is
 * given it, so the tests switch between the no-browser, browser, market and web-store outcomes by
 * what they register.
 */
package com.quadelix.mediafiles

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.quadelix.mediafiles.ui.playlist.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {
    private val store = "https://play.google.com/store/apps/details?id=com.quadelix.mediafiles"

    /**
     * The value Host.storage() returns is discarded; only the fact that it runs before Host.main()
     * matters here.
     */
    private fun start(): MainActivity = Host.storage().let { Host.main() }

    private fun firstDialog(): AlertDialog {
        start()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(Host.app.getString(R.string.privacy), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        return dialog
    }

    private fun assertClosedForGood(dialog: AlertDialog) {
        assertFalse(dialog.isShowing)
        Host.main()
        // A second launch shows no new dialog, so the latest dialog is still the one already
        // answered.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    private fun MainActivity.choose(id: Int): Intent? {
        onOptionsItemSelected(findViewById<Toolbar>(R.id.toolbar_playlist).menu.findItem(id))
        // Selecting an item may post its work to the looper, so the looper is drained before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun acceptOnlyWhileTickedThenNeverAgain() {
        val dialog = firstDialog()
        val accept = dialog.findViewById<Button>(R.id.button_accept)!!
        val box = dialog.findViewById<CheckBox>(R.id.checkbox_accept)!!
        assertFalse(accept.isEnabled)
        box.performClick()
        assertTrue(accept.isEnabled)
        box.performClick()
        assertFalse(accept.isEnabled)
        box.performClick()
        accept.performClick()
        assertClosedForGood(dialog)
    }

    @Test
    fun declineClosesForGood() {
        val dialog = firstDialog()
        dialog.findViewById<Button>(R.id.button_decline)!!.performClick()
        assertClosedForGood(dialog)
    }

    @Test
    fun privacyMenuOpensPolicyOrToastsWithoutBrowser() {
        val activity = start()
        // Before any VIEW handler is registered, nothing starts and the no_browser toast appears
        // instead.
        assertNull(activity.choose(R.id.menu_privacy))
        assertEquals(Host.app.getString(R.string.no_browser), ShadowToast.getTextOfLatestToast())
        val policy = Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/policy.html"))
        Host.resolvable(policy)
        assertTrue(policy.filterEquals(activity.choose(R.id.menu_privacy)))
    }

    @Test
    fun rateOpensMarketElseWebStore() {
        val activity = start()
        // With only the https store link resolvable, rate opens it; once the market link also
        // resolves, rate picks the market link.
        Host.resolvable(Intent(Intent.ACTION_VIEW, Uri.parse(store)))
        assertEquals(Uri.parse(store), activity.choose(R.id.rate)!!.data)
        val market = Uri.parse("market://details?id=com.quadelix.mediafiles")
        Host.resolvable(Intent(Intent.ACTION_VIEW, market))
        assertEquals(market, activity.choose(R.id.rate)!!.data)
    }

    @Test
    fun shareSendsAppTextThroughChooser() {
        val activity = start()
        Host.resolvable(Intent(Intent.ACTION_SEND).setType("text/plain"))
        val chooser = activity.choose(R.id.share)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser must wrap a plain-text SEND intent whose text is the app line followed by
        // the web store link.
        assertTrue(Intent(Intent.ACTION_SEND).setType("text/plain").filterEquals(send))
        assertEquals("Try Media Files: $store", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}

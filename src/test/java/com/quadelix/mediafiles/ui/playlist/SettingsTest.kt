/*
 * Checks the options-menu settings of MainActivity: choices persist through AppSettings and come
 * back in a new activity, corrupt stored names fail when read, the last media type cannot be
 * unticked, and storage and support show only when they apply. menu() builds a fresh MenuBuilder
 * through onCreateOptionsMenu, so item states reflect the settings of that moment. select() passes
 * items straight to onOptionsItemSelected. The billing stub and the global night mode are reset
 * around every test.
 */
package com.quadelix.mediafiles.ui.playlist

import android.content.pm.ActivityInfo
import android.view.Menu
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuBuilder
import app.billing.AppSettings
import com.android.billingclient.api.BillingClient
import com.quadelix.mediafiles.Host
import com.quadelix.mediafiles.R
import com.quadelix.mediafiles.Screens
import com.quadelix.mediafiles.entities.MediaType
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import preference.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before @After
    fun reset() {
        BillingClient.resetForTesting()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun MainActivity.menu(): Menu = MenuBuilder(this).also { onCreateOptionsMenu(it) }

    private fun MainActivity.select(menu: Menu, vararg ids: Int) = ids.forEach { onOptionsItemSelected(menu.findItem(it)) }

    @Test
    fun menuSettingsAreSavedAndRestoredInANewActivity() {
        Host.storage()
        val activity = Host.main()
        // Each differs from its default; the toggles turn .nomedia and Android folder scanning off.
        val checked = mapOf(
            R.id.menu_pls_start_with_last_folder to true, R.id.menu_pls_nomedia to false, R.id.menu_scan_android_folder to false,
            R.id.menu_open_in_always_ask to true, R.id.menu_pls_back_action_default to true,
            R.id.menu_pls_orientation_sensor to true, R.id.them_mode_dark to true
        )
        val first = activity.menu()
        // By default .nomedia handling and Android folder scanning are both on, so selecting them
        // once turns them off.
        assertTrue(first.findItem(R.id.menu_pls_nomedia).isChecked && first.findItem(R.id.menu_scan_android_folder).isChecked)
        activity.select(first, *checked.keys.toIntArray())
        // A new activity reads the settings afresh; each item's resource entry name labels any
        // assertion that fails.
        val restored = Host.main()
        val menu = restored.menu()
        checked.forEach { (id, on) -> assertEquals(restored.resources.getResourceEntryName(id), on, menu.findItem(id).isChecked) }
        // The sensor orientation choice must also be applied to the new activity, not just shown
        // as checked.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, restored.requestedOrientation)
    }

    @Test
    fun unknownStoredNameFailsOnRead() {
        PreferenceHelper.defaultPreference(Host.app).edit().putString("fileSort", "BOGUS").putString("openIn", "BOGUS").commit()
        // Stored names are parsed only when read, so a name that matches no constant throws
        // IllegalArgumentException at that point.
        assertThrows(IllegalArgumentException::class.java) { AppSettings.fileSort }
        assertThrows(IllegalArgumentException::class.java) { AppSettings.openIn }
    }

    @Test
    fun lastMediaTypeCannotBeRemoved() {
        Host.storage()
        val activity = Host.main()
        val menu = activity.menu()
        // Unticking video and then audio leaves image as the only type.
        activity.select(menu, R.id.menu_media_types_video, R.id.menu_media_types_audio)
        assertFalse(menu.findItem(R.id.menu_media_types_video).isChecked)
        assertArrayEquals(arrayOf(MediaType.IMAGE), AppSettings.mediaTypes)
        activity.select(menu, R.id.menu_media_types_image)
        // The refusal toast may be posted, so the looper runs briefly before it is read.
        Screens.idleFor(20)
        assertEquals(activity.getString(R.string.menu_media_types_at_least_one_msg), ShadowToast.getTextOfLatestToast())
        assertArrayEquals(arrayOf(MediaType.IMAGE), AppSettings.mediaTypes)
        assertTrue(menu.findItem(R.id.menu_media_types_image).isChecked)
    }

    @Test
    fun storageHiddenWithOneRootAndSupportOnlyWithBilling() {
        Host.storage()
        val activity = Host.main()
        val menu = activity.menu()
        // Support must stay hidden until com.android.vending.BILLING is granted, and it shows only
        // on a freshly built menu.
        assertFalse(menu.findItem(R.id.menu_storage).isVisible)
        assertFalse(menu.findItem(R.id.support).isVisible)
        Host.grant("com.android.vending.BILLING")
        assertTrue(activity.menu().findItem(R.id.support).isVisible)
    }
}

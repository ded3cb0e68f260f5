/*
 * Checks that SplashActivity applies the night mode stored in AppSettings, starts MainActivity and
 * finishes, and that the main activity then comes up with a night configuration. The @After hook
 * restores follow-system because the default night mode is global and would otherwise leak into
 * later tests.
 */
package com.quadelix.mediafiles.ui

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import app.billing.AppSettings
import com.quadelix.mediafiles.Host
import com.quadelix.mediafiles.ui.playlist.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test
    fun splashAppliesStoredNightModeThenOpensMainAndFinishes() {
        AppSettings.nightMode = AppCompatDelegate.MODE_NIGHT_YES
        Host.storage()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(splash.isFinishing)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // The splash's own intent is replayed, so the main activity is built the way the app would
        // launch it.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }
}

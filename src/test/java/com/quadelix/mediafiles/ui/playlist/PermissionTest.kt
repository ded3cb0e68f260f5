/*
 * Exercises how MainActivity asks for storage read access and reacts to each answer, and checks
 * LegacyPermissionRequest on its own. Each test builds the activity through Robolectric and
 * answers the pending request with Host.answer. Dialogs, toasts and started activities are read
 * back through Robolectric shadows. The billing stub's shared static state is cleared before and
 * after each test, because a grant leads on to billing.
 */
package com.quadelix.mediafiles.ui.playlist

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.quadelix.mediafiles.Host
import com.quadelix.mediafiles.R
import com.quadelix.mediafiles.Screens
import legacy.LegacyPermissionRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import permissions.PermissionRequester
import status.PermissionStatus.Kind

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    @Before @After
    fun resetBilling() = BillingClient.resetForTesting()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun grantListsRootsAndStartsBilling() {
        Host.storage()
        val activity = start().get()
        // The request goes out during setup, before any answer, and the fab stays visible until
        // access is granted.
        assertTrue(READ_EXTERNAL_STORAGE in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertEquals(View.VISIBLE, activity.binding.fab.visibility)
        Host.answer(activity, allow = true)
        Screens.idleUntil { activity.binding.recyclerView.childCount > 0 }
        assertEquals("Phone storage", Screens.texts(activity.binding.recyclerView.getChildAt(0)).last())
        assertEquals(View.GONE, activity.binding.fab.visibility)
        Screens.idleUntil { activity.binding.adViewWrapper.childCount == 1 }
    }

    @Test
    fun rationaleDialogAsksAgainOnOkAndAnswersOnlyOnce() {
        Host.storage()
        val activity = start().get()
        // Marking the rationale as due makes a denial show the dialog with the reason text.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        Host.answer(activity, allow = false)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.permission_storage_read_needed_for), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The same request answered again: its listener is gone, so no second dialog.
        val fragment = activity.supportFragmentManager.findFragmentByTag("KPermissionsFragment") as PermissionRequester
        fragment.rerequest(arrayOf(READ_EXTERNAL_STORAGE))
        Host.answer(activity, allow = false)
        assertSame(dialog, ShadowDialog.getLatestDialog())
        val asked = shadowOf(activity).lastRequestedPermission
        // OK on the rationale dialog sends a fresh request, which shows up as a new
        // lastRequestedPermission object.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idleFor(50)
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun denialToastsThenPermanentDenialOpensSettingsOnlyFromButton() {
        Host.storage()
        val controller = start()
        val activity = controller.get()
        val app = shadowOf(Host.app)
        Host.answer(activity, allow = false)
        assertEquals(activity.getString(R.string.permission_storage_not_granted_can_not_access_media), ShadowToast.getTextOfLatestToast())
        // Started activities are cleared so that a later settings launch is the only one seen.
        app.clearNextStartedActivities()
        // Cycling the activity back to resumed asks again; this second denial must stay silent,
        // with no settings screen and no second toast.
        controller.pause().stop().restart().start().resume()
        Host.answer(activity, allow = false)
        assertNull(app.nextStartedActivity)
        assertEquals(1, ShadowToast.shownToastCount())
        // Only a tap on the fab followed by another denial opens the app details settings for this
        // package.
        activity.binding.fab.performClick()
        Host.answer(activity, allow = false)
        val settings = app.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.quadelix.mediafiles", settings.dataString)
    }

    @Test
    fun legacyRequestReportsEachPermissionsCurrentState() {
        // Only READ_EXTERNAL_STORAGE is granted, so CAMERA, which is never asked for here, is
        // reported as permanently denied.
        Host.grant(READ_EXTERNAL_STORAGE)
        val request = LegacyPermissionRequest(Robolectric.buildActivity(Activity::class.java).get(), arrayOf(READ_EXTERNAL_STORAGE, CAMERA))
        var kinds: List<Kind>? = null
        request.addListener { result -> kinds = result.map { it.kind } }
        // kinds is checked straight after send, so the listener must already have run by the time
        // send returns.
        request.send()
        assertEquals(listOf(Kind.GRANTED, Kind.PERMANENTLY_DENIED), kinds)
    }
}

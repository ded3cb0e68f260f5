/*
 * Builds the device side that the UI tests and LaunchApp depend on: storage roots registered as
 * StorageManager volumes, the media provider, granted or denied permissions, and resolvable
 * intents. storage() must run before an activity starts, since it sets the external-storage
 * directory and registers MediaStoreProvider. main() and launch() are the two ways to start
 * MainActivity, with permission granted beforehand or through SplashActivity with the request
 * answered afterwards by answer(). UnscannableFiles shadows MediaScannerConnection so that every
 * scan completes with a null uri.
 */
package com.quadelix.mediafiles

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.media.MediaScannerConnection
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import com.quadelix.mediafiles.host.MediaStoreProvider
import com.quadelix.mediafiles.ui.SplashActivity
import com.quadelix.mediafiles.ui.playlist.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.nio.file.Files

/** The host's media scanner for files it can't scan (such as a removed one): it reports each path with no uri, later, on the main looper. */
@Implements(MediaScannerConnection::class)
class UnscannableFiles {
    /**
     * Callbacks are posted to the main looper, so they run only when the test idles it, never
     * inside scanFile itself.
     */
    companion object {
        @JvmStatic @Implementation
        fun scanFile(context: Context, paths: Array<String>, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) =
            paths.forEach { Handler(Looper.getMainLooper()).post { callback?.onScanCompleted(it, null) } }
    }
}

/** The host's part, as a device does it: storage volumes, the media provider, the user's permission answers. */
object Host {
    /**
     * The cast fails if the test application is not App.
     */
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Makes storage roots (the first is the primary, emulated one) and registers them as volumes. */
    fun storage(vararg cards: String): List<File> {
        // Each call makes a fresh temp base, so files from one test never show up in another.
        val base = Files.createTempDirectory("storage").toFile()
        val primary = File(base, "storage/emulated/0").apply { mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath())
        val manager = shadowOf(app.getSystemService(Context.STORAGE_SERVICE) as StorageManager)
        // Volumes from an earlier call are cleared so the list holds only this call's roots.
        manager.resetStorageVolumeList()
        // Card roots sit two levels deep (/tmp/<name>...), as /storage/<volume> does on a device.
        val roots = listOf(primary) + cards.map { Files.createTempDirectory(it).toFile() }
        // Only index 0 is primary and emulated; every card is removable. The directory name serves
        // as both the volume id and its description.
        roots.forEachIndexed { i, root ->
            manager.addStorageVolume(
                StorageVolumeBuilder(root.name, root, root.name, Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(i == 0).setIsEmulated(i == 0).setIsRemovable(i != 0).build()
            )
        }
        // The provider is registered under "media", MediaStore's authority, after the volumes
        // exist.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        return roots
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** Answers the activity's last permission request as the user would. */
    fun answer(activity: Activity, allow: Boolean) {
        // Fails if the activity never asked for a permission.
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission request")
        if (allow) grant(*request.requestedPermissions) else shadowOf(app).denyPermissions(*request.requestedPermissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same result, and the grant or denial is applied to
        // the app before the callback runs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        Screens.idleFor(50)
    }

    /** Starts the launcher and the activity it opens. */
    fun launch(): ActivityController<MainActivity> {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // MainActivity is built from the intent SplashActivity started, so its extras carry over.
        val intent = shadowOf(app).nextStartedActivity ?: error("SplashActivity opened nothing")
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** Starts MainActivity with storage access already granted and waits for the list. */
    fun main(): MainActivity {
        // Granting before setup means the activity needs to ask for nothing.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idleFor(100)
        return activity
    }

    /** Makes [intent] resolvable, as if an app that handles it were installed. */
    fun resolvable(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = "handler"; name = "handler.A"; applicationInfo = ApplicationInfo().apply { packageName = "handler" } }
    })
}

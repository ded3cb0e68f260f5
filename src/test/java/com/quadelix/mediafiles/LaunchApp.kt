/*
 * Starts the app as a user would, then prints the action bar, the list rows and the visible
 * buttons, and saves a screenshot.
 */
package com.quadelix.mediafiles

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: starts the app's launcher under Robolectric as a device would (storage, media provider,
 * the permission answered "allow"), prints the screen and writes target/screenshots/launch.png.
 * `mvn -q test -Dtest=LaunchApp -Dmedia=DIR`; its name matches none of Surefire's patterns, so `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val root = Host.storage().first()
        // When -Dmedia names a directory, its contents are copied over the primary root before
        // launch, so the screen shows real files.
        System.getProperty("media")?.takeIf { it.isNotEmpty() }?.let { File(it).copyRecursively(root, overwrite = true) }
        val activity = Host.launch().get()
        Host.answer(activity, allow = true)
        Screens.idleFor(1500)
        val bar = activity.supportActionBar!!
        println("Title: ${bar.title}")
        println("Subtitle: ${bar.subtitle ?: ""}")
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        for (i in 0 until list.childCount) {
            println("Row $i: " + Screens.texts(list.getChildAt(i)).joinToString(" | "))
        }
        Screens.visible(activity.window.decorView).filterIsInstance<Button>().forEach { println("Button: ${it.text}") }
        // -Dscreenshot overrides the output path.
        val png = Screens.screenshot(activity, File(System.getProperty("screenshot", "target/screenshots/launch.png")))
        println("Screenshot: ${png.absolutePath}")
    }
}

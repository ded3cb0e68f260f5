/*
 * Polls Robolectric's main looper and inspects view trees for the tests. idleUntil and idleFor
 * drain the looper in roughly 10 ms steps of wall time, so results posted by other threads get
 * delivered. row and screenshot both build on idleUntil, waiting for a list holder or for a
 * PixelCopy callback. visible and texts walk a view tree so tests can assert on what is on screen.
 */
package com.quadelix.mediafiles

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Helpers shared by the tests and by LaunchApp. */
object Screens {
    /** Runs the main looper until [done] holds (background work such as Dispatchers.IO or Glide posts back to it). */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The deadline is checked only after done(), so a condition that holds at the last
            // pass still succeeds; otherwise check throws IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // The sleep gives background threads time to finish and post their results between
            // drains.
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for about [ms] milliseconds of wall time. */
    fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The activity's window through PixelCopy; needs @GraphicsMode(NATIVE). Robolectric renders it
     *  with its HWUI port, so CardView elevation shadows show too. */
    fun screenshot(activity: Activity, file: File): File {
        val decor = activity.window.decorView
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // -1 means no answer yet, because PixelCopy reports its result codes from 0 upward, so the
        // wait ends on any reported result.
        var result = -1
        android.view.PixelCopy.request(activity.window, bmp, { r -> result = r }, android.os.Handler(Looper.getMainLooper()))
        idleUntil { result != -1 }
        check(result == android.view.PixelCopy.SUCCESS) { "PixelCopy failed: $result" }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The visible views of a tree, depth first. */
    fun visible(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList()
        else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { visible(view.getChildAt(it)) } else emptyList()

    /** The non-empty texts of the visible TextViews in a tree. */
    fun texts(view: View): List<String> = visible(view).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

    /** The main list's row for [file], once the list shows it. */
    fun row(activity: Activity, file: File): View {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        var row: View? = null
        idleUntil {
            // The position is looked up in the adapter's current list on each pass, so the wait
            // covers both the file arriving in the list and its holder being laid out.
            val i = (list.adapter as ListAdapter<*, *>).currentList.indexOf(file)
            row = if (i < 0) null else list.findViewHolderForAdapterPosition(i)?.itemView
            row != null
        }
        return row!!
    }
}

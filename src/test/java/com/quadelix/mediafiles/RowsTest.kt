/*
 * Checks the rows the main list shows for files written under the first storage root, using native
 * graphics so real PNG files decode. setUp takes that root from Host.storage(), and f and png
 * write files there before the activity starts. row() idles the looper until the RecyclerView has
 * laid out a holder at a position, and bound() reads that row's data binding. Lists hold one extra
 * row at position 0 ahead of the folders and files, so three entries give a count of 4, with the
 * folder at 1 and the files at 2 and 3.
 */
package com.quadelix.mediafiles

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.mediainfo.AsyncMetaRetriever
import com.bumptech.glide.Glide
import com.quadelix.mediafiles.ui.playlist.MainActivity
import databinding.ActivityMainBinding
import databinding.DialogPrivacyBinding
import databinding.LayoutDonateDlgBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import playlist.PlaylistAdapter
import playlist.binding.PlaylistBackItemBinding
import playlist.binding.PlaylistFolderItemBinding
import playlist.binding.PlaylistMediaItemBinding
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RowsTest {
    private lateinit var root: File

    @Before
    fun setUp() {
        root = Host.storage().first()
    }

    /**
     * Writes bytes zero bytes, none by default, and creates parent folders first so nested paths
     * such as Music/x.mp3 work.
     */
    private fun f(path: String, bytes: Int = 0) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }
    /**
     * A 4x3 bitmap, so mediaRowSubtitleShowsDetails can expect the dimensions 4x3 in its subtitle.
     */
    private fun png(name: String) = File(root, name).apply { outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
    private val MainActivity.list get() = findViewById<RecyclerView>(R.id.recycler_view)
    private fun MainActivity.row(pos: Int): View {
        var row: View? = null
        // Holders exist only after layout, which runs on the looper, so the lookup is retried
        // until it succeeds or idleUntil times out.
        Screens.idleUntil { row = list.findViewHolderForAdapterPosition(pos)?.itemView; row != null }
        return row!!
    }
    private fun <T : ViewDataBinding> MainActivity.bound(pos: Int): T = DataBindingUtil.getBinding(row(pos))!!
    /** Starts the app and opens the primary storage, which lists [count] rows. */
    private fun openRoot(count: Int) = Host.main().apply { row(0).performClick(); Screens.idleUntil { list.adapter!!.itemCount == count } }

    @Test
    fun selectionModeTogglesSelectsAllAndNeedsOneFile() {
        listOf("Music/x.mp3", "a.mp4", "b.mp3").forEach { f(it) }
        val a = openRoot(4)
        fun shows(n: Int) = Screens.idleUntil { "Selected: $n" in Screens.texts(a.window.decorView) }
        // Child 1 of a media row is the view whose visibility the assertions below use to mark the
        // row as selected.
        fun overlay(pos: Int) = (a.row(pos) as ViewGroup).getChildAt(1).visibility
        // A long click enters selection mode with that row selected; plain clicks then toggle
        // rows, as the counts 1, 2, 1 show.
        a.row(2).performLongClick(); shows(1)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(overlay(2), overlay(3)))
        a.row(3).performClick(); shows(2)
        a.row(2).performClick(); shows(1)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(overlay(2), overlay(3)))
        // Only the two files count: the first press selects both (2) and the second clears them
        // all (0), leaving nothing selected.
        a.findViewById<View>(R.id.menu_selected_select_all).performClick(); shows(2)
        a.findViewById<View>(R.id.menu_selected_select_all).performClick(); shows(0)
        // With nothing selected, delete and share must both refuse with the same toast; the reset
        // makes each wait see only its own toast.
        for (id in listOf(R.id.menu_selected_delete, R.id.menu_selected_share)) {
            ShadowToast.reset()
            (a.list.adapter as PlaylistAdapter).onActionItemClicked(null, RoboMenuItem(id))
            Screens.idleUntil { ShadowToast.getTextOfLatestToast() == "Select at least one file" }
        }
    }

    @Test
    fun layoutsInflateThroughTheAppMapper() {
        val a = Host.main()
        val parent = FrameLayout(a)
        mapOf(
            R.layout.activity_main to ActivityMainBinding::class.java,
            R.layout.dialog_privacy_policy to DialogPrivacyBinding::class.java,
            R.layout.layout_donate_dlg to LayoutDonateDlgBinding::class.java,
            R.layout.playlist_back_item to PlaylistBackItemBinding::class.java,
            R.layout.playlist_folder_item to PlaylistFolderItemBinding::class.java,
            R.layout.playlist_media_item to PlaylistMediaItemBinding::class.java,
        ).forEach { (layout, type) ->
            assertTrue(type.isInstance(DataBindingUtil.inflate(a.layoutInflater, layout, parent, false)))
            // Both inflating through DataBindingUtil and binding an already inflated view must
            // yield the generated binding type for each layout.
            assertTrue(type.isInstance(DataBindingUtil.bind(a.layoutInflater.inflate(layout, parent, false))))
        }
    }

    @Test
    fun rowsShowRootLabelFolderNameAndAudioIcon() {
        listOf("Music/x.mp3", "a.mp4", "b.mp3").forEach { f(it) }
        val a = Host.main()
        // Before the root is opened its row reads Phone storage, with the date hidden but still
        // taking up its space.
        a.bound<PlaylistFolderItemBinding>(0).run { assertEquals(listOf("Phone storage", View.INVISIBLE), listOf(name.text, date.visibility)) }
        a.row(0).performClick()
        Screens.idleUntil { a.list.adapter!!.itemCount == 4 }
        a.bound<PlaylistFolderItemBinding>(1).run { assertEquals(listOf("Music", View.VISIBLE), listOf(name.text, date.visibility)) }
        // a.mp4 shows its image and no check icon, while b.mp3 shows the check icon and keeps its
        // image invisible.
        a.bound<PlaylistMediaItemBinding>(2).run { assertEquals(listOf("a.mp4", View.GONE, View.VISIBLE), listOf(title.text, checkIcon.visibility, image.visibility)) }
        a.bound<PlaylistMediaItemBinding>(3).run { assertEquals(listOf("b.mp3", View.VISIBLE, View.INVISIBLE), listOf(title.text, checkIcon.visibility, image.visibility)) }
    }

    @Test
    fun mediaRowSubtitleShowsDetails() {
        // b.mp3 holds 12 zero bytes, so its subtitle reads 12 B; c.png gets its real compressed
        // size.
        f("b.mp3", 12); png("c.png")
        val a = openRoot(3)
        fun subtitle(pos: Int) = a.bound<PlaylistMediaItemBinding>(pos).path.text.toString()
        // Subtitles fill in asynchronously, so both are waited for before they are matched.
        Screens.idleUntil { subtitle(1).isNotEmpty() && subtitle(2).isNotEmpty() }
        // The pattern is type, size, then further text starting with a non-space; the PNG line
        // adds its 4x3 dimensions after the size.
        assertTrue(subtitle(1), subtitle(1).matches(Regex("MP3, 12 B, \\S.*")))
        assertTrue(subtitle(2), subtitle(2).matches(Regex("PNG, \\d+ B, 4x3, \\S.*")))
    }

    @Test
    @Config(shadows = [UnscannableFiles::class])
    fun recycledRowShowsOnlyTheNewFilesDetails() {
        // gone.mp4 is never written, so it exists only as an entry in the submitted list.
        val files = listOf(png("c.png"), f("b.mp3", 12), File(root, "gone.mp4"))
        val retriever = AsyncMetaRetriever(Host.app).apply { start() }
        val a = Host.main()
        val adapter = PlaylistAdapter(a, a.layoutInflater, retriever, Glide.with(a), { false }, { true }, {}, {}, {}, {})
        adapter.submitList(files)
        val holder = adapter.onCreateViewHolder(FrameLayout(a), R.layout.playlist_media_item)
        val path = DataBindingUtil.getBinding<PlaylistMediaItemBinding>(holder.itemView)!!.path
        adapter.onBindViewHolder(holder, 0)
        // Binding position 0 and then 1 on the same holder acts as a recycle: the late result for
        // c.png must not replace the text for b.mp3.
        adapter.onBindViewHolder(holder, 1)
        Screens.idleUntil { path.text.isNotEmpty() }
        // The extra idle time gives a stale c.png result the chance to arrive, so the check below
        // would catch an overwrite.
        Screens.idleFor(200)
        assertTrue(path.text.toString(), path.text.startsWith("MP3, 12 B, "))
        // With the cache cleared, rebinding c.png must show an empty subtitle until its lookup
        // returns.
        retriever.clearInfoCache()
        adapter.onBindViewHolder(holder, 0)
        assertEquals("", path.text.toString())
        Screens.idleUntil { path.text.startsWith("PNG, ") }
        // A clip that another app removed: MediaStore lacks it and the scanner reports no uri, so it shows no details.
        adapter.onBindViewHolder(holder, 2)
        Screens.idleFor(200)
        assertEquals("", path.text.toString())
        retriever.quit()
    }
}

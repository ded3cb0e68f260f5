/*
 * Drives folder browsing on MainActivity. The list starts at the storage roots, and a tap opens a
 * folder. A folder's rows are a back row named after its parent, then its media folders, then its
 * media files. The helpers read the adapter's current names, wait until they match exactly, and
 * render the action bar's title and subtitle as one string. The tests cover going back and
 * leaving, sort orders, refresh, choosing a storage root, live updates of an open folder, and the
 * listMediaFiles rules.
 */
package com.quadelix.mediafiles

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.billing.AppSettings
import app.mediainfo.listMediaFiles
import com.quadelix.mediafiles.ui.playlist.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private lateinit var root: File

    @Before
    fun setUp() {
        root = Host.storage().first()
    }

    /**
     * Creates the parent folders and an empty file at the path under root, and returns the file.
     */
    private fun f(path: String) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(0)) }
    private val MainActivity.list get() = findViewById<RecyclerView>(R.id.recycler_view)
    private fun MainActivity.names() = list.adapter!!.let { it as playlist.PlaylistAdapter }.currentList.map { it.name }
    /**
     * Waits for the exact list in order, so an extra or misplaced row keeps it waiting.
     */
    private fun MainActivity.shows(vararg names: String) = Screens.idleUntil { names() == names.toList() }
    /**
     * A null subtitle prints as "null", which is how the roots screen shows in the title.
     */
    private fun MainActivity.title() = supportActionBar!!.run { "$title|$subtitle" }
    private fun MainActivity.tap(pos: Int) {
        var row: RecyclerView.ViewHolder? = null
        Screens.idleUntil { row = list.findViewHolderForAdapterPosition(pos); row != null }
        row!!.itemView.performClick()
    }
    private fun MainActivity.menu(id: Int) = findViewById<Toolbar>(R.id.toolbar_playlist).menu.findItem(id)
    /**
     * onOptionsItemSelected must return true, so an unhandled item fails the test.
     */
    private fun MainActivity.choose(id: Int) = assertTrue(onOptionsItemSelected(menu(id)))

    @Test
    fun browseListsRootsThenMediaFoldersThenMediaFiles() {
        listOf("Docs/notes.txt", "Music/b.mp3", "Deep/x/c.jpg", "a.mp4", "c.jpg", "notes.txt").forEach(::f)
        val a = Host.main()
        a.shows("0")
        assertEquals("Media Files|null", a.title())
        assertEquals(listOf("Phone storage"), Screens.texts(a.list))
        a.tap(0)
        // Docs and notes.txt are left out because they hold or are no media. Deep is listed for an
        // image two levels down, and "emulated" is the back row for root's parent.
        a.shows("emulated", "Deep", "Music", "a.mp4", "c.jpg")
        assertEquals("Phone storage|$root", a.title())
        a.tap(2)
        // Position 2 is Music, after the back row and Deep.
        a.shows("0", "b.mp3")
        assertEquals("Music|$root/Music", a.title())
    }

    @Test
    fun backRowAndBackKeyClimbToRootsThenLeave() {
        f("Music/b.mp3")
        val a = Host.main()
        a.tap(0); a.tap(1); a.shows("0", "b.mp3")
        a.tap(0)
        a.shows("emulated", "Music")
        a.tap(1); a.shows("0", "b.mp3")
        a.onBackPressed(); a.shows("emulated", "Music")
        a.onBackPressed(); a.shows("0")
        assertEquals("Media Files|null", a.title())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun defaultBackActionAndExitLeave() {
        f("Music/b.mp3")
        val a = Host.main()
        a.tap(0); a.shows("emulated", "Music")
        // After this option, the back key leaves from inside a folder instead of climbing.
        a.choose(R.id.menu_pls_back_action_default)
        a.onBackPressed()
        assertTrue(a.isFinishing)
        val b = Host.main()
        b.choose(R.id.menu_exit)
        assertTrue(b.isFinishing)
    }

    @Test
    fun sortOrdersKeepFoldersFirst() {
        val dates = mapOf("x/a.mp3" to 2, "y/a.mp3" to 1, "a.mp4" to 3, "b.mp3" to 1, "c.jpg" to 2)
        // substringBefore returns the whole path when there is no slash, so nested paths date
        // their top folder and plain paths date the file itself. Each unit is 1,000,000 ms.
        dates.forEach { (path, t) -> f(path); File(root, path.substringBefore('/')).setLastModified(t * 1_000_000L) }
        val a = Host.main()
        // Folders stay before files in every order. By date ascending, y (1) precedes x (2), and
        // the files go b (1), c (2), a (3).
        a.tap(0); a.shows("emulated", "x", "y", "a.mp4", "b.mp3", "c.jpg")
        a.choose(R.id.menu_sort_name_desc); a.shows("emulated", "y", "x", "c.jpg", "b.mp3", "a.mp4")
        a.choose(R.id.menu_sort_date); a.shows("emulated", "y", "x", "b.mp3", "c.jpg", "a.mp4")
        a.choose(R.id.menu_sort_date_desc); a.shows("emulated", "x", "y", "a.mp4", "c.jpg", "b.mp3")
        a.choose(R.id.menu_sort_name); a.shows("emulated", "x", "y", "a.mp4", "b.mp3", "c.jpg")
    }

    @Test
    fun refreshListsAgainAndRebuildsDetails() {
        val later = File(root, "Later").apply { mkdirs() }
        val b = f("b.mp3")
        val a = Host.main()
        a.tap(0); a.shows("emulated", "b.mp3")
        fun subtitle(pos: Int) = a.list.findViewHolderForAdapterPosition(pos)?.let { Screens.texts(it.itemView).getOrNull(1) }
        Screens.idleUntil { subtitle(1)?.startsWith("MP3, 0 B, ") == true }
        b.writeBytes(ByteArray(12)); File(later, "d.mp4").createNewFile()
        a.choose(R.id.menu_refresh)
        a.shows("emulated", "Later", "b.mp3")
        // Rebinding the rows must show the new 12 B size, so refresh also discards the old
        // details.
        a.list.adapter!!.notifyDataSetChanged()
        Screens.idleUntil { subtitle(2)?.startsWith("MP3, 12 B, ") == true }
    }

    @Test
    fun storageMenuOpensTheChosenRoot() {
        val card = Host.storage("ABCD-1234")[1]
        val a = Host.main()
        a.shows("0", card.name)
        assertTrue(a.menu(R.id.menu_storage).isVisible)
        a.choose(R.id.menu_storage)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        Screens.idleUntil { a.title() == "SD card|$card" }
        a.shows(card.parentFile!!.name)
    }

    @Test
    fun openFolderFollowsCreatedAndDeletedFiles() {
        f("a.mp4")
        val a = Host.main()
        a.tap(0); a.shows("emulated", "a.mp4")
        val b = f("b.mp3")
        // No refresh is chosen: the open folder picks up the new file, and later the deletion, on
        // its own.
        a.shows("emulated", "a.mp4", "b.mp3")
        b.delete()
        a.shows("emulated", "a.mp4")
    }

    @Test
    fun listMediaFilesRules() {
        listOf("Music/b.mp3", "Hidden/.nomedia", "Hidden/x.mp4", ".hidden.mp4", "Android/Pics/c.jpg", "Android/data/d.mp4", "a.mp4", "b.mp3", "notes.txt").forEach(::f)
        fun ls(dir: File = root, noMedia: Boolean = true, hidden: Boolean = true, video: Boolean = true, images: Boolean = true, android: Boolean = true) =
            dir.listMediaFiles(CoroutineScope(Dispatchers.IO), skipNoMedia = noMedia, skipHidden = hidden, includeVideo = video, includeImages = images, skipAndroid = android)
                .map { it.name }.sorted()
        // By default, Hidden (which has .nomedia), .hidden.mp4 and notes.txt are left out, while
        // Android is kept.
        assertEquals(listOf("Android", "Music", "a.mp4", "b.mp3"), ls())
        assertEquals(listOf("Android", "Hidden", "Music", "a.mp4", "b.mp3"), ls(noMedia = false))
        assertEquals(listOf(".hidden.mp4", "Android", "Music", "a.mp4", "b.mp3"), ls(hidden = false))
        assertEquals(listOf("Music", "b.mp3"), ls(video = false, images = false))
        // Inside Android, data is left out even with skipAndroid false.
        assertEquals(listOf("Pics"), ls(File(root, "Android"), android = false))
        AppSettings.scanAndroidFolder = false
        // With scanAndroidFolder off, skipAndroid true drops Android and skipAndroid false keeps
        // it.
        assertEquals(listOf("Music", "a.mp4", "b.mp3"), ls())
        assertEquals(listOf("Android", "Music", "a.mp4", "b.mp3"), ls(android = false))
    }

    @Test
    fun noMediaSettingListsNoMediaFolders() {
        listOf("Hidden/.nomedia", "Hidden/x.mp4", "a.mp4").forEach(::f)
        val a = Host.main()
        // Hidden is listed at first, and choosing the option removes it.
        a.tap(0); a.shows("emulated", "Hidden", "a.mp4")
        a.choose(R.id.menu_pls_nomedia)
        a.shows("emulated", "a.mp4")
    }
}

/*
 * Drives the media files screen under Robolectric, from storage roots made by Host through folder
 * rows, selection and actions, then checks the intents, dialogs, MediaStore rows and files on disk
 * that result. Every test follows the same order: make files, start MainActivity, open the folder
 * so its rows exist, select, then act. The private helpers share that flow: open waits for rows,
 * selectThen enters selection and taps an action, and dialog and press drive whichever AlertDialog
 * came last. CardDocumentsProvider backs the SD-card test, serving document ids from the temp
 * directory in which Host creates card roots.
 */
package com.quadelix.mediafiles

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.billing.AppSettings
import app.mediainfo.StorageUtils
import com.quadelix.mediafiles.entities.OpenIn
import com.quadelix.mediafiles.host.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboIntentSender
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import preference.PreferenceHelper
import java.io.File

/** The host's external-storage documents provider, enough for DocumentFile to walk a card's tree ("<volume>:<path>" ids) and delete its writable documents. */
class CardDocumentsProvider : ContentProvider() {
    /**
     * A document id maps to a path under the temp directory by turning ':' into '/', so
     * "X:DCIM/clip.mp4" becomes tmpdir/X/DCIM/clip.mp4; Host's card roots are temp directories, so
     * "<card name>:" resolves to the card root.
     */
    private fun file(id: String) = File(File(System.getProperty("java.io.tmpdir")), id.replace(":", "/"))
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val id = DocumentsContract.getDocumentId(uri)
        // A uri ending in /children lists the directory and builds each child's id: a root id such
        // as "X:" gives "X:DCIM", while "X:DCIM" gives "X:DCIM/clip.mp4". Listing a path that is
        // not a directory yields null and throws at the '!!'.
        val ids = if (uri.path!!.endsWith("/children")) file(id).list()!!.map { "${id.trimEnd(':')}${if (id.endsWith(':')) ":" else "/"}$it" } else listOf(id)
        // With no projection, only the document id column is returned.
        val columns = projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID)
        return MatrixCursor(columns).apply {
            ids.forEach { doc ->
                val f = file(doc)
                addRow(columns.map { when (it) {
                    Document.COLUMN_DOCUMENT_ID -> doc
                    Document.COLUMN_DISPLAY_NAME -> f.name
                    // Every non-directory is reported as video/mp4, whatever its extension.
                    Document.COLUMN_MIME_TYPE -> if (f.isDirectory) Document.MIME_TYPE_DIR else "video/mp4"
                    // Every document claims write support, so a tree walker will try to delete any
                    // of them.
                    Document.COLUMN_FLAGS -> Document.FLAG_SUPPORTS_WRITE
                    else -> null
                } })
            }
        }
    }
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // The framework's DocumentsContract.deleteDocument arrives here as a call carrying the
        // document uri under "uri"; the File.delete result is ignored and null is returned either
        // way.
        if (method == "android:deleteDocument") file(DocumentsContract.getDocumentId(extras!!.getParcelable("uri")!!)).delete()
        return null
    }
    /**
     * The plain insert, update, delete and type operations do nothing; only query and call take
     * part.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

// Wide enough for the selection bar to show its share and delete items.
@Config(qualifiers = "w600dp-h1000dp")
@RunWith(RobolectricTestRunner::class)
class FilesTest {
    private val app get() = Host.app

    /**
     * Each file gets its parent directories and a one-character body, and the list keeps the order
     * of the names, so the tests can destructure it.
     */
    private fun make(dir: File, vararg names: String) = names.map { File(dir, it).apply { parentFile!!.mkdirs(); writeText("x") } }

    /** Taps the row of [dir] and waits for its [files]' details (whose lookup enters media files in MediaStore). */
    private fun open(a: Activity, dir: File, files: List<File>) {
        Screens.row(a, dir).performClick()
        // Waiting for every file in turn means later uri() lookups find the entries that loading
        // the details created.
        files.forEach { Screens.idleUntil { Screens.texts(Screens.row(a, it)).size > 1 } }
    }

    /** Long-presses the first file, taps the others, then taps the action item [id]. */
    private fun selectThen(a: Activity, id: Int, vararg files: File) {
        Screens.row(a, files[0]).performLongClick()
        files.drop(1).forEach { Screens.row(a, it).performClick() }
        // The idle lets the selection bar appear before its action item is searched for by id.
        Screens.idleFor(20)
        a.window.decorView.findViewById<TextView>(id).performClick()
    }

    private fun dialog(): AlertDialog {
        Screens.idleFor(20)
        // The cast fails the test if the latest dialog is not an AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
    private fun press(which: Int) {
        dialog().getButton(which).performClick()
        Screens.idleFor(20)
    }
    private fun title(d: AlertDialog) = d.findViewById<TextView>(R.id.alertTitle)!!.text.toString()
    /**
     * The '!!' fails the test when no media uri can be found or made for the file.
     */
    private fun uri(f: File) = StorageUtils.getMediaContentUri(app, f)!!
    /**
     * Counts video rows whose _data column equals the path; the tests use it to check a single
     * insertion and, after deletion, removal.
     */
    private fun rows(path: String) =
        app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data=?", arrayOf(path), null)!!.use { it.count }

    @Test
    fun mediaUriIsInsertedOnceThenFoundByPath() {
        val (clip) = make(Host.storage().first(), "clip.mp4")
        val first = StorageUtils.getMediaContentUri(app, clip)
        // The second lookup must find the row that the first one inserted, not insert another.
        assertEquals(first, StorageUtils.getMediaContentUri(app, clip))
        assertEquals(1, rows(clip.absolutePath))
        // A file that does not exist gets no uri at all.
        assertNull(StorageUtils.getMediaContentUri(app, File(clip.parentFile, "gone.mp4")))
    }

    @Test
    fun tappingMediaRowViewsItThroughChooserOrOffersPlayer() {
        val root = Host.storage().first()
        val (clip) = make(root, "clip.mp4")
        val a = Host.main()
        open(a, root, listOf(clip))
        val started = { shadowOf(app).nextStartedActivity }

        Screens.row(a, clip).performClick()
        // Under the initial setting, a tap starts ACTION_VIEW directly on the file's content uri.
        val view = started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uri(clip), view.data)

        AppSettings.openIn = OpenIn.ALWAYS_ASK
        Screens.row(a, clip).performClick()
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(view.data, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)

        // From here, starting an unresolvable intent throws, and only the store link is made
        // resolvable. Under DEFAULT_APP no player resolves the video, so the tap must end on the
        // store page.
        shadowOf(app).checkActivities(true)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.videolan.vlc"))
        shadowOf(app.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" }
        })
        AppSettings.openIn = OpenIn.DEFAULT_APP
        Screens.row(a, clip).performClick()
        // Only the data is compared, since the started intent may carry flags or a package that
        // market lacks.
        assertEquals(market.data, started().data)
    }

    @Test
    fun sharingSendsOneFileWithItsTypeAndSeveralAsMultiple() {
        val root = Host.storage().first()
        val (clip, song) = make(root, "clip.mp4", "song.mp3")
        val a = Host.main()
        open(a, root, listOf(clip, song))
        val share = ComponentName("share", "Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(share)
        shadowOf(app.packageManager).addIntentFilterForActivity(share, IntentFilter().apply {
            addAction(Intent.ACTION_SEND); addAction(Intent.ACTION_SEND_MULTIPLE); addCategory(Intent.CATEGORY_DEFAULT); addDataType("*/*")
        })
        // Each share starts a chooser; the share intent itself sits in its EXTRA_INTENT.
        val sent = { shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! }

        // A single selection sends ACTION_SEND typed with the file's mime type.
        selectThen(a, R.id.menu_selected_share, clip)
        val one = sent()
        assertEquals(Intent.ACTION_SEND, one.action)
        assertEquals("video/mp4", one.type)
        assertEquals(uri(clip), one.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // Both files are selected again after the first share; EXTRA_STREAM keeps selection order.
        selectThen(a, R.id.menu_selected_share, clip, song)
        val several = sent()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.action)
        assertEquals(listOf(uri(clip), uri(song)), several.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun deletingAsksThenGoesThroughMediaStoreRequest() {
        val root = Host.storage().first()
        val (clip, b, c) = make(root, "clip.mp4", "b.mp4", "c.mp4")
        val a = Host.main()
        open(a, root, listOf(clip, b, c))

        selectThen(a, R.id.menu_selected_delete, b, c)
        // With several files, the title gives their count; NEGATIVE must cancel and leave all
        // three.
        assertEquals("Delete files: 2", title(dialog()))
        press(DialogInterface.BUTTON_NEGATIVE)

        selectThen(a, R.id.menu_selected_delete, clip)
        assertEquals("clip.mp4", title(dialog()))
        // The uri is taken before deletion, because a missing file gets none.
        val clipUri = uri(clip)
        press(DialogInterface.BUTTON_POSITIVE)
        // Nothing is deleted until the user confirms the system's request.
        assertTrue(clip.exists())
        val request = shadowOf(a).lastIntentSenderRequest
        // The system request is read back from the PendingIntent behind the IntentSender the
        // activity launched.
        val system = shadowOf((request.intentSender as RoboIntentSender).pendingIntent).savedIntent
        assertEquals(listOf(clipUri), system.getParcelableArrayListExtra<Uri>(MediaStoreProvider.EXTRA_URIS))
        // Stands in for the user confirming the system dialog, then hands the activity RESULT_OK
        // under the request code it used.
        MediaStoreProvider.confirmDeleteRequest(app, system)
        a.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent())
        // The list leads with the root's parent and keeps b and c once the deletion is reflected.
        Screens.idleUntil { a.viewModel.folders.value!!.dataOrNull == listOf(root.parentFile, b, c) }
        assertFalse(clip.exists())
        // The MediaStore row goes with the file.
        assertEquals(0, rows(clip.absolutePath))
    }

    @Test
    fun sdCardTreeGrantIsRememberedForItsRoot() {
        // The card root is a temp directory whose name starts with the given text, so the tests
        // use card.name rather than the literal.
        val (_, card) = Host.storage("ABCD-1234")
        // Registered under the external-storage authority so that tree uris for the card reach
        // this fake.
        Robolectric.setupContentProvider(CardDocumentsProvider::class.java, "com.android.externalstorage.documents")
        val (clip, kept) = make(File(card, "DCIM"), "clip.mp4", "kept.mp4")
        val a = Host.main()
        // The card is opened first so that DCIM's row exists, then DCIM itself.
        open(a, card, listOf(clip.parentFile!!))
        open(a, clip.parentFile!!, listOf(clip, kept))
        selectThen(a, R.id.menu_selected_delete, clip, kept)
        // Removed by another app meanwhile: the only way for a test run as root to get a file it can't write.
        clip.delete()
        // A card's files need the tree grant before API 30; from 30 on, MediaStore's request deletes them.
        Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        // The finally restores the real SDK_INT even when the press throws, so the fake API level
        // can't leak into later tests.
        try { press(DialogInterface.BUTTON_POSITIVE) } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        assertEquals(a.getString(R.string.permission_sdcard_dialog_title), title(dialog()))
        press(DialogInterface.BUTTON_POSITIVE)

        // Other activities may have started before it; they are skipped until the tree picker.
        val picker = generateSequence { shadowOf(a).nextStartedActivity }
            .first { it.action == Intent.ACTION_OPEN_DOCUMENT_TREE }
        // The picker starts at the card's root document, "<name>:" with the colon encoded as %3A.
        assertEquals(Uri.parse("content://com.android.externalstorage.documents/document/${card.name}%3A"),
            picker.getParcelableExtra<Uri>(DocumentsContract.EXTRA_INITIAL_URI))
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/${card.name}%3A")
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree))
        // The grant is stored under a key built from the card's absolute path, so it applies to
        // that card's root.
        assertEquals(tree.toString(), PreferenceHelper.defaultPreference(app).getString("tree_uri_${card.absolutePath}", null))
        assertTrue(app.contentResolver.persistedUriPermissions.any { it.uri == tree && it.isWritePermission })
        // After the grant, the pending deletion completes through the provider, removing kept as
        // well.
        assertFalse(kept.exists())
        // Picking the same card again, in a later round, swaps its grant for the new one.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree))
        assertTrue(app.contentResolver.persistedUriPermissions.any { it.uri == tree && it.isWritePermission })
    }
}

/*
 * Maps files and file uris onto device storage volumes, granted document trees and media store
 * rows, and formats sizes and durations for display. getStorageDirectories lists volume roots, and
 * getStorageRootForUri matches a file uri against them. getDocumentFile uses the matched root to
 * read a saved tree uri from preferences and walks that tree down to the file; canWrite and
 * needsDocumentAccess then inspect the result. getMediaContentUri queries or inserts a media store
 * row and otherwise falls back to an asynchronous scan. The broadcast helpers register, send and
 * unregister receivers on the in-process LocalBroadcastManager by event name.
 */
package app.mediainfo

import android.Manifest
import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.Formatter
import android.webkit.MimeTypeMap
import androidx.core.os.EnvironmentCompat
import androidx.documentfile.provider.DocumentFile
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quadelix.mediafiles.App
import com.quadelix.mediafiles.R
import com.quadelix.mediafiles.entities.MediaType
import logging.Logger
import preference.PreferenceHelper
import java.io.File
import java.math.RoundingMode
import java.text.CharacterIterator
import java.text.DecimalFormat
import java.text.StringCharacterIterator
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Lets the helpers below reach the application context without a Context parameter;
 * getStorageRootForUri, getDocumentFile and isTelevision use it.
 */
private val appCompanion: App.Companion = App.Companion

object StorageUtils {

    /**
     * Returns the absolute path of the volume holding a file uri, or null for any other scheme, an
     * empty path or a path under no listed volume. The volume list is rebuilt on each call.
     */
    private fun getStorageRootForUri(uri: Uri): String? {
        if ("file" != uri.scheme) return null
        val path = uri.path
        if (path.isNullOrEmpty()) return null
        val storages = getStorageDirectories(appCompanion.appContext)
        for (storage in storages) {
            val storagePath = storage.absolutePath
            // Plain prefix match, so the first listed storage whose path prefixes the file path
            // wins.
            if (path.startsWith(storagePath))
                return storage.absolutePath
        }
        return null
    }

    /**
     * Only the path text is tested and nothing is read from disk, so a directory that does not
     * exist still gets a label.
     */
    @JvmStatic
    fun getStorageLabel(context: Context, storage: File): String {
        val path = storage.absolutePath
        // Paths under emulated storage or /storage/sdcard count as phone storage; every other path
        // is labelled as a card.
        return if (Regex("emulated|/storage/sdcard").containsMatchIn(path)) {
            context.getString(R.string.phone_storage)
        } else {
            context.getString(R.string.card_storage)
        }
    }

    /**
     * Returns null when the volume reports no directory or the reflective call throws;
     * getStorageDirectories skips such volumes.
     */
    private fun getStorageVolumePath(volume: StorageVolume): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            volume.directory?.absolutePath
        } else {
            try {
                // Before R there is no public accessor, so getPath is called by reflection. On
                // failure the volume is skipped.
                val getPath = StorageVolume::class.java.getMethod("getPath")
                return getPath.invoke(volume) as String
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Passes a null mime type so the scanner works it out from the file, and hands the resulting
     * uri, which may be null, to onScanned from the scanner's completion callback.
     */
    @Suppress("ObjectLiteralToLambda")
    private fun scanMediaFile(context: Context, file: File, onScanned: (Uri?) -> Unit) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null,
            object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(path: String?, uri: Uri?) {
                    onScanned(uri)
                }

            })
    }

    /**
     * Hours are not wrapped at 24. Minutes and seconds are remainders, e.g. 3723000 ms gives
     * "01:02:03".
     */
    fun formatDuration(duration: Long) = String.format(Locale.getDefault(), "%02d:%02d:%02d",
        TimeUnit.MILLISECONDS.toHours(duration),
        TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
        TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)))

    private val random = Random()

    /**
     * True only when getDocumentFile resolves the uri through a saved document tree and that
     * document reports itself writable; anything it cannot resolve gives false.
     */
    fun canWrite(uri: Uri): Boolean {
        val documentFile = getDocumentFile(uri)
        return if (documentFile != null) {
            try {
                // A failure while checking counts as not writable.
                documentFile.canWrite()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }
    }

    /**
     * Any exception is printed and swallowed, and the deleted row count is discarded, so the
     * caller cannot tell whether anything was removed.
     */
    fun deleteUri(context: Context, uri: Uri) {
        try {
            context.contentResolver.delete(uri, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each findFile call lists the current directory's children, so lookup cost grows with path
     * depth and directory size. A path ending at the volume, such as /storage/ABCD-1234, splits
     * into three segments, skips the loop and returns the tree root itself.
     */
    fun getDocumentFile(uri: Uri): DocumentFile? {
        val storage = getStorageRootForUri(uri)
        // The tree uri is stored per storage root path. When none was saved for this root, there
        // is no document access and null is returned.
        val treeUri = PreferenceHelper.defaultPreference(appCompanion.appContext).getString("tree_uri_$storage", null)
        if (treeUri == null) return null
        var mediaFile = DocumentFile.fromTreeUri(appCompanion.appContext, Uri.parse(treeUri))
        val filePath = uri.path
        // Segments 0 to 2 are the empty lead, "storage" and the volume name, so the walk starts
        // below the volume root, e.g. /storage/ABCD-1234/DCIM/a.jpg looks up DCIM, then a.jpg.
        val pathArray = filePath!!.split("/").toTypedArray()
        for (i in 3 until pathArray.size) {
            // A missing segment at any depth makes the whole lookup null.
            if (mediaFile != null)
                mediaFile = mediaFile.findFile(pathArray[i])
            else
                return null
        }
        return mediaFile
    }

    /**
     * Steps in units of 1024. For example, 1536 keeps the unit K and prints as "1.5 KB", and 2048
     * prints as "2 KB" because the "#.##" pattern drops trailing zeros. The decimal separator
     * follows the default locale, since DecimalFormat is built without one.
     */
    fun formatFileSize(context: Context, size: Long): String {
        return try {
            // Math.abs(Long.MIN_VALUE) overflows back to a negative value, so that one input is
            // clamped to Long.MAX_VALUE.
            var bytes = if (size == Long.MIN_VALUE) Long.MAX_VALUE else Math.abs(size)
            val absBytes = bytes
            // Below 1024 the original signed size is printed unscaled, e.g. 512 gives "512 B".
            if (bytes < 1024) return "$size B"
            val ci: CharacterIterator = StringCharacterIterator("KMGTPE")
            // i is the shift applied to the threshold constant; lowering it by 10 on each pass
            // makes the threshold 1024 times larger, in step with the next unit letter.
            var i = 40
            // Each pass divides by 1024 and moves the unit letter one step along "KMGTPE", so the
            // loop runs at most five times as i goes 40, 30, 20, 10, 0.
            while (i >= 0 && absBytes > 0xfffccccccccccccL shr i) {
                bytes = bytes shr 10
                ci.next()
                i -= 10
            }
            // Puts the sign back so negative sizes format with a leading minus.
            bytes *= java.lang.Long.signum(size).toLong()
            val formatter = DecimalFormat("#.##")
            formatter.roundingMode = RoundingMode.HALF_UP
            // The last division by 1024.0 gives the fraction, shown with at most two decimals and
            // rounded half up.
            String.format("%s %cB", formatter.format(bytes / 1024.0), ci.current())
        } catch (e: Exception) {
            // Any formatting failure falls back to the platform formatter.
            Formatter.formatFileSize(context, size)
        }
    }

    // Looks up the media store content uri for the given file and inserts a new entry when the
    // file is missing there; if no uri is obtained, an asynchronous media scan reports it later
    @Suppress("DEPRECATION")
    fun getMediaContentUri(context: Context, file: File, onScanned: ((Uri?) -> Unit)? = null): Uri? {
        // Anything not classed as video or audio, including files of unknown type, is looked up in
        // the images collection.
        val mediaUri = when (MediaFileFilter.getMediaType(file)) {
            MediaType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            MediaType.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        var foundUri: Uri? = null
        var cursor: Cursor? = null
        try {
            val mimeType = getMimeType(file.extension)
            Logger.Companion.logVerbose("getMediaFileContentUri $mediaUri $mimeType")
            val filePath = file.absolutePath
            // Matches the DATA column against the exact absolute path string, so the same file
            // reached through a differently spelled path finds no row.
            cursor = context.contentResolver.query(
                    mediaUri,
                    arrayOf(MediaStore.MediaColumns._ID),
                    MediaStore.MediaColumns.DATA + "=? ",
                    arrayOf(filePath), null)
            // Only the first matching row is used. Its _ID is appended to the collection uri.
            if (cursor != null && cursor.moveToFirst()) {
                val idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                if (idColumn != -1) {
                    foundUri = Uri.withAppendedPath(mediaUri, cursor.getInt(idColumn).toString())
                }
            } else { // this file is not in the media store
                // Only an existing file is inserted. Otherwise foundUri stays null.
                if (file.exists()) {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DATA, filePath)
                    }
                    // insert yields the new row's uri or null; a null result lets the scan
                    // fallback below run when a callback was given.
                    foundUri = context.contentResolver.insert(mediaUri, values)
                }
            }
        } catch (e: Exception) {
            Logger.Companion.logError(e, "getMediaFileContentUri")
        } finally {
            cursor?.close()
        }
        // The scan runs only when no uri was found and a callback was given. The uri then arrives
        // asynchronously, not in the return value.
        if (foundUri == null && onScanned != null) {
            scanMediaFile(context, file, onScanned)
        }
        return foundUri
    }

    /**
     * Takes the extension without a leading dot, as File.extension gives it; an unknown extension
     * gives null.
     */
    fun getMimeType(extension: String): String? {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }

    /**
     * From N, the readable directories among the storage manager's volumes are returned.
     * Otherwise, or when none qualify, the list starts with primary external storage and adds the
     * root of each mounted secondary volume, derived from the app's external cache directories.
     * getStorageRootForUri takes the first prefix match, so this order decides which root a path
     * maps to.
     */
    fun getStorageDirectories(context: Context): List<File> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val volumePaths = ArrayList<String?>()
            for (volume in storageManager.storageVolumes) {
                getStorageVolumePath(volume)?.let { volumePaths.add(it) }
            }
            val dirs = ArrayList<File>(volumePaths.size)
            for (path in volumePaths)  {
                dirs.add(File(path))
            }
            // check for only directory which exists
            val filteredDirs = ArrayList<File>()
            for (dir in dirs) {
                if (dir.canRead() && dir.isDirectory) {
                    filteredDirs.add(dir)
                }
            }
            // An empty result also falls through to the legacy lookup below.
            if(filteredDirs.isNotEmpty()) {
                return filteredDirs
            }
        }
        // fallback when no readable storage volume was found
        val fsStorages = ArrayList<File>()
        // Added without any readability or mount check, so the fallback list is never empty.
        val sdCard = Environment.getExternalStorageDirectory()
        fsStorages.add(sdCard)
        // The array has one entry per volume and may hold null for volumes that are unavailable,
        // hence the filterNotNull below.
        val externalFilesDirs = context.externalCacheDirs
        if (externalFilesDirs != null) {
            for (file in externalFilesDirs.filterNotNull()) {
                // Skips cache dirs on the primary storage, which was already added.
                if (file.absolutePath.contains(sdCard.absolutePath))
                    continue
                val state = EnvironmentCompat.getStorageState(file)
                if (state != Environment.MEDIA_MOUNTED && state != Environment.MEDIA_MOUNTED_READ_ONLY) continue
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Cuts the app-specific path at "Android" to leave the volume root.
                    val rootPath = file.absolutePath.split("Android").toTypedArray()[0]
                    fsStorages.add(File(rootPath))
                } else {
                    val totalSpace = file.totalSpace

                    // walk up while the parent still lies on the same volume
                    var rootFile: File = file
                    // Climbs while the parent reports the same total space, so it stops at the
                    // volume's mount point.
                    while (true){
                        // At the file system root there is no parent, which also ends the climb.
                        val parentFile = rootFile.parentFile ?: break
                        if (parentFile.totalSpace != totalSpace) break
                        rootFile = parentFile
                    }
                    fsStorages.add(rootFile)

                }
            }
        }

        return fsStorages
    }

    /**
     * Queried on every access rather than cached, so it follows UI mode changes; a missing
     * UiModeManager counts as not a television.
     */
    val isTelevision: Boolean
        get() {
            val uiModeManager = appCompanion.appContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
            return uiModeManager != null && uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

    /**
     * A true read checks READ_EXTERNAL_STORAGE and false checks WRITE_EXTERNAL_STORAGE; only that
     * one permission is tested.
     */
    fun hasStoragePermission(context: Context, read: Boolean): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M on the permission is checked at runtime. Earlier it is granted at install, so
            // true is returned.
            context.checkSelfPermission(if (read)
                Manifest.permission.READ_EXTERNAL_STORAGE else
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * True only on LOLLIPOP or later, for a file uri with an absolute path outside primary
     * external storage that getDocumentFile does not resolve to a directory. For example,
     * /storage/ABCD-1234/DCIM with no saved tree gives true, and any path under primary storage
     * gives false. A resolved plain file still gives true, because only a directory clears the
     * flag.
     */
    fun needsDocumentAccess(uri: Uri): Boolean {
        val filePath = uri.path
        val mediaFile = getDocumentFile(uri)
        var needsDocumentAccess = false
        if (filePath == null) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            "file" == uri.scheme && !TextUtils.isEmpty(filePath) && filePath.startsWith("/") &&
            !filePath.startsWith(Environment.getExternalStorageDirectory().path) &&
            (mediaFile == null || !mediaFile.isDirectory)
        ) {
            needsDocumentAccess = true
        }
        return needsDocumentAccess
    }

    /**
     * Delivers intents whose action equals eventName to receiver within this process until
     * unregisterReceiver is called for it.
     */
    fun registerReceiver(
        context: Context,
        receiver: BroadcastReceiver,
        eventName: String?
    ) {
        val intentToReceiveFilter = IntentFilter(eventName)
        // Local broadcasts stay inside this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentToReceiveFilter)
    }

    /**
     * The intent carries only the action, with no extras or data; registered receivers get it
     * asynchronously on the main thread.
     */
    fun sendBroadcast(
        context: Context,
        eventName: String?
    ) {
        val broadcastIntent = Intent(eventName)
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)
    }

    /**
     * Drops the receiver from every action it was registered for, not only one event name.
     */
    fun unregisterReceiver(
        context: Context,
        receiver: BroadcastReceiver
    ) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

}

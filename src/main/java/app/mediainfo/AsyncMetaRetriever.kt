/*
 * Builds a one-line summary of a media file (extension, duration, size, dimensions and date) on a
 * background HandlerThread and shows it in a TextView. loadMetadata, called on the main thread,
 * either applies a cached summary or records the view-to-file pair in pendingFiles and sends a
 * message. MetaHandler passes that message to loadInfoInto on this thread. loadInfoInto caches the
 * result and posts it back to the main thread. The thread must be started, and views registered
 * before its looper exists are queued in onLooperPrepared. A result is applied only if the view
 * still maps to the same file and its tag equals the file path.
 */
package app.mediainfo

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.format.DateUtils
import android.widget.TextView
import com.quadelix.mediafiles.entities.MediaType
import java.io.File
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class AsyncMetaRetriever(private val context: Context) : HandlerThread("Meta") {

    /**
     * Set by quit() and checked before results are applied, so no text is written once quitting
     * has begun.
     */
    private var quitting: Boolean = false
    private var handler: Handler? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by view, so a recycled view that is bound to a new file replaces its old entry. Each
     * view has at most one pending file.
     */
    private val pendingFiles = ConcurrentHashMap<TextView, File>()
    /**
     * Used only inside loadInfoInto on this thread. currentYear is fixed when the object is built.
     */
    private val calendar = Calendar.getInstance()
    private val currentYear = calendar.get(Calendar.YEAR)

    private class MetaHandler(looper: Looper, thread: AsyncMetaRetriever) : Handler(looper) {
        // The weak reference keeps queued messages from holding the retriever alive. Once it is
        // collected, messages are ignored.
        private val threadRef = WeakReference(thread)

        override fun handleMessage(msg: Message) {
            if (msg.what != 0) return
            val thread = threadRef.get() ?: return
            thread.loadInfoInto(msg.obj as TextView)
        }
    }

    override fun onLooperPrepared() {
        // Until the looper is prepared, handler is null and loadMetadata only stores the pending
        // entry; those views are queued here.
        if (looper != null) {
            handler = MetaHandler(looper, this)
            pendingFiles.keys.forEach { handler?.obtainMessage(0, it)?.sendToTarget() }
        }
    }

    override fun quit(): Boolean {
        quitting = true
        return super.quit()
    }

    /**
     * Null parts are skipped, and ", " goes before every part except the first. For example, "A",
     * null, "B" gives "A, B".
     */
    private fun StringBuilder.appendPart(value: String?) {
        when {
            value == null -> Unit
            isNotEmpty() -> append(", ").append(value)
            else -> append(value)
        }
    }

    private fun loadInfoInto(target: TextView) {
        // Returns early if cancel or reset already removed the entry.
        val file = pendingFiles[target] ?: return
        val sb = StringBuilder()
        var dimensions: String? = null
        var duration: String? = null
        val type = MediaFileFilter.getMediaType(file)
        if (type == MediaType.IMAGE) {
            // inJustDecodeBounds reads only the header, and outWidth and outHeight stay -1 when
            // decoding fails.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, opts)
            val w = opts.outWidth
            val h = opts.outHeight
            if (w != -1 && h != -1) {
                dimensions = "${w}x$h"
            }
        } else {
            val retriever = MediaMetadataRetriever()
            try {
                // With no URI yet, processing stops here and finally still releases the retriever.
                // The callback re-queues the view through loadMetadata when it gets a non-null
                // URI, but only if the view still maps to this file.
                val uri = StorageUtils.getMediaContentUri(context, file) { uri ->
                    if (uri != null && pendingFiles[target] == file && !quitting) {
                        loadMetadata(target, file)
                    }
                } ?: return
                retriever.setDataSource(context, uri)
                var w: String? = null
                var h: String? = null
                // Width and height are read only for video, so other non-image types get duration
                // alone.
                if (type == MediaType.VIDEO) {
                    w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                }
                val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // A missing or non-numeric duration becomes null, and that part is left out.
                val durationMs = durationStr?.let { durationStr.toLongOrNull() }
                duration = durationMs?.let { StorageUtils.formatDuration(it) }
                if (w != null && h != null) {
                    dimensions = "${w}x$h"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                retriever.release()
            }
        }
        try {
            val size = StorageUtils.formatFileSize(context, file.length())
            val ext = file.extension.uppercase(Locale.ENGLISH)
            val lastModified = file.lastModified()
            val date = Date(lastModified)
            calendar.time = date
            // Dates in the current year show an abbreviated month and day without the year. Older
            // dates use the locale's short date.
            val dateString = if (calendar.get(Calendar.YEAR) == currentYear) {
                DateUtils.formatDateTime(
                    context,
                    lastModified,
                    DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_NO_YEAR
                )
            } else {
                DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date)
            }
            sb.appendPart(ext)
            sb.appendPart(duration)
            sb.appendPart(size)
            sb.appendPart(dimensions)
            sb.appendPart(dateString)
            // Checked before the insert, so the cache holds at most 751 entries. At 751 it is
            // emptied completely.
            if (infoCache.size > INFO_CACHE_SIZE) {
                infoCache.clear()
            }
            val info = sb.toString()
            infoCache[file.absolutePath] = info
            // The same checks run again on the main thread, because cancel or a rebinding may have
            // happened in the meantime.
            mainHandler.post {
                if (pendingFiles[target] == file && !quitting) {
                    pendingFiles.remove(target)
                    // A view whose tag now names another file loses its pending entry but keeps
                    // its text.
                    if (target.tag == file.absolutePath) {
                        target.text = info
                        target.isSelected = true
                    }
                }
            }
        } catch (e: Exception) {
            // On failure only the pending entry is dropped. The text stays null, as loadMetadata
            // set it.
            mainHandler.post {
                if (pendingFiles[target] == file && !quitting) pendingFiles.remove(target)
            }
        }
    }

    fun clearInfoCache() {
        infoCache.clear()
    }

    /**
     * Queued messages are dropped. A summary already being built finds no entry when its post
     * runs, so it writes nothing.
     */
    fun reset() {
        handler?.removeMessages(0)
        pendingFiles.clear()
        infoCache.clear()
    }

    fun cancel(target: TextView) {
        handler?.removeMessages(0, target)
        pendingFiles.remove(target)
    }

    private val infoCache = ConcurrentHashMap<String, String>()

    fun loadMetadata(target: TextView, file: File) {
        val cachedInfo = infoCache[file.absolutePath]
        if (cachedInfo != null) {
            target.text = cachedInfo
        } else {
            pendingFiles[target] = file
            // The text is cleared so stale text from a recycled view does not show while loading.
            target.text = null
            // The handler is null until the looper is prepared, and onLooperPrepared sends those
            // entries then.
            handler?.obtainMessage(0, target)?.sendToTarget()
        }
    }

    companion object {
        private const val INFO_CACHE_SIZE = 750
    }
}

/*
 * Decides whether files or whole directory trees hold media by matching file extensions against
 * fixed video, audio and image lists. listMediaFiles keeps each direct child of a directory for
 * which checkIfMedia returns true, blocking on one coroutine per child. checkIfMedia recurses into
 * subdirectories. For each directory it launches one async job in the given scope for the
 * directory's plain files and one per subdirectory, and it stops early once any job finds a match.
 * getMediaType classifies a single file by the same extension lists.
 */
package app.mediainfo

import app.billing.AppSettings
import com.quadelix.mediafiles.entities.MediaType
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object MediaFileFilter {
    /**
     * Used with matches(), so the whole extension must equal one alternative, in any case: "MKV"
     * matches but "mkv2" does not. The extension mp2 is also in the audio list.
     */
    @Suppress("GrazieInspection")
    private val videoPattern = Pattern.compile(
"3g2|" +
"3gp|" +
"3gp2|" +
"3gpp|" +
"asf|" +
"avi|" +
"divx|" +
"dv|" +
"f4v|" +
"flv|" +
"m1v|" +
"m2v|" +
"m2t|" +
"m2ts|" +
"m4v|" +
"mkv|" +
"mov|" +
"mp2|" +
"mp2v|" +
"mp4|" +
"mp4v|" +
"mpe|" +
"mpeg|" +
"mpeg1|" +
"mpeg2|" +
"mpeg4|" +
"mpg|" +
"mpv2|" +
"mts|" +
"ogv|" +
"rec|" +
"rmvb|" +
"ts|" +
"vob|" +
"webm|" +
"wmv", Pattern.CASE_INSENSITIVE)

    @Suppress("GrazieInspection")
    private val audioPattern = Pattern.compile(
"3ga|" +
"a52|" +
"aac|" +
"ac3|" +
"adt|" +
"adts|" +
"aif|" +
"aifc|" +
"aiff|" +
"amr|" +
"ape|" +
"awb|" +
"flac|" +
"m4a|" +
"m4b|" +
"m4p|" +
"mid|" +
"mka|" +
"mpa|" +
"mp1|" +
"mp2|" +
"mp3|" +
"mpga|" +
"oga|" +
"ogg|" +
"opus|" +
"ra|" +
"spx|" +
"wav|" +
"wma", Pattern.CASE_INSENSITIVE)

    @Suppress("GrazieInspection")
    private val imagePattern = Pattern.compile(
"bmp|gif|jpg|jpeg|png|webp|heic|heif", Pattern.CASE_INSENSITIVE
    )

    /**
     * Used with find() on an absolute path, so each alternative only hits where the path ends
     * there. For example, /storage/emulated/0/Android/data matches, but a folder inside it does
     * not.
     */
    private val androidDataPattern = Pattern.compile(
            "android/data$|android/obb$|android/.trash$", Pattern.CASE_INSENSITIVE
        )

    /**
     * Matches "android" anywhere in the path and in any case, so a folder named AndroidBackup is
     * caught as well as Android.
     */
    private val androidPattern = Pattern.compile(
        "android", Pattern.CASE_INSENSITIVE
    )

    /**
     * A file with no extension never passes. Otherwise it passes if any enabled list accepts the
     * extension.
     */
    private fun matchesFilter(file: File, checkVideo: Boolean, checkAudio: Boolean, checkImage: Boolean): Boolean {
        val extension = file.extension

        if (extension.isEmpty()) {
            return false
        }
        if (checkVideo && videoPattern.matcher(extension).matches()) {
            return true
        }
        if (checkAudio && audioPattern.matcher(extension).matches()) {
            return true
        }
        if (checkImage && imagePattern.matcher(extension).matches()) {
            return true
        }
        return false
    }

    /**
     * Video is checked before audio, so mp2 yields VIDEO. Every other extension, including an
     * empty one, falls through to IMAGE.
     */
    @JvmStatic
    fun getMediaType(file: File): MediaType {
        val extension = file.extension
        if (videoPattern.matcher(extension).matches()) {
            return MediaType.VIDEO
        }
        if (audioPattern.matcher(extension).matches()) {
            return MediaType.AUDIO
        }
        return MediaType.IMAGE
    }

    /**
     * Returns true for a file whose extension passes the enabled lists. When recursive, it also
     * returns true for a directory that holds such a file anywhere below. A non-recursive
     * directory, any other path or any exception yields false.
     */
    suspend fun checkIfMedia(
        file: File,
        scope: CoroutineScope,
        recursive: Boolean,
        skipNoMedia: Boolean,
        skipHidden: Boolean,
        includeVideo: Boolean,
        includeAudio: Boolean,
        includeImages: Boolean,
        skipAndroid: Boolean,
    ): Boolean {
        try {
            if (skipHidden && file.isHidden) {
                return false
            }
            if (file.isFile) {
                return matchesFilter(file, includeVideo, includeAudio, includeImages)
            } else if (recursive && file.isDirectory) {
                // These system folders are skipped whatever skipAndroid says.
                if (androidDataPattern.matcher(file.absolutePath).find()) {
                    return false
                }
                // Other android paths are skipped only when the app setting disallows them and the
                // caller also asks to skip them.
                if (!AppSettings.scanAndroidFolder && skipAndroid && androidPattern.matcher(file.absolutePath).find()) {
                    return false
                }
                val listFiles = file.listFiles()
                // listFiles returns null when the directory cannot be read. Both that and an empty
                // directory count as no media.
                if (listFiles.isNullOrEmpty()) {
                    return false
                }
                // A .nomedia marker excludes the whole directory and everything below it.
                if (skipNoMedia && listFiles.any { it.name == ".nomedia" }) {
                    return false
                }

                // The first entry holds all plain files of the directory, every further entry is one subdirectory.
                val mediaCandidates = listOf<Any>(listFiles.filter { it.isFile }) + listFiles.filter { it.isDirectory }
                // Shared by all jobs of this call. Once it is set, later jobs skip their search.
                val resultFlag = AtomicBoolean(false)
                val mutex = Mutex()
                val jobs = ArrayList<Deferred<Unit>>()
                // Every job body first waits for this same mutex. Holding it while the jobs are
                // created means no body starts before the jobs list is complete, so the cancel
                // loop sees all jobs.
                mutex.withLock {
                    mediaCandidates.forEachIndexed { index, candidate ->
                        jobs.add(scope.async {
                            // Jobs run one at a time under this lock, so the flag check and the
                            // list read do not overlap. Each recursive call makes its own mutex,
                            // so nesting does not block on this one.
                            mutex.withLock {
                                if (!resultFlag.get()) {
                                    val resultFound =
                                        if (index == 0) (candidate as List<*>).any {
                                            checkIfMedia(
                                                it as File,
                                                scope,
                                                recursive,
                                                skipNoMedia,
                                                skipHidden,
                                                includeVideo,
                                                includeAudio,
                                                includeImages,
                                                skipAndroid
                                            )
                                        }
                                        else checkIfMedia(
                                            (candidate as File),
                                            scope,
                                            recursive,
                                            skipNoMedia,
                                            skipHidden,
                                            includeVideo,
                                            includeAudio,
                                            includeImages,
                                            skipAndroid
                                        )
                                    if (resultFound) {
                                        resultFlag.set(true)
                                        // Cancels every other job of this call that is still
                                        // active.
                                        jobs.filter { it != this }
                                            .forEach { if (it.isActive) it.cancel() }
                                    }
                                }
                            }
                        })
                    }
                }
                // Cancelled jobs make awaitAll throw CancellationException. It is swallowed here
                // so the flag can still be read.
                try {
                    jobs.awaitAll()
                } catch (e: CancellationException) {
                }

                return resultFlag.get()
            }
            return false
        } catch (e: Exception) {
            return false
        }
    }
}

/**
 * Filters only the direct children of the receiver. A child directory is kept when checkIfMedia
 * finds media inside it. skipAndroid has no default and must be passed.
 */
fun File.listMediaFiles(
    coroutineScope: CoroutineScope,
    recursive: Boolean = true,
    skipNoMedia: Boolean = true,
    skipHidden: Boolean = true,
    includeVideo: Boolean = true,
    includeAudio: Boolean = true,
    includeImages: Boolean = true,
    skipAndroid: Boolean,
): Array<File> {
    fun isMediaFile(file: File): Boolean {
        // runBlocking makes each child check synchronous inside the listFiles filter, while the
        // nested jobs run in coroutineScope.
        return runBlocking {
            MediaFileFilter.checkIfMedia(
                file,
                coroutineScope,
                recursive,
                skipNoMedia,
                skipHidden,
                includeVideo,
                includeAudio,
                includeImages,
                skipAndroid
            )
        }
    }
    // A receiver that is not a directory, or cannot be read, gives an empty array instead of null.
    return listFiles { f -> isMediaFile(f) } ?: arrayOf()
}

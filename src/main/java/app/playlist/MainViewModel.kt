/*
 * Browses storage folders for media files and publishes the result as LiveData. openFolder cancels
 * any running load, posts Loading, then in a coroutine either shows the storage roots or lists a
 * directory's media off the main thread, and posts Success along with a title and path pair.
 * currentFolder, atRoot and job are the state shared between these steps. After each completed
 * load, a FileChangeObserver is attached to the current folder and calls openFolder again when the
 * folder changes; onCleared stops it. The last opened path is saved in AppSettings, so
 * findDefaultFolder can reopen it at the next start.
 */
package app.playlist

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.AppSettings
import app.media.state.LoadState
import app.mediainfo.FileChangeObserver
import app.mediainfo.StorageUtils
import app.mediainfo.JobUtilsKt.isActive
import app.mediainfo.listMediaFiles
import com.quadelix.mediafiles.App
import com.quadelix.mediafiles.R
import com.quadelix.mediafiles.entities.FileSort
import com.quadelix.mediafiles.entities.MediaType
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class MainViewModel : ViewModel() {

    val rootFolders: List<File> = StorageUtils.getStorageDirectories(App.getInstance())
    /**
     * Opening one of these parents, a null file or an empty path goes back to the list of storage
     * roots rather than into a directory.
     */
    private val rootParents = rootFolders.map { it.parentFile }

    /**
     * Written inside the load coroutine and read through isAtRoot and updateTitle.
     */
    private val atRoot = AtomicBoolean(true)
    val isAtRoot: Boolean get() = atRoot.get()

    private var job: Job? = null
    private var folderObserver: FileChangeObserver? = null

    private val foldersState = MutableLiveData<LoadState<List<File>>>(LoadState.Initial.instance as LoadState<List<File>>) // holds current state of items, use as (live) data
    val folders: LiveData<LoadState<List<File>>> = foldersState // expose for live data

    private val titleState = MutableLiveData<Pair<String, String?>>()
    val title: LiveData<Pair<String, String?>> = titleState

    var currentFolder: File? = findDefaultFolder()
        private set

    /**
     * Returns the last opened folder if the app should start there and it is still a directory.
     */
    private fun findDefaultFolder(): File? {
      if (AppSettings.startLastFolder) {
        val path = AppSettings.lastBrowserPath
        if (path != null) {
          return File(path).takeIf { it.exists() && it.isDirectory }
        }
      }
      return null
    }

    private fun setLoadingState() {
        foldersState.postValue(LoadState.Loading.instance as LoadState<List<File>>)
    }

    fun openFolder(file: File? = currentFolder, force: Boolean = false) {
        // With force, a reload is skipped while the previous load is still running instead of
        // restarting it.
        if (force && isActive(job)) return
        job?.cancel()
        setLoadingState()
        job = viewModelScope.launch {
            val files: List<File>
            if (file == null || file.absolutePath.isEmpty() || rootParents.contains(file)) {
                atRoot.set(true)
                files = rootFolders
                AppSettings.lastBrowserPath = null
                // currentFolder may become null or a root parent here, so updateTitle shows the
                // app name with no path.
                currentFolder = file
                updateTitle(file)
            } else if (!file.exists() || !file.isDirectory) {
                // was deleted
                if (file.absolutePath == currentFolder?.absolutePath) {
                  // This nested call replaces job with a fresh load of the parent, walking upward
                  // until an existing folder or the root list is reached.
                  openFolder(file.parentFile)
                } else {
                  // A deleted entry that is not the open folder is only removed from the list
                  // already shown.
                  folders.value?.getDataOrNull()?.let {
                    foldersState.postValue(LoadState.Success(it.filter { it.absolutePath != file.absolutePath }))
                  }
                }
                return@launch
            } else { // file exists and is a directory now
                atRoot.set(false)
                currentFolder = file
                updateTitle(file)
                // The first entry is the parent, used to go up. A missing parent becomes File(""),
                // whose empty path sends the next openFolder to the root branch.
                val folderFiles = mutableListOf(file.parentFile ?: File(""))
                files = folderFiles
                withContext(Dispatchers.IO) {
                  val mediaTypes = AppSettings.mediaTypes
                  folderFiles.addAll(sortAndGroup(
                    file.listMediaFiles(
                      this,
                      skipNoMedia = !AppSettings.noMediaScan,
                      includeVideo = MediaType.VIDEO in mediaTypes,
                      includeAudio = MediaType.AUDIO in mediaTypes,
                      includeImages = MediaType.IMAGE in mediaTypes,
                      skipAndroid = rootFolders.contains(file)
                    ).toList()
                  ))
                }
                // Saved only after the listing finished, so a deleted folder is never stored as
                // the last path.
                AppSettings.lastBrowserPath = file.absolutePath
            }
            updateFolderObserver()
            foldersState.postValue(LoadState.Success(files))
        }
    }

    private fun updateFolderObserver() {
      try {
        val file = currentFolder
        if (file == null || file.absolutePath.isEmpty() || rootParents.contains(file)) {
          folderObserver?.stopWatching()
          folderObserver = null
        } else if (folderObserver?.path != file.absolutePath) {
          folderObserver?.stopWatching()
          folderObserver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) FileChangeObserver(file) { openFolder() } else FileChangeObserver(file.absolutePath) { openFolder() }
          folderObserver?.startWatching()
        }
      } catch (e: Exception) {
        // Failures are logged and swallowed, so a folder that cannot be watched still loads.
        e.printStackTrace()
      }
    }

    private fun sortAndGroup(files: List<File>): List<File> {
      val sorted = try {
        files.sortedWith(
          when (AppSettings.fileSort) {
            FileSort.NAME_ASC -> SortByNameAsc()
            FileSort.NAME_DESC -> SortByNameDesc()
            FileSort.DATE_ASC -> SortByDateAsc()
            FileSort.DATE_DESC -> SortByDateDesc()
          }
        )
      } catch (e: Exception) {
        // If sorting throws, the listing order is kept.
        files
      }
      // Directories come first, then files, each in sorted order. With name ascending, [b.mp3, c/,
      // a/] becomes [a/, c/, b.mp3]. Entries that are neither a directory nor a file are dropped.
      return sorted.filter { it.isDirectory } + sorted.filter { it.isFile }
    }

    class SortByNameAsc : Comparator<File> {
        /**
         * Plain String comparison is case-sensitive, so "Zed" sorts before "apple".
         */
        override fun compare(file1: File, file2: File): Int = compareValues(file1.name, file2.name)
    }

    class SortByNameDesc : Comparator<File> {
        override fun compare(file1: File, file2: File): Int = compareValues(file2.name, file1.name)
    }

    class SortByDateAsc : Comparator<File> {
        override fun compare(file1: File, file2: File): Int = compareValues(file1.lastModified(), file2.lastModified())
    }

    class SortByDateDesc : Comparator<File> {
        override fun compare(file1: File, file2: File): Int = compareValues(file2.lastModified(), file1.lastModified())
    }

    private fun updateTitle(file: File?) {
        // At the root the title is the app name with a null path. For a storage root it is the
        // storage label, and otherwise the folder name.
        val title = if (atRoot.get() || file == null) App.getInstance().getString(R.string.app_short_name)
            else if (rootFolders.contains(file)) StorageUtils.getStorageLabel(App.getInstance(), file)
            else file.name
        val path = if (atRoot.get() || file == null) null else file.absolutePath
        titleState.postValue(title to path)
    }

    override fun onCleared() {
        super.onCleared()
        folderObserver?.stopWatching()
        folderObserver = null
    }

    /**
     * Picks the first root whose path is a prefix of the current folder's path. It falls back to
     * the first root, and first() throws when rootFolders is empty.
     */
    fun findRootOfCurrent(): File = rootFolders.find { currentFolder?.absolutePath?.startsWith(it.absolutePath) == true } ?: rootFolders.first()

    fun isRootFolder(file: File): Boolean = rootFolders.contains(file)
}

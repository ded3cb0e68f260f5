/*
 * Holds the app's user settings as typed properties over the default preference store. Each getter
 * reads one key with a fallback default, and each setter writes it straight back, so nothing is
 * cached here. Enum settings are stored by constant name and rebuilt with valueOf. The media type
 * selection is stored as a set of names. toggleMediaType works through the mediaTypes property to
 * keep at least one type selected.
 */
package app.billing

import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatDelegate
import app.mediainfo.ToastHelper
import com.quadelix.mediafiles.App
import com.quadelix.mediafiles.R
import com.quadelix.mediafiles.entities.FileSort
import com.quadelix.mediafiles.entities.MediaType
import com.quadelix.mediafiles.entities.OpenIn
import preference.PreferenceHelper

object AppSettings {
    /**
     * Each helper looks the store up again through App.getInstance(), so the object keeps no
     * reference to it and the application instance must exist before any setting is read.
     */
    private fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return PreferenceHelper.defaultPreference(App.getInstance()).getBoolean(key, defaultValue)
    }

    private fun getInt(key: String, defaultValue: Int): Int {
        return PreferenceHelper.defaultPreference(App.getInstance()).getInt(key, defaultValue)
    }

    private fun getString(key: String, defaultValue: String?): String? {
        return PreferenceHelper.defaultPreference(App.getInstance()).getString(key, defaultValue)
    }

    private fun getStringSet(key: String, defaultValue: Set<String>?): Set<String>? {
        return PreferenceHelper.defaultPreference(App.getInstance()).getStringSet(key, defaultValue)
    }

    private fun putBoolean(key: String, value: Boolean) {
        // Each setter opens its own editor and applies a single key, so changing two properties
        // makes two separate writes.
        PreferenceHelper.defaultPreference(App.getInstance()).edit().putBoolean(key, value).apply()
    }

    private fun putInt(key: String, value: Int) {
        PreferenceHelper.defaultPreference(App.getInstance()).edit().putInt(key, value).apply()
    }

    private fun putString(key: String, value: String?) {
        PreferenceHelper.defaultPreference(App.getInstance()).edit().putString(key, value).apply()
    }

    private fun putStringSet(key: String, value: Set<String>?) {
        PreferenceHelper.defaultPreference(App.getInstance()).edit().putStringSet(key, value).apply()
    }

    var openIn: OpenIn
        get() {
            var openIn = getString("openIn", OpenIn.DEFAULT_APP.name)
            if (openIn == null) {
                openIn = OpenIn.DEFAULT_APP.name
            }
            // The null check only covers a missing value; valueOf throws if the stored text is not
            // the name of an OpenIn constant.
            return OpenIn.valueOf(openIn)
        }
        set(openIn) {
            putString("openIn", openIn.name)
        }

    var scanAndroidFolder: Boolean
        get() {
            return getBoolean("scanAndroidFolder", true)
        }
        set(value) {
            putBoolean("scanAndroidFolder", value)
        }

    var screenOrientation: Int
        get() {
            return getInt("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_USER)
        }
        set(value) {
            putInt("screenOrientation", value)
        }

    var fileSort: FileSort
        get() {
            var fileSort = getString("fileSort", FileSort.NAME_ASC.name)
            if (fileSort == null) {
                fileSort = FileSort.NAME_ASC.name
            }
            // Same pattern as openIn: an absent value falls back to NAME_ASC, and an unknown
            // stored name makes valueOf throw.
            return FileSort.valueOf(fileSort)
        }
        set(fileSort) {
            putString("fileSort", fileSort.name)
        }

    var startLastFolder: Boolean
        get() {
            return getBoolean("startLastFolder", false)
        }
        set(value) {
            putBoolean("startLastFolder", value)
        }

    var versionCode: Int
        get() {
            return getInt("versionCode", 0)
        }
        set(value) {
            putInt("versionCode", value)
        }

    var mediaTypes: Array<MediaType>
        get() {
            // The default holds every MediaType, so with nothing stored all types count as
            // selected.
            val types = MediaType.values()
            val arrayList = ArrayList<String>(types.size)
            for (type in types) {
                arrayList.add(type.name)
            }
            val stringSet = getStringSet("mediaTypes", arrayList.toSet())
            return if (stringSet != null) {
                val storedTypes = ArrayList<MediaType>(stringSet.size)
                // The result follows the stored set's iteration order, not the enum order, and an
                // unknown name makes valueOf throw.
                for (name in stringSet) {
                    storedTypes.add(MediaType.valueOf(name))
                }
                storedTypes.toTypedArray()
            } else types
        }
        set(value) {
            val arrayList = ArrayList<String>(value.size)
            for (mediaType in value) {
                arrayList.add(mediaType.name)
            }
            // The names pass through a set, so a type given twice is stored once.
            putStringSet("mediaTypes", arrayList.toSet())
        }

    var nightMode: Int
        get() {
            // A television starts dark; elsewhere the default follows the system.
            return getInt("nightMode", if (App.isTelevision()) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
        set(value) {
            putInt("nightMode", value)
        }

    var backBtnPreviousFolder: Boolean
        get() {
            return getBoolean("backBtnPreviousFolder", true)
        }
        set(value) {
            putBoolean("backBtnPreviousFolder", value)
        }

    var firstRun: Boolean
        get() {
            return getBoolean("firstRun", true)
        }
        set(value) {
            putBoolean("firstRun", value)
        }

    var noMediaScan: Boolean
        get() {
            return getBoolean("noMediaScan", true)
        }
        set(value) {
            putBoolean("noMediaScan", value)
        }

    var lastBrowserPath: String?
        get() {
            // The default is null, so callers must handle the case where no path has been saved.
            return getString("lastBrowserPath", null)
        }
        set(value) {
            putString("lastBrowserPath", value)
        }

    // Adds or removes the media type; refuses to remove the last remaining one
    fun toggleMediaType(mediaType: MediaType): Boolean {
        // Returns whether the type is selected afterwards. With [A, B] stored, toggling A stores
        // [B] and returns false. With only [A] stored, toggling A shows the toast, stores nothing
        // and returns true. Toggling an absent C appends it and returns true.
        val contains = mediaTypes.contains(mediaType)
        // Each read of mediaTypes goes back to the store, so selected is a second fresh copy of
        // the list checked above.
        val selected = mediaTypes
        if (contains) {
            val arrayList = ArrayList<MediaType>()
            for (type in selected) {
                if (type != mediaType) {
                    arrayList.add(type)
                }
            }
            val remaining = arrayList.toTypedArray()
            if (remaining.isEmpty()) {
                ToastHelper.INSTANCE.showShort(App.getInstance(), R.string.menu_media_types_at_least_one_msg)
                return contains
            }
            mediaTypes = remaining
        } else {
            mediaTypes = selected + mediaType
        }
        return !contains
    }

    /**
     * Runs once, on the object's first use. A stored false firstRun is written back as true, and
     * versionCode is set to 7 whenever any other value is stored.
     */
    init {
        if (!firstRun) {
            firstRun = true
        }
        if (7 != versionCode) {
            versionCode = 7
        }
    }
}

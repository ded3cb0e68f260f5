package app.billing

import app.mediainfo.ToastHelper
import com.quadelix.mediafiles.App
import com.quadelix.mediafiles.R
import com.quadelix.mediafiles.entities.FileSort
import com.quadelix.mediafiles.entities.MediaType
import com.quadelix.mediafiles.entities.OpenIn
import preference.PreferenceHelper

object AppSettings {
    private fun getBoolean2(str: String, obj: Boolean): Boolean {
        return PreferenceHelper.defaultPreference(App.getInstance()).getBoolean(str, obj)
    }

    private fun getInt2(str: String, i: Int): Int {
        return PreferenceHelper.defaultPreference(App.getInstance()).getInt(str, i)
    }

    private fun getString2(str: String, str2: String?): String? {
        return PreferenceHelper.defaultPreference(App.getInstance()).getString(str, str2)
    }

    private fun getStringSet2(str: String, set: Set<String>?): Set<String>? {
        return PreferenceHelper.defaultPreference(App.getInstance()).getStringSet(str, set)
    }

    private fun putBoolean2(str: String, z: Boolean) {
        PreferenceHelper.defaultPreference(App.getInstance()).edit().putBoolean(str, z).apply()
    }

    private fun putInt2(str: String, i: Int) {
        PreferenceHelper.defaultPreference(App.getInstance()).edit().putInt(str, i).apply()
    }

    private fun putString2(str: String, str2: String?) {
        PreferenceHelper.defaultPreference(App.getInstance()).edit().putString(str, str2).apply()
    }

    private fun putStringSet2(str: String, set: Set<String>?) {
        PreferenceHelper.defaultPreference(App.getInstance()).edit().putStringSet(str, set).apply()
    }

    var openIn: OpenIn
        get() {
            var openIn = AppSettings.getString2("openIn", OpenIn.DEFAULT_APP.name)
            if (openIn == null) {
                openIn = OpenIn.DEFAULT_APP.name
            }
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            return OpenIn.valueOf(openIn)
        }
        set(openIn) {
            AppSettings.putString2("openIn", openIn.name)
        }

    var scanAndroidFolder: Boolean
        get() {
            return AppSettings.getBoolean2("scanAndroidFolder", true)
        }
        set(z) {
            AppSettings.putBoolean2("scanAndroidFolder", z)
        }

    var screenOrientation: Int
        get() {
            return AppSettings.getInt2("screenOrientation", 2)
        }
        set(i) {
            AppSettings.putInt2("screenOrientation", i)
        }

    var fileSort: FileSort
        get() {
            var fileSort = AppSettings.getString2("fileSort", FileSort.NAME_ASC.name)
            if (fileSort == null) {
                fileSort = FileSort.NAME_ASC.name
            }
            return FileSort.valueOf(fileSort)
        }
        set(fileSort) {
            AppSettings.putString2("fileSort", fileSort.name)
        }

    var startLastFolder: Boolean
        get() {
            return AppSettings.getBoolean2("startLastFolder", false)
        }
        set(z) {
            AppSettings.putBoolean2("startLastFolder", z)
        }

    var versionCode: Int
        get() {
            return AppSettings.getInt2("versionCode", 0)
        }
        set(i) {
            AppSettings.putInt2("versionCode", i)
        }

    /**
     * The default is every MediaType, so a fresh install has all types selected.
     */
    var mediaTypes: Array<MediaType>
        get() {
            val types = MediaType.values()
            val arrayList = ArrayList<String>(types.size)
            var i = 0
            val length = types.size
            while (i < length) {
                arrayList.add(types[i].name)
                i++
            }
            // Stored as a string set, so the order of the returned array is not the declaration order.
            val stringSet = AppSettings.getStringSet2("mediaTypes", arrayList.toSet())
            return if (stringSet != null) {
                val arrayList2 = ArrayList<MediaType>(stringSet.size)
                for (mediaType2 in stringSet) {
                    // A stored name that no longer matches a constant throws IllegalArgumentException
                    // here.
                    arrayList2.add(MediaType.valueOf(mediaType2))
                }
                arrayList2.toTypedArray()
            } else types
        }
        set(mediaTypeArr) {
            val arrayList = ArrayList<String>(mediaTypeArr.size)
            for (mediaType in mediaTypeArr) {
                arrayList.add(mediaType.name)
            }
            // Duplicate entries collapse in the set, so [A, A] is stored as {A}.
            AppSettings.putStringSet2("mediaTypes", arrayList.toSet())
        }

    var nightMode: Int
        get() {
            // The default depends on whether App is initialized: 2 if it is, -1 if not.
            return AppSettings.getInt2("nightMode", if (App.isInitialized()) 2 else -1)
        }
        set(i) {
            AppSettings.putInt2("nightMode", i)
        }

    var backBtnPreviousFolder: Boolean
        get() {
            return AppSettings.getBoolean2("backBtnPreviousFolder", true)
        }
        set(z) {
            AppSettings.putBoolean2("backBtnPreviousFolder", z)
        }

    var firstRun: Boolean
        get() {
            return AppSettings.getBoolean2("firstRun", true)
        }
        set(z) {
            AppSettings.putBoolean2("firstRun", z)
        }

    var noMediaScan: Boolean
        get() {
            return AppSettings.getBoolean2("noMediaScan", true)
        }
        set(z) {
            AppSettings.putBoolean2("noMediaScan", z)
        }

    var lastBrowserPath: String?
        get() {
            // Null until a path has been saved.
            return AppSettings.getString2("lastBrowserPath", null)
        }
        set(str) {
            AppSettings.putString2("lastBrowserPath", str)
        }

    // Adds or removes the media type; refuses to remove the last remaining one
    fun toggleMediaType(mediaType: MediaType): Boolean {
        val contains = mediaTypes.contains(mediaType)
        val mediaType2 = mediaTypes
        if (contains) {
            val arrayList = ArrayList<MediaType>()
            for (mediaType3 in mediaType2) {
                if (mediaType3 != mediaType) {
                    arrayList.add(mediaType3)
                }
            }
            val typeArr = arrayList.toTypedArray()
            // With only [A] selected, toggling A leaves nothing, so the toast is shown and nothing
            // is saved.
            if (typeArr.size == 0) {
                ToastHelper.INSTANCE.showShort(App.getInstance(), R.string.menu_media_types_at_least_one_msg)
                // Returns true, since the type stays selected.
                return contains
            }
            mediaTypes = typeArr
        } else {
            // No duplicate can be added here, because this branch runs only when the type is
            // absent.
            mediaTypes = mediaType2 + mediaType
        }
        // The result is whether the type is selected after the toggle.
        return !contains
    }

    /**
     * Runs once, on first access to the object; it stores 7 as the version code whenever another
     * value is stored.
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

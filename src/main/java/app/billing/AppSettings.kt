package app.billing

import app.mediainfo.ToastHelper
import app.res.Preferences
import com.quadelix.mediafiles.App
import com.quadelix.mediafiles.R
import com.quadelix.mediafiles.entities.FileSort
import com.quadelix.mediafiles.entities.MediaType
import com.quadelix.mediafiles.entities.OpenIn

object AppSettings {
    /**
     * Runs once, on first access to the object; it stores 7 as the version code whenever another
     * value is stored.
     */
    init {
        if (!AppSettings.get__firstRun()) {
            AppSettings.set__firstRun(true)
        }
        if (7 != AppSettings.get__versionCode()) {
            AppSettings.set__versionCode(7)
        }
    }

    private fun getBoolean2(str: String, obj: Boolean): Boolean {
        return Preferences.prefs(App.instance).getBoolean(str, obj)
    }

    private fun getInt2(str: String, i: Int): Int {
        return Preferences.prefs(App.instance).getInt(str, i)
    }

    private fun getString2(str: String, str2: String?): String? {
        return Preferences.prefs(App.instance).getString(str, str2)
    }

    private fun getStringSet2(str: String, set: Set<String>?): Set<String>? {
        return Preferences.prefs(App.instance).getStringSet(str, set)
    }

    private fun putBoolean2(str: String, z: Boolean) {
        Preferences.prefs(App.instance).edit().putBoolean(str, z).apply()
    }

    private fun putInt2(str: String, i: Int) {
        Preferences.prefs(App.instance).edit().putInt(str, i).apply()
    }

    private fun putString2(str: String, str2: String?) {
        Preferences.prefs(App.instance).edit().putString(str, str2).apply()
    }

    private fun putStringSet2(str: String, set: Set<String>?) {
        Preferences.prefs(App.instance).edit().putStringSet(str, set).apply()
    }

    fun get__openIn(): OpenIn {
        var openIn = AppSettings.getString2("openIn", OpenIn.DEFAULT_APP.name)
        if (openIn == null) {
            openIn = OpenIn.DEFAULT_APP.name
        }
        // valueOf throws IllegalArgumentException if the stored name matches no constant.
        return OpenIn.valueOf(openIn)
    }

    fun set__openIn(openIn: OpenIn) {
        AppSettings.putString2("openIn", openIn.name)
    }

    fun get__scanAndroidFolder(): Boolean {
        return AppSettings.getBoolean2("scanAndroidFolder", true)
    }

    fun set__scanAndroidFolder(z: Boolean) {
        AppSettings.putBoolean2("scanAndroidFolder", z)
    }

    fun get__screenOrientation(): Int {
        return AppSettings.getInt2("screenOrientation", 2)
    }

    fun set__screenOrientation(i: Int) {
        AppSettings.putInt2("screenOrientation", i)
    }

    fun get__fileSort(): FileSort {
        var fileSort = AppSettings.getString2("fileSort", FileSort.NAME_ASC.name)
        if (fileSort == null) {
            fileSort = FileSort.NAME_ASC.name
        }
        return FileSort.valueOf(fileSort)
    }

    fun set__fileSort(fileSort: FileSort) {
        AppSettings.putString2("fileSort", fileSort.name)
    }

    fun get__startLastFolder(): Boolean {
        return AppSettings.getBoolean2("startLastFolder", false)
    }

    fun set__startLastFolder(z: Boolean) {
        AppSettings.putBoolean2("startLastFolder", z)
    }

    fun get__versionCode(): Int {
        return AppSettings.getInt2("versionCode", 0)
    }

    fun set__versionCode(i: Int) {
        AppSettings.putInt2("versionCode", i)
    }

    /**
     * The default is every MediaType, so a fresh install has all types selected.
     */
    fun get__mediaTypes(): Array<MediaType> {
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

    fun set__mediaTypes(mediaTypeArr: Array<MediaType>) {
        val arrayList = ArrayList<String>(mediaTypeArr.size)
        for (mediaType in mediaTypeArr) {
            arrayList.add(mediaType.name)
        }
        // Duplicate entries collapse in the set, so [A, A] is stored as {A}.
        AppSettings.putStringSet2("mediaTypes", arrayList.toSet())
    }

    fun get__nightMode(): Int {
        // The default depends on whether App is initialized: 2 if it is, -1 if not.
        return AppSettings.getInt2("nightMode", if (App.isInitialized()) 2 else -1)
    }

    fun set__nightMode(i: Int) {
        AppSettings.putInt2("nightMode", i)
    }

    fun get__backBtnPreviousFolder(): Boolean {
        return AppSettings.getBoolean2("backBtnPreviousFolder", true)
    }

    fun set__backBtnPreviousFolder(z: Boolean) {
        AppSettings.putBoolean2("backBtnPreviousFolder", z)
    }

    fun get__firstRun(): Boolean {
        return AppSettings.getBoolean2("firstRun", true)
    }

    fun set__firstRun(z: Boolean) {
        AppSettings.putBoolean2("firstRun", z)
    }

    fun get__noMediaScan(): Boolean {
        return AppSettings.getBoolean2("noMediaScan", true)
    }

    fun set__noMediaScan(z: Boolean) {
        AppSettings.putBoolean2("noMediaScan", z)
    }

    fun get__lastBrowserPath(): String? {
        // Null until a path has been saved.
        return AppSettings.getString2("lastBrowserPath", null)
    }

    fun set__lastBrowserPath(str: String?) {
        AppSettings.putString2("lastBrowserPath", str)
    }

    // Adds or removes the media type; refuses to remove the last remaining one
    fun toggleMediaType(mediaType: MediaType): Boolean {
        val contains = AppSettings.get__mediaTypes().contains(mediaType)
        val mediaType2 = AppSettings.get__mediaTypes()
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
                ToastHelper.showShort(App.instance, R.string.menu_media_types_at_least_one_msg)
                // Returns true, since the type stays selected.
                return contains
            }
            AppSettings.set__mediaTypes(typeArr)
        } else {
            // No duplicate can be added here, because this branch runs only when the type is
            // absent.
            AppSettings.set__mediaTypes(mediaType2 + mediaType)
        }
        // The result is whether the type is selected after the toggle.
        return !contains
    }
}

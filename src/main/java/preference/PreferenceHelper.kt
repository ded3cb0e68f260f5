/*
 * Returns the app's default shared preferences through the deprecated framework call, with the
 * warning suppressed.
 */
package preference

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceHelper {
    @Suppress("DEPRECATION")
    fun defaultPreference(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}

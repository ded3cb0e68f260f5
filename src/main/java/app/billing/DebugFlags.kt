/*
 * Reports whether the running app is debuggable, read from its application flags.
 */
package app.billing

import android.content.pm.ApplicationInfo
import com.quadelix.mediafiles.App

object DebugFlags {
    fun isDebug(): Boolean = App.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}

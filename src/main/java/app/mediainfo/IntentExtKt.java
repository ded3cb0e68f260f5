/*
 * Tells whether any activity resolves the intent, using the package manager's lookup.
 */
package app.mediainfo;

import android.content.Intent;
import android.content.pm.PackageManager;

public final class IntentExtKt {
    public static final boolean isResolvable(Intent intent, PackageManager packageManager) {
        return intent.resolveActivity(packageManager) != null;
    }
}

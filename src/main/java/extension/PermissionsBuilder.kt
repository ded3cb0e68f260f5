/*
 * Configures a requester with the given permissions and with a fragment provider over this
 * activity's support fragment manager, and sets both before returning it.
 */
package extension

import androidx.fragment.app.FragmentActivity
import permission.ActivityPermissionRequester
import permissions.PermissionsFragmentProvider

/**
 * A requester for the given permissions, asking through a headless fragment of this activity.
 */
fun FragmentActivity.permissionsBuilder(vararg permissions: String): ActivityPermissionRequester =
    ActivityPermissionRequester(this).apply {
        withPermissions(*permissions)
        withRuntimeProvider(PermissionsFragmentProvider(supportFragmentManager))
    }

/*
 * Supplies the PermissionRequester for a FragmentManager by keeping a single PermissionsFragment
 * under a fixed tag.
 */
package permissions;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class PermissionsFragmentProvider implements PermissionRequesterProvider {
  private final FragmentManager fragmentManager;
  public static final PermissionsFragmentProvider.Companion Companion = new PermissionsFragmentProvider.Companion();

  public PermissionsFragmentProvider(FragmentManager manager) {
    this.fragmentManager = manager;
  }

  // Reuses the fragment already added under the tag, otherwise adds a new one
  @Override
  public PermissionRequester getPermissionsFragment() {
    // A fragment found under the tag that does not implement PermissionRequester is treated as
    // absent, and a new one is added under the same tag.
    Fragment fragment = this.fragmentManager.findFragmentByTag("KPermissionsFragment");
    Object existing;
    if (fragment instanceof PermissionRequester) {
      existing = (PermissionRequester)fragment;
    } else {
      existing = null;
    }

    Object requester = existing;
    if (existing == null) {
      PermissionsFragment permissionRequester = new PermissionsFragment();
      requester = permissionRequester;
      // commitNow attaches the fragment before returning, so the next call finds it by tag instead
      // of adding a second one.
      this.fragmentManager.beginTransaction().add((Fragment)permissionRequester, "KPermissionsFragment").commitNow();
    }

    return (PermissionRequester)requester;
  }

  public static final class Companion {
    private Companion() {
    }
  }
}

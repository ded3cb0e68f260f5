/*
 * Runs system permission requests in two steps. requestPermissions registers a callback for an
 * exact array. rerequest then starts the request: it remembers the whole array as pending and asks
 * only for the permissions not yet held. report answers the callback stored under the pending
 * array with one status per pending permission, in order. The denied set lasts as long as the
 * fragment, and it is what tells a first denial from a repeat.
 */
package permissions;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import status.PermissionStatus;

/**
 * Headless fragment that asks the system for permissions and classifies the answer. A denial the
 * system leaves a rationale for is SHOULD_SHOW_RATIONALE. A denial without rationale is DENIED the
 * first time this fragment sees that permission denied, and PERMANENTLY_DENIED after that.
 */
public final class PermissionsFragment extends Fragment implements PermissionRequester {
  /**
   * Keyed by content, since Arrays.asList lists compare element by element. The same permissions
   * in the same order replace an earlier callback; another order is a separate key.
   */
  private final Map<List<String>, PermissionRequester.ResultCallback> callbacks = new HashMap<>();
  private final Set<String> denied = new HashSet<>();
  private String[] pending;
  // Registered at construction, as the launcher must exist before the fragment is created.
  private final ActivityResultLauncher<String[]> launcher = this.registerForActivityResult(
      new ActivityResultContracts.RequestMultiplePermissions(), grants -> {
        // An interrupted request is answered with no permissions at all; it reports nothing.
        if (!grants.isEmpty()) {
          this.report(grants);
        }
      });

  @Override
  public void requestPermissions(String[] permissions, PermissionRequester.ResultCallback callback) {
    // Only stores the callback; nothing is asked until rerequest runs with an equal array.
    this.callbacks.put(Arrays.asList(permissions), callback);
  }

  @Override
  public void rerequest(String[] permissions) {
    List<String> missing = new ArrayList<>();
    for (String permission : permissions) {
      if (!this.isGranted(permission)) {
        missing.add(permission);
      }
    }
    this.pending = permissions;
    // When everything is already held, nothing is launched: report runs at once, and every status
    // comes out GRANTED through isGranted.
    if (missing.isEmpty()) {
      this.report(Collections.emptyMap());
    } else {
      this.launcher.launch(missing.toArray(new String[0]));
    }
  }

  private void report(Map<String, Boolean> grants) {
    // After a recreation the result arrives at a new fragment that has no request to answer.
    PermissionRequester.ResultCallback callback = this.pending == null ? null : this.callbacks.get(Arrays.asList(this.pending));
    if (callback == null) {
      return;
    }
    List<PermissionStatus> result = new ArrayList<>();
    for (String permission : this.pending) {
      PermissionStatus.Kind kind;
      // The held check also covers permissions that were left out of the launch because they were
      // already granted.
      if (Boolean.TRUE.equals(grants.get(permission)) || this.isGranted(permission)) {
        kind = PermissionStatus.Kind.GRANTED;
      } else if (this.shouldShowRequestPermissionRationale(permission)) {
        // Recorded here too, so a later denial without rationale goes straight to
        // PERMANENTLY_DENIED.
        this.denied.add(permission);
        kind = PermissionStatus.Kind.SHOULD_SHOW_RATIONALE;
      } else {
        // Set.add is true only on first insertion, so the first such denial of a permission gives
        // DENIED and the next gives PERMANENTLY_DENIED.
        kind = this.denied.add(permission) ? PermissionStatus.Kind.DENIED : PermissionStatus.Kind.PERMANENTLY_DENIED;
      }
      result.add(new PermissionStatus(permission, kind));
    }
    callback.onResult(result);
  }

  private boolean isGranted(String permission) {
    return ContextCompat.checkSelfPermission(this.requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
  }
}

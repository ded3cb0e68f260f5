/*
 * Reduces a list of per-permission statuses to yes-or-no answers.
 */
package permission;

import java.util.List;

import status.PermissionStatus;

public final class PermissionUtils {
  private PermissionUtils() {
  }

  /**
   * True when every permission is granted.
   */
  public static boolean isGranted(List<? extends PermissionStatus> result) {
    // An empty list has nothing that is not granted, so it counts as granted.
    for (PermissionStatus status : result) {
      if (status.getKind() != PermissionStatus.Kind.GRANTED) {
        return false;
      }
    }
    return true;
  }

  public static boolean shouldShowRationale(List<? extends PermissionStatus> result) {
    return any(result, PermissionStatus.Kind.SHOULD_SHOW_RATIONALE);
  }

  public static boolean isPermanentlyDenied(List<? extends PermissionStatus> result) {
    return any(result, PermissionStatus.Kind.PERMANENTLY_DENIED);
  }

  /**
   * True when any permission is not granted, whatever the kind of denial.
   */
  public static boolean isDenied(List<? extends PermissionStatus> result) {
    // Example: [GRANTED, DENIED] gives true here, but both shouldShowRationale and
    // isPermanentlyDenied give false, since DENIED is neither kind.
    return !isGranted(result);
  }

  /**
   * Returns at the first match, so a mixed list can be true for several kinds at once.
   */
  private static boolean any(List<? extends PermissionStatus> result, PermissionStatus.Kind kind) {
    for (PermissionStatus status : result) {
      if (status.getKind() == kind) {
        return true;
      }
    }
    return false;
  }
}

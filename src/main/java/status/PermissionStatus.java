/*
 * Pairs a permission name with its outcome; both are fixed at construction.
 */
package status;

/**
 * One permission's outcome. The class is final, so Kotlin sees a Java
 * {@code List<? extends PermissionStatus>} as {@code List<PermissionStatus>}.
 */
public final class PermissionStatus {
  /**
   * PermissionsFragment produces all four kinds; LegacyPermissionRequest produces only GRANTED and
   * PERMANENTLY_DENIED.
   */
  public enum Kind { GRANTED, SHOULD_SHOW_RATIONALE, PERMANENTLY_DENIED, DENIED }

  private final String permission;
  private final Kind kind;

  public PermissionStatus(String permission, Kind kind) {
    this.permission = permission;
    this.kind = kind;
  }

  public String getPermission() {
    return this.permission;
  }

  public Kind getKind() {
    return this.kind;
  }
}

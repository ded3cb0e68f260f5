/*
 * Supplies the object that carries out runtime permission requests.
 */
package permissions;

public interface PermissionRequesterProvider {
  PermissionRequester getPermissionsFragment();
}

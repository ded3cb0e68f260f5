/*
 * Keeps the listener list for permission requests and leaves send to subclasses, which notify the
 * listeners from getListeners.
 */
package request;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BasePermissionRequest implements PermissionRequest {
  // Copy-on-write, so a listener may remove itself while the listeners are notified.
  private final List<PermissionRequest.Listener> listeners = new CopyOnWriteArrayList<>();

  @Override
  public void addListener(PermissionRequest.Listener listener) {
    // A listener added twice is notified twice, and removeListener takes away only one copy.
    this.listeners.add(listener);
  }

  @Override
  public void removeListener(PermissionRequest.Listener listener) {
    this.listeners.remove(listener);
  }

  protected List<PermissionRequest.Listener> getListeners() {
    return this.listeners;
  }
}

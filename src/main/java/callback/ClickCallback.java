/*
 * Lets a binding implement one onClick for all its views: each view gets its own instance, and the
 * stored listener and id never change after construction.
 */
package callback;

import android.view.View;

/**
 * Forwards a click to the binding that created it, tagged with the binding's source id.
 */
public final class ClickCallback implements View.OnClickListener {
    private final Listener listener;
    private final int sourceId;

    public ClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        listener.onClick(sourceId, callbackArg_0);
    }

    public interface Listener {
        void onClick(int sourceId, View callbackArg_0);
    }
}

/*
 * Long-click counterpart of ClickCallback. The listener's boolean is returned unchanged, and true
 * tells the view the long click was consumed, so no ordinary click follows.
 */
package callback;

import android.view.View;

/**
 * Forwards a long click to the binding that created it, tagged with the binding's source id.
 */
public final class LongClickCallback implements View.OnLongClickListener {
    private final Listener listener;
    private final int sourceId;

    public LongClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public boolean onLongClick(View callbackArg_0) {
        return listener.onLongClick(sourceId, callbackArg_0);
    }

    public interface Listener {
        boolean onLongClick(int sourceId, View callbackArg_0);
    }
}

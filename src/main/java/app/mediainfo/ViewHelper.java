/*
 * Small view adjustments: marquee scrolling for the text views in a toolbar, and hiding the soft
 * keyboard from an activity.
 */
package app.mediainfo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewGroupKt;

import java.util.Iterator;

public final class ViewHelper {
    public static final ViewHelper INSTANCE = new ViewHelper();

    private ViewHelper() {
    }

    private final void enableMarquee(TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSelected(true);
        // A limit of -1 repeats the marquee without end. setSelected(true) is needed because a
        // marquee only scrolls on a selected or focused view.
        textView.setMarqueeRepeatLimit(-1);
    }

    public final void enableMarqueeTitles(Toolbar toolbar) {
        // Only direct children are checked, so text views nested deeper inside the toolbar keep
        // their normal ellipsis.
        for (Iterator<View> iterator = ViewGroupKt.getChildren(toolbar).iterator(); iterator.hasNext();) {
            View next = iterator.next();
            if (next instanceof TextView) {
                INSTANCE.enableMarquee((TextView) next);
            }
        }
    }

    public final void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the system returns no input method service, the method does nothing.
        if (inputMethodManager != null) {
            View currentFocus = activity.getCurrentFocus();
            // With nothing focused, a new unattached view supplies the window token and the
            // clearFocus target, so the calls below still have a view to act on.
            if (currentFocus == null) {
                currentFocus = new View(activity);
            }
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            currentFocus.clearFocus();
        }
    }
}

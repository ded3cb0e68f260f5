/*
 * Helpers for binding values to views: visibility from a nullable Boolean, a timestamp shown as
 * text through DateFormatter, and a left compound drawable.
 */
package app.mediainfo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class ViewUtilsKt {
    public static final void setVisibleIf(View view, Boolean bool) {
        // A null Boolean counts as false, so the view is removed from layout.
        view.setVisibility(Boolean.TRUE.equals(bool) ? View.VISIBLE : View.GONE);
    }

    public static final void setFormattedDate(TextView view, long millis) {
        view.setText(DateFormatter.INSTANCE.formatRelative(view.getContext(), millis));
    }

    public static final void setLeftDrawable(TextView view, Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables needs drawables with bounds set, so the new one gets its
            // intrinsic size. The existing top, right and bottom drawables, at indexes 1 to 3, are
            // kept.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = view.getCompoundDrawables();
        view.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }
}

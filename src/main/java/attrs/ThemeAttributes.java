/*
 * Resolves theme attributes against a context's theme. It either returns the raw TypedValue, or
 * null when the attribute is absent, or returns its data and throws when it is absent. The View
 * overload names the view's class in the error message.
 */
package attrs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class ThemeAttributes {

    private ThemeAttributes() {
    }

    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    public static int resolveOrThrow(Context context, int attr, String name) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(name + " requires a value for the attribute " + attr + " in the theme");
        }
        return value.data;
    }

    public static int resolveOrThrow(View view, int attr) {
        return resolveOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
    }
}

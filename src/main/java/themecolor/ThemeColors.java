/*
 * Static color helpers. Some resolve theme attributes from a context or view, either with a
 * fallback color or through a lookup that throws. Others combine colors by scaling alpha,
 * compositing one color over another and blending at a ratio. mixViewAttrColors chains these: it
 * resolves two view attributes and then blends them.
 */
package themecolor;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import attrs.ThemeAttributes;

import androidx.core.graphics.ColorUtils;

public class ThemeColors {

    public static int withAlphaScale(int baseColor, int alphaScale) {
        int alpha = Color.alpha(baseColor);
        // Scales the existing alpha by alphaScale/255 using integer division. For example, alpha
        // 200 with scale 128 gives 200*128/255 = 100.
        return ColorUtils.setAlphaComponent(baseColor, (alpha * alphaScale) / 255);
    }

    public static int resolveAttrColorOr(Context context, int attrId, int fallbackColor) {
        TypedValue value = ThemeAttributes.resolve(context, attrId);
        // Uses the raw TypedValue data, which holds the color when the attribute is a color. A
        // null result from resolve gives the fallback.
        return value != null ? value.data : fallbackColor;
    }

    public static int resolveNamedColor(Context context, int attrId, String name) {
        return ThemeAttributes.resolveOrThrow(context, attrId, name);
    }

    public static int resolveViewAttrColor(View view, int attrId) {
        return ThemeAttributes.resolveOrThrow(view, attrId);
    }

    public static int resolveViewAttrColorOr(View view, int attrId, int fallbackColor) {
        return resolveAttrColorOr(view.getContext(), attrId, fallbackColor);
    }

    public static boolean isLightColor(int color) {
        // A value of 0 (fully transparent black) always counts as not light. Any other color is
        // light when its luminance is above 0.5.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int overlayColor(int baseColor, int overlayColor) {
        // compositeColors takes the foreground first, so overlayColor is drawn on top of
        // baseColor.
        return ColorUtils.compositeColors(overlayColor, baseColor);
    }

    public static int blendWithRatio(int firstColor, int secondColor, float ratio) {
        int alpha = Color.alpha(secondColor);
        // Scales the second color's alpha by ratio, then draws it over the first. For example,
        // alpha 255 with ratio 0.4 rounds to 102.
        int adjusted = ColorUtils.setAlphaComponent(secondColor, Math.round(alpha * ratio));
        return overlayColor(firstColor, adjusted);
    }

    public static int mixViewAttrColors(View view, int firstAttr, int secondAttr, float ratio) {
        int first = resolveViewAttrColor(view, firstAttr);
        int second = resolveViewAttrColor(view, secondAttr);
        return blendWithRatio(first, second, ratio);
    }
}

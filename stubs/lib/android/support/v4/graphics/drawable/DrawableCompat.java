// Stand-in for android.support.v4.graphics.drawable.DrawableCompat: platform drawables tint
// themselves, so wrap gives the drawable back.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {
    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}

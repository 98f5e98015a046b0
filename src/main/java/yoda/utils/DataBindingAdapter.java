package yoda.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Setters called from the generated binding classes.
 */
public final class DataBindingAdapter {

    private DataBindingAdapter() {
    }

    public static void bindImageDrawable(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }
}

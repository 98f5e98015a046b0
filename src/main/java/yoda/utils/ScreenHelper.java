package yoda.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Makes a screen ready for the soft keyboard: the window resizes so the content view stays in
 * sight above the keyboard.
 */
public class ScreenHelper {

    private final Activity activity;
    private final View contentView;

    public ScreenHelper(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    public void prepareForKeyboard() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (contentView != null) {
            contentView.requestLayout();
        }
    }
}

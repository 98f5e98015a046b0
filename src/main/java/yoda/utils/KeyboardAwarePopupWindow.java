/*
 * Shows a transparent, zero-width, full-height popup whose job is to watch its window's visible
 * frame and work out how tall the soft keyboard is. On each layout pass, the listener subtracts
 * the visible frame's bottom from the screen height. Only when that keyboard height changes does
 * it adjust the anchor view: resize mode sets the anchor's height, and padding mode sets the
 * anchor's bottom padding to the keyboard height. Callers pick the mode and fallback height with
 * configure before show, and call removeLayoutListener when done, because show adds the listener
 * every time it actually shows the popup.
 */
package yoda.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import androidx.core.widget.NestedScrollView;

import com.lorvinor.customer.R;

public class KeyboardAwarePopupWindow extends PopupWindow {

  private final Activity activity;
  private View anchorView, contentView;
  /**
   * The last keyboard height acted on. It starts at 0, so nothing changes until a different height
   * is measured.
   */
  private int keyboardHeight;
  private boolean resizeEnabled;
  /**
   * The anchor height used in resize mode while the keyboard counts as closed (100 px or less).
   */
  private int fallbackHeight;

  public KeyboardAwarePopupWindow(Activity activity, View anchorView) {
    super(activity);
    this.anchorView = anchorView;
    this.activity = activity;

    LayoutInflater inflater =
        (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    contentView = (View) inflater.inflate(R.layout.popupwindow, null, false);

    setContentView(contentView);
    // ADJUST_RESIZE together with INPUT_METHOD_NEEDED lets the keyboard shrink this popup's
    // window, and that shrunken frame is what the listener measures.
    setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    // Zero width takes no horizontal space, while full height lets the visible frame reach the
    // bottom of the screen.
    setWidth(0);
    setHeight(WindowManager.LayoutParams.MATCH_PARENT);
  }

  public static void hideKeyboard(Activity activity) {
    // Does nothing without a focused view, since the keyboard is hidden through that view's window
    // token.
    if(activity != null && activity.getCurrentFocus() != null) {
      InputMethodManager inputMethodManager =
              (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
  }

  ViewTreeObserver.OnGlobalLayoutListener layoutListener =
      new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          Point size = new Point();
          activity.getWindowManager().getDefaultDisplay().getSize(size);
          Rect rect = new Rect();
          contentView.getWindowVisibleDisplayFrame(rect);
          int screenHeight = (size.y);
          // Example: a 2000 px screen whose visible frame ends at 1200 px gives a keyboard height of 800.
          int keyboardHeight = screenHeight - rect.bottom;
          // The visible frame height minus the margin_120 dimension; this becomes the anchor's
          // height while the keyboard is open in resize mode.
          final int landscapeResizeHeight =
              (rect.bottom - rect.top)
                  - activity.getResources().getDimensionPixelOffset(R.dimen.margin_120);
          // In padding mode, with no keyboard and no padding left from an earlier pass, there is
          // nothing to undo. Resize mode goes on, so that a closed keyboard restores fallbackHeight.
          if (keyboardHeight == 0 && !resizeEnabled && anchorView.getPaddingBottom() == 0) {
            return;
          }
          // Repeated layout passes with an unchanged keyboard height are ignored.
          if (keyboardHeight == KeyboardAwarePopupWindow.this.keyboardHeight) {
            return;
          }
          KeyboardAwarePopupWindow.this.keyboardHeight = keyboardHeight;

          if (resizeEnabled) {
            // A measured height of 100 px or less is treated as a closed keyboard.
            if (keyboardHeight > 100) {
              ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, landscapeResizeHeight);
              anchorView.setLayoutParams(params);
              if (anchorView instanceof NestedScrollView) {
                // The scroll is posted so that it runs after the new layout params have been
                // applied.
                anchorView.post(() ->  scrollDown());
              }

            } else {
              ViewGroup.LayoutParams params =
                  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fallbackHeight);
              anchorView.setLayoutParams(params);
            }

          } else {
            // In padding mode a closed keyboard gives 0, which clears the padding set on an
            // earlier pass.
            anchorView.setPadding(0, 0, 0, keyboardHeight);
          }
        }

        private void scrollDown() {
          ((NestedScrollView)anchorView).fullScroll(View.FOCUS_DOWN);
        }
      };

  public void removeLayoutListener() {
    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
  }

  public void show() {
    // On Android 11 (API 30) and later, padding mode never shows the popup; only resize mode does.
    if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !resizeEnabled)) {
        return;
    }
    if (isShowing()) return;
    // The popup needs the anchor to be attached to a window before it can be shown against it.
    if (anchorView.getWindowToken() == null) return;
    setBackgroundDrawable(new ColorDrawable(0));
    showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    // The listener is added only after a real show; a call while the popup is already showing
    // returns early and adds nothing.
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  /**
   * Call this before show, because show reads resizeEnabled; the listener uses both values on its
   * next pass.
   */
  public void configure(int fallbackHeight, boolean needResize) {
    this.resizeEnabled = needResize;
    this.fallbackHeight = fallbackHeight;
  }
}

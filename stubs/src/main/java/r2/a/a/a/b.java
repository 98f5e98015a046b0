package r2.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the tap-target prompt library (a prompt that points at a view with a primary and a
 * secondary text), under the short name the booking screen and its toolbar call it by. Not in the
 * tree nor served. The prompt is a popup under the target view showing the two texts; a tap on it
 * or outside it dismisses it. The state listener hears the states the library reports: 1 revealing,
 * 2 revealed, 3 focal pressed, 5 dismissing, 6 dismissed.
 */
public class b {

    public static final int STATE_REVEALING = 1;
    public static final int STATE_REVEALED = 2;
    public static final int STATE_FOCAL_PRESSED = 3;
    public static final int STATE_DISMISSING = 5;
    public static final int STATE_DISMISSED = 6;

    /** Hears the prompt's state changes. */
    public interface m {
        void a(b prompt, int state);
    }

    private final l options;
    private PopupWindow popup;

    b(l options) {
        this.options = options;
    }

    private void notifyState(int state) {
        if (options.listener != null) {
            options.listener.a(this, state);
        }
    }

    /** Shows the prompt under its target view. */
    public void l() {
        if (options.target == null || popup != null) {
            return;
        }
        Context context = options.activity;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.argb(230, 0, 0, 0));
        if (options.focalPaddingRes != 0) {
            int padding = context.getResources().getDimensionPixelSize(options.focalPaddingRes);
            content.setPadding(padding, padding, padding, padding);
        }
        addText(content, options.primaryText);
        addText(content, options.secondaryText);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(() -> {
            popup = null;
            notifyState(STATE_DISMISSED);
        });
        content.setOnClickListener(v -> {
            notifyState(STATE_FOCAL_PRESSED);
            c();
        });
        notifyState(STATE_REVEALING);
        popup.showAsDropDown(options.target, 0, 0, Gravity.START);
        notifyState(STATE_REVEALED);
    }

    private void addText(LinearLayout content, CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        TextView view = new TextView(options.activity);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        if (options.maxTextWidthRes != 0) {
            view.setMaxWidth(options.activity.getResources().getDimensionPixelSize(options.maxTextWidthRes));
        }
        content.addView(view);
    }

    /** Dismisses the prompt if it is shown. */
    public void c() {
        if (popup != null) {
            notifyState(STATE_DISMISSING);
            popup.dismiss();
        }
    }

    /** The prompt's builder: the activity and theme, the target view, the texts and sizes. */
    public static class l {

        final Context activity;
        View target;
        CharSequence primaryText;
        CharSequence secondaryText;
        int focalPaddingRes;
        int maxTextWidthRes;
        int textSizeRes;
        Object style;
        m listener;

        public l(Activity activity, int themeRes) {
            this.activity = new android.view.ContextThemeWrapper(activity, themeRes);
        }

        /** The view the prompt points at. */
        public l a(View target) {
            this.target = target;
            return this;
        }

        /** The primary text. */
        public l a(CharSequence text) {
            this.primaryText = text;
            return this;
        }

        /** The secondary text. */
        public l b(CharSequence text) {
            this.secondaryText = text;
            return this;
        }

        /** The secondary text, from a string resource. */
        public l g(int stringRes) {
            this.secondaryText = activity.getString(stringRes);
            return this;
        }

        /** The padding around the target, a dimension resource. */
        public l c(int dimenRes) {
            this.focalPaddingRes = dimenRes;
            return this;
        }

        /** The widest the texts may be, a dimension resource. */
        public l d(int dimenRes) {
            this.maxTextWidthRes = dimenRes;
            return this;
        }

        /** The text size, a dimension resource (kept; the popup's texts use the theme's size). */
        public l b(int dimenRes) {
            this.textSizeRes = dimenRes;
            return this;
        }

        /** The prompt's look (kept; the popup has one look). */
        public l a(Object style) {
            this.style = style;
            return this;
        }

        public l a(m listener) {
            this.listener = listener;
            return this;
        }

        /** The prompt, or null when there is no target view. */
        public b a() {
            return target != null ? new b(this) : null;
        }

        /** Builds the prompt and shows it; null when there is no target view. */
        public b K() {
            b prompt = a();
            if (prompt != null) {
                prompt.l();
            }
            return prompt;
        }
    }
}

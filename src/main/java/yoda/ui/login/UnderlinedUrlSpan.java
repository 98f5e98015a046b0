/*
 * A URL span that always draws underlined and lets a caller observe clicks. onClick keeps
 * URLSpan's default handling of the URL and then notifies the optional listener. updateDrawState
 * skips the superclass styling and only sets the underline, so the link keeps the surrounding
 * text's colour.
 */
package yoda.ui.login;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class UnderlinedUrlSpan extends URLSpan {

    private Resources resources;

    private OnLinkClickListener clickListener;

    public UnderlinedUrlSpan(final String url, final Context context) {
        super(url);
        if (context != null) {
            resources = context.getResources();
        }
    }

    public void setClickListener(OnLinkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(final View widget) {
        super.onClick(widget);
        // Runs after the default URL handling, and only when a listener has been set.
        if (clickListener != null) {
            clickListener.onLinkClicked();
        }
    }

    @Override
    public void updateDrawState(final TextPaint textPaint) {
        textPaint.setUnderlineText(true);
    }

    public interface OnLinkClickListener {
        void onLinkClicked();
    }
}

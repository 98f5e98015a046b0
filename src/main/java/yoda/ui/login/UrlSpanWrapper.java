/*
 * A URLSpan that still opens its URL through the base click handling, then notifies an optional
 * listener, and draws its text underlined.
 */
package yoda.ui.login;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class UrlSpanWrapper extends URLSpan {

    private ClickListener listener;

    public interface ClickListener {
        void onLinkClicked();
    }

    public UrlSpanWrapper(String url, Context context) {
        super(url);
        if (context != null) {
            context.getResources();
        }
    }

    public void setListener(ClickListener value) {
        listener = value;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (listener != null) listener.onLinkClicked();
    }

    /**
     * Not calling super means only the underline is set here and the paint's color is left as it
     * was.
     */
    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setUnderlineText(true);
    }
}

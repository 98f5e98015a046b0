package yoda.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * A one-line text that scrolls sideways when it is too long to fit.
 */
public class CustomMarquee extends AppCompatTextView {

    public CustomMarquee(Context context) {
        this(context, null);
    }

    public CustomMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
        setSelected(true);
    }

    public void setMarqueeText(CharSequence text) {
        setText(text);
        // Marquee scrolls only while the view is selected.
        setSelected(true);
    }

    public void setTextWithColor(CharSequence text, int colorRes) {
        setMarqueeText(text);
        setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }
}

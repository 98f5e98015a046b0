/*
 * A title bar that inflates its own child views on construction: a left icon, a title, a right
 * icon and a grey line underneath. Each constructor reads the styled attributes and hands them to
 * bindViews, which inflates the layout, keeps references to the children and applies the values.
 * The public setters then change the title text or attach click listeners to the icon views; they
 * rely on those references, which bindViews sets before any constructor returns.
 */
package com.lorvinor.customer.ui.widgets.zones;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;

import yoda.utils.StringUtils;

public class OlaTitleBar extends LinearLayout {

    private View greyLine;
    private TextView titleView;
    private ImageView leftIcon;
    private ImageView rightIcon;


    public OlaTitleBar(Context context) {
        super(context);
        readAttributes(null);
    }

    public OlaTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public OlaTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // defStyleAttr and defStyleRes are both 0, so only XML and theme values apply; the third
        // constructor's defStyleAttr has no effect here.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                Styleables.OlaTitleBar, 0, 0);

        boolean hasBottomGrayLine;
        Drawable iconLeft;
        Drawable iconRight;
        String mTitle;
        String mTypeFace;

        try {
            // The grey line is shown unless the attribute sets it to false.
            hasBottomGrayLine = typedArray.getBoolean(3, true);
            iconLeft = typedArray.getDrawable(0);
            iconRight = typedArray.getDrawable(1);
            mTitle = typedArray.getString(4);
            mTypeFace = typedArray.getString(2);

        } finally {
            // Every value is read into a local before recycling, because the array can't be used
            // afterwards.
            typedArray.recycle();
        }

        bindViews(iconLeft, iconRight, mTitle, hasBottomGrayLine, mTypeFace);
    }


    /**
     * Replaces any title that came from the XML attribute.
     */
    public void setHeader(final String title) {
        titleView.setText(title);
    }

    public void setOnLeftIconClickListener(final OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setOnRightIconClickListener(final OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    private void bindViews(final Drawable iconLeft, final Drawable iconRight, String title,
                           boolean grayLine, String typeFace) {

        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.ola_title_bar, this, true);

        leftIcon = (ImageView) findViewById(R.id.title_bar_drawable_left);
        titleView = (TextView) findViewById(R.id.title_bar_text);
        rightIcon = (ImageView) findViewById(R.id.title_bar_drawable_right);
        greyLine = findViewById(R.id.title_bar_grey_line);

        // When an icon attribute is absent, its drawable is null and the image view is left empty.
        leftIcon.setImageDrawable(iconLeft);
        titleView.setText(title);
        rightIcon.setImageDrawable(iconRight);
        // GONE also frees the line's space in the layout, not just its pixels.
        greyLine.setVisibility(grayLine ? VISIBLE : GONE);
        if (StringUtils.isValid(typeFace)) {
            titleView.setTypeface(Typeface.create(typeFace, Typeface.NORMAL));
        }
    }

}

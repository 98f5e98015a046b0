/*
 * A drop-location row made of a location text, a stop-count label and a dot icon, with the initial
 * text and dot visibility read from XML attributes. setLocationAndStops fills the text, shows a
 * plural-formatted count of extra stops and swaps the dot between two indicator images. Most other
 * public methods forward to the location text view. setText goes through setLocationAndStops with
 * zero stops, so it also hides the count label.
 */
package yoda.search.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.Styleables;

import com.squareup.phrase.Phrase;

import yoda.utils.StringUtils;

public class MultiDropLayout extends LinearLayout {

    private Context context;
    protected View rootView;
    private AppCompatTextView locationText, stopsCountText;
    private ImageView dotIcon;

    public MultiDropLayout(Context context) {
        this(context, null);
    }

    public MultiDropLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiDropLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;


        // Because attachToRoot is true, the inflated children are added to this LinearLayout and
        // the returned rootView is this layout itself.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.stops_layout, this, true);
        locationText = (AppCompatTextView) rootView.findViewById(R.id.location);
        stopsCountText = (AppCompatTextView) rootView.findViewById(R.id.stops_count);
        dotIcon = (ImageView) rootView.findViewById(R.id.dot);

        // Reads two styleable entries by index: index 0 as the initial location text, and index 1
        // as dot visibility, defaulting to false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.MultiDropLayout, 0, 0);
        boolean isDotEnabled = typedArray.getBoolean(1, false);
        String locationHint = typedArray.getString(0);
        // A missing or empty attribute leaves the text as the layout inflated it.
        if (StringUtils.isNotEmpty(locationHint))
            locationText.setText(locationHint);

        dotIcon.setVisibility(isDotEnabled ? VISIBLE : GONE);
        // The TypedArray must be recycled after its values are read.
        typedArray.recycle();
    }

    public void setLocationAndStops(String location, int stopsCount) {

        // The count label covers the stops beyond one. For example, stopsCount 3 gives stops 2,
        // which selects the plural for 2 and fills its count placeholder with 2. Values of 1 or
        // less hide and clear the label.
        if (stopsCount > 1) {
            int stops = stopsCount - 1;
            stopsCountText.setVisibility(VISIBLE);
            String format = getResources().getQuantityString(R.plurals.stops_to_text, stops);
            Phrase formatter = Phrase.from(format);
            formatter.put("count", stops);
            stopsCountText.setText(formatter.format());
        } else {
            stopsCountText.setVisibility(GONE);
            stopsCountText.setText("");
        }

        // A non-empty location shows drop_indicator_1. An empty one clears the text, sets the
        // fixed enter-drop hint and shows drop_indicator_0, replacing any hint given through
        // setHint.
        if (StringUtils.isNotEmpty(location)) {
            locationText.setText(location);
            dotIcon.setImageResource(R.drawable.drop_indicator_1);
        } else {
            locationText.setText("");
            locationText.setHint(context.getString(R.string.enter_exact_drop_location));
            dotIcon.setImageResource(R.drawable.drop_indicator_0);
        }
    }

    public void setTextStyle(int textStyle) {
        // Applies the style to the location text only, not to the stop-count label.
        locationText.setTextAppearance(getContext(), textStyle);
    }

    public void setHint(int sequence) {
        locationText.setHint(sequence);
    }

    public void setHint(String sequence) {
        locationText.setHint(sequence);
    }

    public void setText(String text) {
        // Passing zero stops hides the count label, so only the location text is shown.
        setLocationAndStops(text, 0);
    }

    public CharSequence getText() {
        return locationText.getText();
    }

    /**
     * Sets the number of lines to display in the text field, and
     * modifies the minimum number of lines and the maximum number
     * of lines to match.
     *
     * @param lines The number of lines to display.
     */
    public void setLines(int lines) {
        locationText.setLines(lines);

    }

    /**
     * Sets the typeface in which the text should be displayed.
     */
    public void setTypeface(Typeface typeface) {
        locationText.setTypeface(typeface);
    }

    /**
     * Set the default text color for the hint.
     */
    public void setHintTextColor(int colors) {
        locationText.setHintTextColor(colors);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner location text is enabled or disabled; super.setEnabled is not called, so
        // this layout's own enabled flag stays as it is.
        locationText.setEnabled(enabled);
    }

    /**
     * Set the default text color.
     */
    public void setTextColor(int colors) {
        locationText.setTextColor(colors);
    }

    /**
     * makes the layout to be a single line layout
     */
    public void setSingleLine(boolean isSingleLine) {
        locationText.setSingleLine(isSingleLine);
    }

    public Typeface getTypeface() {
        return locationText.getTypeface();
    }

}

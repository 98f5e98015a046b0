/*
 * Renders text with inline markup: setText strips <st>...</st> pairs and draws the enclosed text
 * struck through in a configurable colour. It then turns an <au> or <ad> marker into a compound
 * drawable and removes the marker from the shown text. init loads the icons and the strike colour
 * once, before later setText calls use them, and span failures go to analytics instead of
 * crashing.
 */
package com.lorvinor.customer.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ResourceIds;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yoda.analytics.Analytics;

public class StrikeTextView extends AppCompatTextView {
    public Drawable autoIcon;
    public Drawable autoEndIcon;
    public Drawable adIcon;
    public Drawable adEndIcon;
    private int strikeColor;


    public StrikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        autoIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_x);
        autoEndIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_peak_price_rate_card);
        adIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_accessibility_default);
        adEndIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_lean_price_rate_card);

        // Index 2 of strikeTextViewAttrs supplies the strike colour; when it is unset, or no
        // attributes were given, warm_grey is used.
        if (attrs != null) {
            TypedArray attr = context.obtainStyledAttributes(attrs, ResourceIds.strikeTextViewAttrs,
                    0, 0);
            strikeColor = attr.getColor(2, ContextCompat.getColor(context,
                    R.color.warm_grey));
            attr.recycle();
        } else {
            strikeColor = ContextCompat.getColor(context, R.color.warm_grey);
        }
    }

    private void reportError(String actualText, String exceptionText) {
        Map<String, String> map = new HashMap<>();
        map.put("text", actualText);
        map.put("error", exceptionText);
        Analytics.trackEvent("strike_textview_exception", map);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null text is ignored entirely, so the view keeps its previous text and drawables.
        if (text != null) {
            String actualText = text.toString();
            String ignoredSpan = actualText;
            boolean isAllSpan = false;
            SparseArray<String> spanPositions = new SparseArray<>();
            String regex = "<st>(.+?)</st>";
            Pattern compile = Pattern.compile(regex);
            Matcher matcher = compile.matcher(actualText);
            // matcher walks the original string while spanIdentifier searches the already stripped
            // text, so its start is where the inner text lands in the final string. Example: "Rs
            // <st>100</st> 80" gives actualText "Rs 100 80", key 3 for "100", and ignoredSpan "Rs
            // 80".
            while (matcher.find()) {
                Matcher spanIdentifier = compile.matcher(actualText);
                if (spanIdentifier.find()) {
                    String replacePattern = Matcher.quoteReplacement(matcher.group(1));
                    actualText = actualText.replaceFirst(regex, replacePattern);
                    // quoteReplacement escaped dollar signs for replaceFirst; this turns them back
                    // into plain ones for the stored span text.
                    String cleanedPattern = replacePattern.replace("\\$", "$");
                    ignoredSpan = ignoredSpan.replaceFirst(regex, "");
                    spanPositions.put(spanIdentifier.start(), cleanedPattern);
                }
            }
            SpannableStringBuilder str = new SpannableStringBuilder(actualText);
            for (int i = 0; i < spanPositions.size(); i++) {
                int pos = spanPositions.keyAt(i);
                try {
                    // The span runs from the stored start to start plus the inner text length, 3
                    // to 6 in the example above; an exception from setSpan goes to reportError and
                    // the loop continues.
                    str.setSpan(new StrikethroughSpan(), spanPositions.keyAt(i), spanPositions.get(pos).length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(strikeColor), spanPositions.keyAt(i), spanPositions.get(pos).length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    reportError(actualText, e.toString());
                }
                // A struck part holding an <au> or <ad> marker switches to the strike_drawable
                // start icon and deletes the first four characters of the built text.
                if (spanPositions.get(pos).contains("<au>") || spanPositions.get(pos).contains("<ad>")) {
                    isAllSpan = true;
                    str.replace(0, 4, "");
                }
            }
            if (isAllSpan) {
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.strike_drawable
                        , 0, 0, 0);
            } else {
                // Only the first <au> is handled, and it takes precedence over <ad>; a marker that
                // ends the text becomes an end icon, any other position a start icon, and with no
                // marker all compound drawables are cleared.
                if (actualText.contains("<au>")) {
                    if (actualText.indexOf("<au>") + 4 == actualText.length()) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, autoEndIcon, null);
                    } else
                        setCompoundDrawablesWithIntrinsicBounds(autoIcon, null, null, null);
                    str.replace(actualText.indexOf("<au>"), actualText.indexOf("<au>") + 4, "");
                } else if (actualText.contains("<ad>")) {
                    if (actualText.indexOf("<ad>") + 4 == actualText.length()) {
                        setCompoundDrawablesWithIntrinsicBounds(null, null, adEndIcon, null);
                    } else
                        setCompoundDrawablesWithIntrinsicBounds(adIcon, null, null, null);
                    str.replace(actualText.indexOf("<ad>"), actualText.indexOf("<ad>") + 4, "");
                } else setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            super.setText(str, BufferType.SPANNABLE);
            // The content description is ignoredSpan, so accessibility text omits the struck
            // parts; in the example it is "Rs  80".
            setContentDescription(ignoredSpan);
        }
    }
}

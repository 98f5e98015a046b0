/*
 * Draws its text range as a rounded box in place of the plain text. getSize and draw both measure
 * the text with the span's font and add the radius on each side, so the width reserved in layout
 * matches the box that is drawn. Both methods put the paint's typeface back afterwards, and draw
 * also restores its color, because the paint is shared with the rest of the text.
 */
package olacore.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Highlights the stops count of an address: the spanned text in the text colour and font given, on
 * a box of the background colour with corners of the radius given (dp), padded by that radius on
 * the left and right.
 */
public class StopsSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int textColor;
    private final float radiusPx;
    private final Typeface font;

    public StopsSpan(Context context, @ColorRes int backgroundColorRes, @ColorRes int textColorRes, int radiusDp,
                     Typeface font) {
        this.backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
        this.textColor = ContextCompat.getColor(context, textColorRes);
        // Example: 4dp at density 2.5 gives 10px, used both as corner radius and as side padding.
        this.radiusPx = radiusDp * context.getResources().getDisplayMetrics().density;
        this.font = font;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Typeface original = paint.getTypeface();
        // A null font measures with the paint's current typeface.
        if (font != null) paint.setTypeface(font);
        // Example: text measuring 30.6px with a 10px radius reserves (int) 50.6 = 50px; the
        // fraction is cut off, not rounded.
        int size = (int) (paint.measureText(text, start, end) + 2 * radiusPx);
        paint.setTypeface(original);
        return size;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        Typeface originalFont = paint.getTypeface();
        int originalColor = paint.getColor();
        if (font != null) paint.setTypeface(font);
        float width = paint.measureText(text, start, end);
        paint.setColor(backgroundColor);
        // The box fills the line from top to bottom; text 30px wide at x 100 with radius 10 spans
        // 100 to 150.
        canvas.drawRoundRect(new RectF(x, top, x + width + 2 * radiusPx, bottom), radiusPx, radiusPx, paint);
        paint.setColor(textColor);
        // The text starts one radius in from the box's left edge, on the line's baseline y.
        canvas.drawText(text, start, end, x + radiusPx, y, paint);
        paint.setColor(originalColor);
        paint.setTypeface(originalFont);
    }
}

package com.lorvinor.customer.ui.widgets;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lorvinor.customer.R;

/**
 * Fills a circle or rectangle with a color picked from a key, then draws an uppercase letter or a
 * fallback bitmap.
 */
public class LetterTileDrawable extends Drawable {

    /**
     * The scale of the letter relative to the size of the tile.
     */
    private static float tileRatio;


    public static final int SHAPE_RECTANGLE = 3;

    public static final int SHAPE_ROUND_RECTANGLE = 2;

    public static final int SHAPE_CIRCLE = 1;


    /**
     * The colors to use for different letters. Loaded from XML during
     * constructor.
     */
    private static TypedArray colors;

    /**
     * The color to use for tiles with no letter. Loaded from XML during
     * constructor.
     */
    private static int defaultColor;

    /**
     * The font color to use for legacy default letters and default avatars. Loaded from XML during constructor.
     */
    private static int fontColor;

    /**
     * A reusable component for drawing the background color and letter tile.
     */
    private static final Paint sharedPaint = new Paint();

    /**
     * Reusable bounds for use in various methods.
     */
    private static final Rect textBounds = new Rect();
    private static final char[] textBuffer = new char[1];

    private final Paint paint;

    private int color;
    private int shapeType = SHAPE_CIRCLE;
    private float scale = 1.0f; //default
    private float verticalOffset = 0.0f;
    private boolean isCircle = false;
    private Character letter = null;
    private static Bitmap squareBitmap, circleBitmap, roundedBitmap;


    public LetterTileDrawable(final Resources res) {
        // Static state is loaded only by the first instance; Resources passed to later
        // constructors are ignored for it.
        if (colors == null) {
            // Initialize defaults
            colors = res.obtainTypedArray(R.array.letter_tile_colors);
            defaultColor = res.getColor(R.color.letter_tile_default_color);
            fontColor = res.getColor(R.color.letter_tile_font_color);

            tileRatio = res.getFraction(R.fraction.letter_to_tile_ratio, 1, 1);

            circleBitmap = BitmapFactory.decodeResource(res, 2131233401);
            roundedBitmap = BitmapFactory.decodeResource(res, 2131233401);
            squareBitmap = BitmapFactory.decodeResource(res, 2131233401);

            sharedPaint.setTypeface(Typeface.create(sharedPaint.getTypeface(), Typeface.NORMAL));
            sharedPaint.setTextAlign(Paint.Align.CENTER);
            sharedPaint.setAntiAlias(true);
        }

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Stays the default color until setLetterAndColor picks one from a key.
        color = defaultColor;
    }


    private void drawBitmap(Bitmap bitmap, int pictureWidth, int pictureHeight, Canvas c) {

        Rect bounds = copyBounds();
        // sz is half the square side. Bounds 200x100 at scale 1 give sz 50, a 100x100 square
        // centred in the bounds and shifted by verticalOffset times the height.
        int sz = (int) (scale * (Math.min(bounds.width(), bounds.height()) / 2f));
        int top = (int) (bounds.centerY() - sz + verticalOffset * bounds.height());
        int bot = (int) (bounds.centerY() + sz + verticalOffset * bounds.height());

        bounds.set(bounds.centerX() - sz, top, bounds.centerX() + sz, bot);

        // Reuses the static Rect as the source rectangle covering the whole bitmap, so draws from
        // different instances must not overlap.
        textBounds.set(0, 0, pictureWidth, pictureHeight);
        final Paint p = sharedPaint;
        p.setTextAlign(Paint.Align.CENTER);
        p.setAntiAlias(true);
        // The bitmap is drawn at full alpha whatever setAlpha set.
        p.setAlpha(255);

        c.drawBitmap(bitmap, textBounds, bounds, p);
    }

    /**
     * Draw the background tile with either the letter or the default bitmap.
     */
    private void drawTile(Canvas c) {
        // Draw background color.
        final Paint p = sharedPaint;
        p.setColor(color);
        // sharedPaint is static, so color and alpha are set again on every draw. The alpha comes
        // from this instance's paint, which setAlpha updates.
        p.setAlpha(paint.getAlpha());
        p.setColorFilter(paint.getColorFilter());

        final Rect bounds = getBounds();
        final int minDimension = Math.min(bounds.width(), bounds.height());


        if (isCircle) {
            c.drawCircle(
                    bounds.centerX(), bounds.centerY(), minDimension / 2, p);
        } else {
            c.drawRect(bounds, p);
        }

        if (letter != null) {
            // Draw the letter
            textBuffer[0] = letter;
            // With scale 1, a tileRatio of 0.5 and a 120 px tile, the text size is 60 px.
            p.setTextSize(scale * tileRatio * minDimension);
            // Glyph bounds are measured relative to the baseline; subtracting exactCenterY at draw
            // time centres the glyph box, not the baseline.
            p.getTextBounds(textBuffer, 0, 1, textBounds);
            p.setTypeface(Typeface.create(p.getTypeface(), Typeface.NORMAL));
            p.setColor(fontColor);
            p.setAlpha(255);

            // Draw the letter in the center of the tile.
            c.drawText(textBuffer, 0, 1,
                    bounds.centerX(),
                    bounds.centerY() + verticalOffset * bounds.height() - textBounds.exactCenterY(), p);
        } else {


            // With no letter, the bitmap for shapeType is drawn instead.
            final Bitmap contactPictureBitmap = getBitmap(shapeType);
            final int contactPictureHeight = contactPictureBitmap.getHeight();
            final int contactPictureWidth = contactPictureBitmap.getWidth();

            drawBitmap(contactPictureBitmap, contactPictureWidth, contactPictureHeight, c);
        }
    }

    private static Bitmap getBitmap(int shapeType) {
        switch (shapeType) {
            case SHAPE_ROUND_RECTANGLE:
                return roundedBitmap;

            case SHAPE_CIRCLE:
                return circleBitmap;
            case SHAPE_RECTANGLE:
                return squareBitmap;
        }
        // Unknown shape values fall back to the circle bitmap.
        return circleBitmap;
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = getBounds();
        // Draws nothing while hidden or before bounds are set.
        if (!isVisible() || bounds.isEmpty()) {
            return;
        }
        drawTile(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public LetterTileDrawable setCircle(boolean circle) {
        isCircle = circle;
        return this;
    }

    /**
     * Returns a deterministic color based on the provided contact identifier
     * string.
     */
    private int pickColor(final String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return defaultColor;
        }
        // The same key always gives the same color. For example, "a" hashes to 97, and with 8
        // colors 97 % 8 = 1.
        final int color = Math.abs(identifier.hashCode()) % colors.length();
        return colors.getColor(color, defaultColor);
    }

    /**
     * @return true if the character is an English letter
     */
    private static boolean isEnglishLetter(char c) {
        // ASCII letters only; accented or non-Latin initials fall through to the bitmap.
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
    }

    public LetterTileDrawable setLetterAndColor(final String displayName, final String key) {
        // Use the first character as the letter only if it is an English letter

        if (displayName != null && displayName.length() > 0 && isEnglishLetter(displayName.charAt(0))) {
            // The letter comes from the display name, but the color comes from key, so equal names
            // can get different colors.
            letter = Character.toUpperCase(displayName.charAt(0));
        } else {
            letter = null;
        }

        color = pickColor(key);
        return this;
    }
}

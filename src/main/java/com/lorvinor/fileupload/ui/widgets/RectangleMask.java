/*
 * Draws a camera viewfinder overlay. For LANDSCAPE, PORTRAIT and SQUARE it dims the view and cuts
 * out a white-framed rounded rectangle; for FREE it draws a selfie mask drawable. Optional
 * centered text sits above maskTop. onSizeChanged computes the rectangles and maskTop, and onDraw
 * paints them. setOverlayText places its text from maskTop, so it needs a size pass first.
 * cropImage maps the cleared rectangle from screen pixels onto the rotated photo to cut out the
 * framed part.
 */
package com.lorvinor.fileupload.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import upload.lib.core.R;
import upload.lib.core.util.ImageUtils;

/**
 * Mask view drawing a rectangular cut-out or a selfie mask, with an optional overlay text
 */
public final class RectangleMask extends View {

  private float density;
  /**
   * Display size read once in init; it scales crops and sets the text width, independent of the
   * view's own size.
   */
  private float screenWidth, screenHeight;
  /**
   * Outer white frame; innerRect, inset by (int) density pixels, is the cleared area and the crop
   * region.
   */
  private RectF rectBound;
  private RectF innerRect;
  private String overlayText;
  private StaticLayout textLayout;
  private PorterDuffXfermode clearMode;
  private Paint paint;
  private float cornerRadius;
  private float textX;
  private float textTop;
  /**
   * Y position that the bottom of the overlay text is aligned to.
   */
  private float maskTop;
  private Drawable selfieMaskDrawable;
  private ORIENTATION orientation;

  public RectangleMask(Context context) {
    super(context);

    init(context);
  }

  public final void setOrientation(ORIENTATION orientation) {
    this.orientation = orientation;

    // Before the first layout the size is 0 and onSizeChanged will run anyway. After it, the size
    // does not change, so the geometry is recomputed by hand.
    if (getWidth() > 0 && getHeight() > 0) {
      onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
      invalidate();
    }
    requestLayout();
  }

  public RectangleMask(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context);
  }

  public final Bitmap cropImage(byte[] data) {
    int rotation = ImageUtils.getRotation(data);
    // FREE adds 180 degrees to the rotation that ImageUtils reports for the data.
    if (orientation == ORIENTATION.FREE) {
      rotation += 180;
    }
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
        data.length);
    Matrix matrix = new Matrix();
    matrix.postRotate(rotation);

    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    // Scale is screen pixels per image pixel, so dividing maps view coordinates into the image.
    // With screenWidth 1080 and a 2160 px wide image, scaleX is 0.5, and innerRect.left 34 becomes
    // x 68.
    float scaleX = screenWidth / rotatedBitmap.getWidth();
    float scaleY = screenHeight / rotatedBitmap.getHeight();

    if (orientation == ORIENTATION.FREE) {
      // FREE keeps the full width and the image height that covers the view height.
      return Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(),
          (int) (getHeight() / scaleY));
    } else {
      return Bitmap.createBitmap(rotatedBitmap, (int) (innerRect.left / scaleX), (int) (innerRect.top / scaleY),
          (int) ((innerRect.right - innerRect.left) / scaleX), (int) ((innerRect.bottom - innerRect.top) / scaleY));
    }
  }

  public RectangleMask(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    init(context);
  }

  /**
   * Initializes the parameters for calculating layer positions,  dimensions
   *
   * @param context context
   */
  private void init(Context context) {
    paint = new Paint();

    innerRect = new RectF();
    overlayText = "";

    density = context.getResources().getDisplayMetrics().density;
    screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    screenHeight = context.getResources().getDisplayMetrics().heightPixels;

    paint.setColor(Color.WHITE);
    orientation = ORIENTATION.PORTRAIT;
    clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    // Software layer so the CLEAR pass in onDraw erases the dimmed pixels inside the frame.
    setLayerType(LAYER_TYPE_SOFTWARE, null);
  }

  /**
   * Computes the mask layer dimensions when the view size changes
   *
   * @param w    Current width
   * @param h    Current height
   * @param oldw Old width
   * @param oldh Old height
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // The w and h parameters are reused as the rectangle's left and top.
    switch(orientation) {
    case LANDSCAPE: {
      // With density 2, w 1080 and h 1920, this gives a 1048x698 rectangle at left 32, top 611,
      // and maskTop 587.
      int rectWidth = w - (int) (32 * density);
      int rectHeight = rectWidth * 2 / 3;
      w = (int) (16 * density);
      h = (h - rectHeight) / 2;

      rectBound = new RectF(w, h, w + rectWidth, h + rectHeight);
      innerRect = new RectF(w + (int) density, h + (int) density,
          w + rectWidth - (int) density, h + rectHeight - (int) density);

      maskTop = h - 12 * density;
      break;
    }
    case PORTRAIT: {
      // With density 2 and h 1920, the height is 1696, width 942 (5:9), top 112; maskTop sits 24dp
      // above the bottom.
      int rectHeight = (int) (h - 112 * density);
      int rectWidth = rectHeight * 5 / 9;
      w = (w - rectWidth) / 2;

      rectBound = new RectF(w, (int) (56 * density), w + rectWidth, (int) (56 * density) + rectHeight);
      innerRect = new RectF(w + (int) density, (int) (56 * density) + (int) density,
          w + rectWidth - (int) density, (int) (56 * density) + rectHeight - (int) density);

      maskTop = h - 24 * density;
      break;
    }
    case SQUARE: {
      int rectWidth = w - (int) (32 * density);
      int rectHeight = rectWidth;
      w = (int) (16 * density);
      // The free space is split 2:1, so the square sits below center.
      h = (h - rectHeight) * 2 / 3;

      rectBound = new RectF(w, h, w + rectWidth, h + rectHeight);
      innerRect = new RectF(w + (int) density, h + (int) density,
          w + rectWidth - (int) density, h + rectHeight - (int) density);

      maskTop = h - 12 * density;
      break;
    }
    default: {
      // The selfie drawable is stretched over the whole view.
      selfieMaskDrawable = ContextCompat.getDrawable(getContext(), R.drawable.selfie_mask);
      if (selfieMaskDrawable != null) {
        selfieMaskDrawable.setBounds(0, 0, w, h);
      }

      maskTop = (int) (56 * density);
    }
    }

    cornerRadius = 4 * density;
  }

  /**
   * draw the layers on the canvas
   *
   * @param canvas canvas to print on
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (orientation != ORIENTATION.FREE) {
      // Half-alpha black dim, then a solid white rectangle, then the inner rectangle cleared,
      // leaving a thin white border.
      canvas.drawARGB(128, 0, 0, 0);
      paint.setXfermode(null);
      canvas.drawRoundRect(rectBound, cornerRadius, cornerRadius, paint);
      paint.setXfermode(clearMode);
      canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, paint);
    } else if (selfieMaskDrawable != null) {
      selfieMaskDrawable.draw(canvas);
    }

    StaticLayout staticLayout = textLayout;
    if (staticLayout != null) {
      // The translation is not restored because nothing is drawn after the text.
      canvas.translate(textX, textTop);
      staticLayout.draw(canvas);
    }
  }

  /**
   * For recreating the layer configuration with the new overlay text
   *
   * @param overlayText overlay String
   * @param textHeight layer height
   * @param previewSize camera item preview size
   */
  public final void setOverlayText(String overlayText, int textHeight, int previewSize) {
    this.overlayText = overlayText;
    layoutText(textHeight, previewSize);
    invalidate();
  }

  /**
   * enum for putting the layout according to type/orientation
   */
  public enum ORIENTATION {
    LANDSCAPE(0),
    PORTRAIT(1),
    FREE(2),
    SQUARE(3);

    private final int value;

    ORIENTATION(int value) {
      this.value = value;
    }

    public final int getValue() {
      return value;
    }
  }


  /**
   * Calculates the corresponding text layout and translations for the view
   *
   * @param textHeight layer height
   * @param previewSize camera item preview size
   */
  private void layoutText(int textHeight, int previewSize) {
    TextPaint textPaint = new TextPaint();
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(getResources().getDimension(R.dimen.size_14));

    int horizontalPadding;
    // When textHeight is above maskTop, the side padding is twice previewSize instead of twice
    // margin_16.
    if (textHeight > maskTop) {
      horizontalPadding = 2 * previewSize;
    } else {
      horizontalPadding = 2 * (int) getResources().getDimension(R.dimen.margin_16);
    }

    // This layout is measured only for its height: with maskTop 587 and a 60 px height, textTop is
    // 527.
    StaticLayout placeHolderLayout = buildStaticLayout(overlayText, textPaint,
        (int) screenWidth - horizontalPadding);

    textTop = maskTop - placeHolderLayout.getHeight();
    textX = textHeight > textTop ? (previewSize) + getResources().getDimension(R.dimen.margin_4) :
        (int) getResources().getDimension(R.dimen.margin_16);

    // The final layout width is the screen width minus textX on each side.
    textLayout = buildStaticLayout(overlayText, textPaint, (int) screenWidth - 2 * (int) textX);
  }

  /**
   * buildStaticLayout helper method
   *
   * @param text text string
   * @param textPaint paint
   * @param textWidth width for the text
   * @return StaticLayout
   */
  private StaticLayout buildStaticLayout(String text, TextPaint textPaint, int textWidth) {
    StaticLayout staticLayout;
    // API 23 and up uses StaticLayout.Builder; older versions use the constructor with spacing
    // 1.0/0.0 and no padding. Both center the text.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, textWidth)
          .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
    } else {
      staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER,
          1.0f, 0.0f, false);
    }

    return staticLayout;
  }
}

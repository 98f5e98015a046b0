/*
 * Draws a ConstraintLayout as a popup bubble: a rounded rectangle with a soft shadow, plus a
 * pointer arrow on the side picked by the show methods. The constructor reads the background color
 * into both paints, adds a margin_10 offset to every padding and makes the real background
 * transparent, so the visible shape comes entirely from onDraw. onSizeChanged records the size and
 * bounds that onDraw then uses.
 */
package yoda.rearch.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvinor.customer.R;
import com.lorvinor.customer.ResourceIds;

public class PopupLayout extends ConstraintLayout {
  /**
   * Single-attribute array, so initDefaults reads the color at index 0.
   */
  private static final int[] BACKGROUND_ATTRS = new int[] {android.R.attr.background};

  /**
   * 0 means no arrow; otherwise one of the side constants below, which drawArrow switches on.
   */
  private int state = 0;

  private static final int LEFT = 1;
  private static final int TOP = 2;
  private static final int RIGHT = 3;
  private static final int BOTTOM = 4;
  private float cornerRadius;
  private int width;
  private int height;
  /**
   * Body rectangle inset 8 px left and right and 25 px top and bottom, rebuilt in onSizeChanged
   * and read by onDraw.
   */
  private RectF bounds;
  private Paint shadowPaint;
  private Paint fillPaint;
  /**
   * One Path shared by all arrow drawing; each arrow method resets it first.
   */
  private Path path;

  public PopupLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The paints are created before initDefaults and initShadow because both set colors or the
   * shadow on them.
   */
  public PopupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    path = new Path();
    shadowPaint = getPaint();
    fillPaint = getPaint();
    initDefaults(context, attrs);
    initShadow(context, attrs);
  }

  /**
   * Called once per paint so each gets its own instance, which keeps the shadow layer added to
   * shadowPaint off fillPaint.
   */
  private Paint getPaint() {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(5);
    paint.setAntiAlias(true);
    return paint;
  }

  /**
   * After reset the path starts at the origin, so the first lineTo draws from (0,0). With width
   * 100 and height 40: (100,30), (100,40), then (90,30) since width exceeds height, and back to
   * (100,30).
   */
  private void drawBottomArrow(Canvas canvas, Paint paint, float width, float height) {
    path.reset();
    path.lineTo(width, height - height / 4);
    path.lineTo(width, height);
    if (width > height) {
      path.lineTo(width - (height / 2) + 10, height - (height / 4));
    } else {
      path.lineTo(height - (height / 2) + 10, height - (height / 4));
    }

    path.lineTo(width, height - (height / 4));

    canvas.drawPath(path, paint);
  }

  /**
   * Same shape with its vertical edge at x startY and its tip at half the smaller of width and
   * stopY plus 10. With startY 8, width 30, stopY 40: (8,30), (8,40), (25,30), (8,30).
   */
  private void drawLeftArrow(
      Canvas canvas, Paint paint, float startY, float width, float stopY) {
    path.reset();
    path.lineTo(startY, stopY - stopY / 4);
    path.lineTo(startY, stopY);
    if (width > stopY) {
      path.lineTo((stopY / 2) + 10, stopY - (stopY / 4));
    } else {
      path.lineTo((width / 2) + 10, stopY - (stopY / 4));
    }
    path.lineTo(startY, stopY - (stopY / 4));
    canvas.drawPath(path, paint);
  }

  /**
   * Tip y is width/4 plus 12.5. With startX 100, startY 8, width 40: (100,8), (100,10), then
   * (90,22.5) since startX exceeds width, and back to (100,8).
   */
  private void drawTopArrow(
      Canvas canvas, Paint paint, float startX, float startY, float width) {
    path.reset();
    path.lineTo(startX, startY);
    path.lineTo(startX, width / 4);
    if (startX > width) {
      path.lineTo(startX - (width / 2) + 10, (width / 4) + 12.5f);
    } else {
      path.lineTo(width - (width / 2) + 10, (width / 4) + 12.5f);
    }
    path.lineTo(startX, startY);

    canvas.drawPath(path, paint);
  }

  /**
   * Vertical edge at x width running from startX to stopY/4. With width 8, startY 100, startX
   * 12.5, stopY 40: (8,12.5), (8,10), then (30,22.5) since startY exceeds stopY, and back to
   * (8,12.5).
   */
  private void drawRightArrow(
      Canvas canvas, Paint paint, float width, float startY, float startX, float stopY) {
    path.reset();
    path.lineTo(width, startX);
    path.lineTo(width, stopY / 4);
    if (startY > stopY) {
      path.lineTo((stopY / 2) + 10, (stopY / 4) + 12.5f);
    } else {
      path.lineTo((startY / 2) + 10, (stopY / 4) + 12.5f);
    }
    path.lineTo(width, startX);
    canvas.drawPath(path, paint);
  }

  /**
   * Converts dp to pixels with the display density; used for the 4 dp default corner radius.
   */
  private float dpToPx(float value) {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }

  /**
   * State 0 or any unknown value draws nothing; each side receives its own subset of these
   * arguments in its own order.
   */
  private void drawArrow(
      Canvas canvas, Paint paint, float startX, float startY, float width, float height) {
    switch (state) {
      case BOTTOM:
        drawBottomArrow(canvas, paint, startY, height);
        break;
      case LEFT:
        drawLeftArrow(canvas, paint, startX, startY, height);
        break;
      case TOP:
        drawTopArrow(canvas, paint, startY, width, height);
        break;
      case RIGHT:
        drawRightArrow(canvas, paint, startX, startY, width, height);
        break;
      default:
        break;
    }
  }

  private void initDefaults(Context context, AttributeSet attrs) {
    int offset = getResources().getDimensionPixelOffset(R.dimen.margin_10);
    TypedArray arr = context.obtainStyledAttributes(attrs, BACKGROUND_ATTRS);
    // With no background attribute the color falls back to 0, which is fully transparent.
    int backgroundColor = arr.getColor(0, 0x000000);
    // margin_10 is added on every side, so children sit inside the drawn bubble rather than
    // against the view's edges.
    int stepCol = offset + getPaddingLeft();
    int rowHi = offset + getPaddingRight();
    int step = offset + getPaddingTop();
    int dist = offset + getPaddingBottom();
    arr.recycle();
    shadowPaint.setColor(backgroundColor);
    fillPaint.setColor(backgroundColor);
    setPadding(stepCol, step, rowHi, dist);
    // The view's own background is cleared so that only the shapes drawn in onDraw show.
    setBackgroundColor(getResources().getColor(android.R.color.transparent));
  }

  private void initShadow(Context context, AttributeSet attrs) {
    // Index 0 is read as the corner radius (4 dp by default) and index 1 as the shadow color
    // (light gray by default).
    TypedArray arr = context.obtainStyledAttributes(attrs, ResourceIds.POPUP_LAYOUT_ATTRS, 0, 0);
    cornerRadius = arr.getDimensionPixelSize(0, (int) dpToPx(4));
    int color = arr.getColor(1, Color.LTGRAY);
    // Software layer so the shadow layer on paths and rectangles renders; hardware acceleration
    // does not draw it on older platform levels.
    setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
    // Blur radius 8 with the shadow offset 2 px downward.
    shadowPaint.setShadowLayer(8, 0, 2, color);
    arr.recycle();
  }

  /**
   * Unlike the show methods, this always clears the path and redraws, even when no arrow is set.
   */
  public void hideArrow() {
    path.reset();
    state = 0;
    invalidate();
  }

  /**
   * Returns early when this side is already shown, avoiding a redundant redraw; the other show
   * methods do the same.
   */
  public void showLeftArrow() {
    if (state == LEFT) {
      return;
    }
    state = LEFT;
    invalidate();
  }

  public void showTopArrow() {
    if (state == TOP) {
      return;
    }
    state = TOP;
    invalidate();
  }

  public void showRightArrow() {
    if (state == RIGHT) {
      return;
    }
    state = RIGHT;
    invalidate();
  }

  public void showBottomArrow() {
    if (state == BOTTOM) {
      return;
    }
    state = BOTTOM;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.save();
    // Sizes are pulled in by the 8 px side inset and by half of the 25 px vertical inset before
    // they reach drawArrow.
    final float width = this.width - 8;
    final float height = this.height - 25 / 2f;
    drawArrow(canvas, shadowPaint, 8, width, 25 / 2f, height);
    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, shadowPaint);
    drawArrow(canvas, fillPaint, 8, width, 25 / 2f, height);
    canvas.restore();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
    super.onSizeChanged(w, h, oldWidth, oldHeight);
    width = w;
    height = h;
    // Insets match the constants in onDraw; for a 200x120 view the bounds are (8,25) to (192,95).
    bounds = new RectF(8, (25), w - (8), h - (25));
  }
}

/*
 * Draws a filled black circle as a bullet in front of the paragraph the span covers. Every line
 * gets a margin of 2 × 6 + 16 = 28 pixels, so wrapped lines line up with the first line, and the
 * paint's colour and style are restored after drawing.
 */
package yoda.rearch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class BulletSpanExtended implements LeadingMarginSpan {

  private final int bulletTopPadding = 6;
  private final int bulletBottomPadding = 16;
  private final int bulletColor;
  private final int bulletRadius;
  private final int gapWidth;
  private Path circlePath = null;

  public BulletSpanExtended() {
    this.gapWidth = 16;
    this.bulletRadius = 6;
    this.bulletColor = Color.BLACK;
  }

  @Override
  public int getLeadingMargin(boolean first) {
    return 2 * bulletRadius + gapWidth;
  }

  @Override
  public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence charSequence,
                                int begin, int end, boolean first, Layout layout) {
    // Only the line where the span starts gets the bullet; later lines just keep the margin.
    if (((Spanned) charSequence).getSpanStart(this) == begin) {
      Paint.Style original = p.getStyle();
      int color = p.getColor();

      p.setColor(this.bulletColor);
      p.setStyle(Paint.Style.FILL);

      // Hardware canvases reuse a Path built once around the origin and translated into place.
      if (c.isHardwareAccelerated()) {
        if (circlePath == null) {
          circlePath = new Path();
          circlePath.addCircle(0.0f, 0.0f, bulletRadius + 1.2f, Path.Direction.CW);
        }

        c.save();
        c.translate(x + dir + bulletRadius, (top + bottom) / 2.0f);
        c.drawPath(circlePath, p);
        c.restore();
      } else {
        int l = x + dir + bulletRadius;
        float t = (top + bottom) / 2.0f;
        c.drawCircle(l, t, bulletRadius, p);
      }
      p.setColor(color);
      p.setStyle(original);
    }
  }
}

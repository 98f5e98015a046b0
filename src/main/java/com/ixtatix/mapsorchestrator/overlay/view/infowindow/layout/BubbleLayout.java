/*
 * Draws a speech-bubble background behind a ConstraintLayout's children. onSizeChanged records the
 * size and an inset rectangle. onDraw then fills a pointer shape, fills the rectangle over it and
 * outlines the pointer last. Each show…Arrow method picks one of four pointer shapes by storing an
 * integer code and invalidating. Until one is called the code stays 0 and no pointer is drawn.
 * setColor changes only the fill colour.
 */
package com.ixtatix.mapsorchestrator.overlay.view.infowindow.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * this will create a balloon layout like drawing pin
 */
public class BubbleLayout extends ConstraintLayout {
	private Path path = new Path();
	/**
	 * 0 draws no arrow, because drawArrow has no case for it; 1 is bottom-left, 2 top-right, 3
	 * top-left and 4 bottom-right.
	 */
	private int arrowPosition;
	/**
	 * Both paints come from field initializers, which run only after the superclass constructor
	 * returns; fillPaint keeps the default FILL style and strokePaint outlines with width 5.
	 */
	private Paint fillPaint = getPaint();
	private Paint strokePaint = getStrokePaint();

	private int width;
	private int height;

	private float cornerRadius;

	private RectF bounds;

	private static final int[] BACKGROUND_ATTRS = {android.R.attr.background};

	private Paint getPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);

		return paint;
	}

	private Paint getStrokePaint() {
		Paint paint = getPaint();
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}

	/**
	 * After reset the current point is (0,0), so every arrow shape starts at the view's top-left
	 * corner. For a 200 by 100 view, baseLinePos is 192 and arrowHeight is 87.5, giving 192,65.625
	 * then 192,87.5. Since 192 > 87.5 the tip x is 192 - 43.75 + 10 = 158.25, and the shape
	 * returns to 192,65.625.
	 */
	private void drawBottomRightArrow(Canvas canvas, Paint paint, float baseLinePos, float arrowHeight) {
		path.reset();

		path.lineTo(baseLinePos, arrowHeight - arrowHeight / 4);
		path.lineTo(baseLinePos, arrowHeight);

		if (baseLinePos > arrowHeight) {
			path.lineTo(baseLinePos - arrowHeight / 2 + 10, arrowHeight - arrowHeight / 4);
		} else {
			path.lineTo(arrowHeight - arrowHeight / 2 + 10, arrowHeight - arrowHeight / 4);
		}
		path.lineTo(baseLinePos, arrowHeight - arrowHeight / 4);


		canvas.drawPath(path, paint);
	}

	/**
	 * Here height receives the bottom line y. For the same 200 by 100 view: base 8, arrowWidth
	 * 192, height 87.5; since 192 > 87.5 the tip is at x 87.5 / 2 + 10 = 53.75, y 65.625.
	 */
	private void drawBottomLeftArrow(Canvas canvas, Paint paint, float baseLinePos, float arrowWidth,
				   float height) {
		path.reset();

		path.lineTo(baseLinePos, height - height / 4);
		path.lineTo(baseLinePos, height);

		if (arrowWidth > height) {
			path.lineTo(height / 2 + 10, height - height / 4);
		} else {
			path.lineTo(arrowWidth / 2 + 10, height - height / 4);
		}
		path.lineTo(baseLinePos, height - height / 4);


		canvas.drawPath(path, paint);
	}

	/**
	 * The width parameter receives the top offset 12.5 and is used as a y value. For a 200 by 100
	 * view the shape runs 0,0 to 192,12.5 to 192,21.875 to 158.25,34.375 and back to 192,12.5.
	 */
	private void drawTopRightArrow(Canvas canvas, Paint paint, float arrowWidth, float width, float height) {
		path.reset();

		path.lineTo(arrowWidth, width);
		path.lineTo(arrowWidth, height / 4);

		if (arrowWidth > height) {
			path.lineTo(arrowWidth - height / 2 + 10, height / 4 + 12.5f);
		} else {
			path.lineTo(height - height / 2 + 10, height / 4 + 12.5f);
		}
		path.lineTo(arrowWidth, width);


		canvas.drawPath(path, paint);
	}

	private void drawTopLeftArrow(Canvas canvas, Paint paint, float baseLinePos, float arrowWidth, float width,
				   float height) {
		path.reset();

		path.lineTo(baseLinePos, width);
		path.lineTo(baseLinePos, height / 4);

		if (arrowWidth > height) {
			path.lineTo(height / 2 + 10, height / 4 + 12.5f);
		} else {
			path.lineTo(arrowWidth / 2 + 10, height / 4 + 12.5f);
		}
		path.lineTo(baseLinePos, width);

		canvas.drawPath(path, paint);
	}


	private void drawArrow(Canvas canvas, Paint paint, float left, float right, float top, float bottom) {
		switch (arrowPosition) {
			case 1:
				drawBottomLeftArrow(canvas, paint, left, right, bottom);
				break;
			case 2:
				drawTopRightArrow(canvas, paint, right, top, bottom);
				break;
			case 3:
				drawTopLeftArrow(canvas, paint, left, right, top, bottom);
				break;
			case 4:
				drawBottomRightArrow(canvas, paint, right, bottom);
				break;
		}
	}

	public void showBottomRightArrow() {
		if (arrowPosition == 4) {
			return;
		}
		arrowPosition = 4;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();

		// Arrow lines sit 8 in from the sides and 12.5 in from the top and bottom, while bounds is
		// inset 8 and 25, so each arrow's base lies between the view edge and the rectangle.
		float baseLineLeftOffset = 8;
		float baseLineRightOffset = 8;
		float baseLineTopOffset = 12.5f;
		float baseLineBottomOffset = 12.5f;

		float bottomLineRightOffset = width - baseLineRightOffset;
		float bottomLineTopOffset = height - baseLineBottomOffset;

		drawArrow(canvas, fillPaint, baseLineLeftOffset, bottomLineRightOffset, baseLineTopOffset, bottomLineTopOffset);

		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);

		// The outline is drawn after the rectangle so the fill cannot hide it; it uses
		// strokePaint's own colour, which setColor leaves unchanged.
		drawArrow(canvas, strokePaint, baseLineLeftOffset, bottomLineRightOffset, baseLineTopOffset, bottomLineTopOffset);

		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		width = w;
		height = h;
		// A 200 by 100 view gives bounds from 8,25 to 192,75; onDraw uses this, so it depends on a
		// size pass having set it.
		bounds = new RectF(8, 25, w - 8, h - 25);
	}

	public void showBottomLeftArrow() {
		if (arrowPosition == 1) {
			return;
		}
		arrowPosition = 1;
		invalidate();
	}

	public void showTopRightArrow() {
		if (arrowPosition == 2) {
			return;
		}
		arrowPosition = 2;
		invalidate();
	}

	public void showTopLeftArrow() {
		if (arrowPosition == 3) {
			return;
		}
		arrowPosition = 3;
		invalidate();
	}

	protected BubbleLayout() {
		super(null);
	}

	public BubbleLayout(Context context) {
		super(context);
	}

	public BubbleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Fills the bubble with this colour from the next draw on.
	 */
	public void setColor(int color) {
		// fillPaint is set by a field initializer, so this check covers a call that arrives before
		// field initializers have run.
		if (fillPaint == null) {
			fillPaint = getPaint();
		}
		fillPaint.setColor(color);
		invalidate();
	}
}

/*
 * Draws a spinning radar sweep: the first draw renders a 270-degree gradient wedge with two
 * transparent rings into a square bitmap, then starts an endlessly repeating animator whose
 * updates set the rotation and fade-in alpha and request redraws. Each draw paints that cached
 * bitmap rotated about its centre. Visibility changes cancel the animator or, once the bitmap
 * exists, start it again.
 */
package daltetia.loaders;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RadarDrawable extends Drawable {
    private Matrix matrix;
    private Paint paint;
    private Bitmap radarBitmap;
    private ValueAnimator animator;
    /**
     * rotation is in degrees from the animator; alpha starts at 0, so nothing shows until the
     * first fade-in; size is the bitmap edge, taken once from the bounds.
     */
    private int rotation, alpha, size;

    public RadarDrawable() {
        matrix = new Matrix();
        paint = new Paint();
        // Each cycle runs from 135 to 490 degrees, 355 degrees and so slightly under one turn, and
        // restarts forever, slowing towards the end of each 1250 ms pass.
        animator = ValueAnimator.ofInt(135, 490);
        animator.setDuration(1250);
        animator.setRepeatCount(Animation.INFINITE);
        animator.setRepeatMode(Animation.RESTART);
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Integer) animation.getAnimatedValue();
                // Once the sweep passes a full turn, fade in gradually instead of a hard cut.
                if (alpha < 255 && rotation > 360) {
                    // For example rotation 400 gives 40 * 2 = 80, and 490 gives 130 * 2 = 260,
                    // capped to 255; once alpha reaches 255 the check above stops changing it.
                    alpha = Math.min(255, rotation % 360 * 2);
                }

                invalidateSelf();
            }
        });
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            animator.cancel();
        } else if (radarBitmap != null && !animator.isStarted()) {
            animator.start();
        }
        return changed;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (radarBitmap == null) {
            if (size <= 0) {
                Rect bounds = getBounds();
                size = Math.min(bounds.width(), bounds.height());
            }
            // The bitmap is built once, so later bounds changes do not resize it.
            radarBitmap = createRadarBitmap(size);
            animator.start();
        }

        paint.setAlpha(alpha);
        canvas.save();
        // Pivots on the centre of the square bitmap, which is drawn at the origin.
        canvas.rotate(rotation, size / 2f, size / 2f);
        canvas.drawBitmap(radarBitmap, matrix, paint);
        canvas.restore();
    }

    private Bitmap createRadarBitmap(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        RectF rectf = new RectF(0, 0, size, size);
        float[] radarPositions = new float[]{0, 0.75f, 0.75f};
        int[] radarColors = new int[]{Color.parseColor("#0063d80a"), Color.parseColor("#6668c830"), Color.TRANSPARENT};
        SweepGradient gradient = new SweepGradient(size / 2, size / 2, radarColors, radarPositions);
        Paint tmpPaint = new Paint();
        tmpPaint.setShader(gradient);

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(gradient);

        Canvas canvas = new Canvas(bitmap);
        // The arc covers the same 270 degrees the gradient colours; the gradient switches to
        // transparent at 0.75 of the turn.
        canvas.drawArc(rectf, 0, 270, false, mPaint);

        // Cut two transparent rings out of the sweep
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6);
        float radius = size / 2;
        // CLEAR erases the 6 px stroke to transparent pixels; with size 200 the rings sit at
        // radius 25 and 50 around centre 100.
        canvas.drawCircle(radius, radius, size / 8, strokePaint);
        canvas.drawCircle(radius, radius, size / 4, strokePaint);

        return bitmap;
    }
}

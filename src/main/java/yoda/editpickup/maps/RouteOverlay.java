package yoda.editpickup.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorvinor.customer.R;

/**
 * The walk from the user's current location to the dropped pin, over the edit pickup map: a
 * dashed line between their two screen points. While locked (the update is being sent) it keeps
 * its points; hiding it leaves it in place, invisible, until the next update of its points.
 */
public class RouteOverlay extends View {

    private final Point from = new Point();
    private final Point to = new Point();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean locked;

    public RouteOverlay(Context context, Point from, Point to) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, R.color.ola_pitch_black));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
        this.from.set(from.x, from.y);
        this.to.set(to.x, to.y);
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    /** Moves the line to the new points and shows it, unless it is locked. */
    public void updatePoints(Point from, Point to) {
        if (locked) {
            return;
        }
        this.from.set(from.x, from.y);
        this.to.set(to.x, to.y);
        setVisibility(View.VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
    }
}

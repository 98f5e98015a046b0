package in.dortarix.mystique;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View that draws one primitive chosen by a constructor or setPrimitive. PATH is accepted but
 * onDraw draws nothing for it.
 */
public class Shape extends View {

    private Paint paint; // The paint with which the shape will be drawn.

    private float cx = (float) 0.0; // Centre X coordinate in case of ARC primitive
    private float cy = (float) 0.0; // Centre Y coordinate in case of ARC primitive
    private float radius = (float) 0.0; // Radius of the ARC primitive
    private float startAngle = (float) 0.0; // Start angle of the ARC primitive
    private float sweepAngle = (float) 360.0; // Sweep angle of the ARC primitive

    private float radiusX; // Radius x for ROUNDEDRECT
    private float radiusY; // Radius y for ROUNDEDRECT

    private float[] points; // Sequence of X and Y coordinates of points to connect in case of LINES primitive

    private RectF bounds; // RectF object to draw the shape within

    private PrimitiveType primitive; // Tells which primitive has to be drawn

    private Paint.Cap strokeCap;

    private String color;

    private Paint.Style style;

    private float strokeWidth;

    private enum PrimitiveType {
        ARC, LINES, PATH, ROUNDEDRECT
    }

    /**
     * Creates the anti-aliased paint that the setters and onDraw use.
     */
    public Shape(Context _context) {
        super(_context);
        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    public Shape(Context _context, AttributeSet _attributes) {
        super(_context, _attributes);
        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    public Shape(Context _context, AttributeSet _attributes, int _int) {
        super(_context, _attributes, _int);
        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    public Shape(Context _context, AttributeSet _attributes, int _int, int _defStyleRes) {
        super(_context, _attributes, _int);
        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Returns the live paint, so changes show on the next draw.
     */
    public Paint getStyles() {
        return paint;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Paint.Cap getStrokeCap() {
        return this.strokeCap;
    }

    public void setStrokeCap(Paint.Cap _cap) {
        this.strokeCap = _cap;
        paint.setStrokeCap(strokeCap);
        invalidate();
    }
    public void setStrokeCap(String _cap) {
        // The string must name a Paint.Cap constant exactly, such as "ROUND". Otherwise valueOf
        // throws IllegalArgumentException.
        this.strokeCap = Paint.Cap.valueOf(_cap);
        paint.setStrokeCap(strokeCap);
        invalidate();
    }


    public String getColor() {
        return this.color;
    }

    public void setColor(String _color) {
        this.color = _color;
        // parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on an unknown string.
        paint.setColor(Color.parseColor(this.color));
        invalidate();
    }

    public Paint.Style getStyle() {
        return this.style;
    }

    public void setStyle(String _style) {
        // Must name a Paint.Style constant exactly, such as "STROKE".
        this.style = Paint.Style.valueOf(_style);
        paint.setStyle(this.style);
        invalidate();
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setStrokeWidth(float _float) {
        this.strokeWidth = _float;
        paint.setStrokeWidth(_float);
        invalidate();
    }


    /**
     * Construction for ARC primitive with default start angle and default sweep angle.
     *
     * @param _context Application context
     * @param _cx      X coordinate of the center of the arc
     * @param _cy      Y coordinate of the center of the arc
     * @param _radius  Radius of the arc.
     */
    public Shape(Context _context, float _cx, float _cy, float _radius) {
        this(_context);
        primitive = PrimitiveType.ARC;
        cx = _cx;
        cy = _cy;
        radius = _radius;
        startAngle = (float) 0.0;
        sweepAngle = (float) 360.0;
    }

    /**
     * Construction for ARC primitiveType
     *
     * @param _context    Application context
     * @param _cx         X coordinate of the centre of the arc
     * @param _cy         Y coordinate of the centre of the arc
     * @param _radius     Radius of the arc
     * @param _startAngle Angle from where to start the sweep of the arc in degrees. Measured clockwise from the right.
     * @param _sweepAngle Degrees to sweep out the arc drawing. Clockwise from the start angle.
     */
    public Shape(Context _context, float _cx, float _cy, float _radius, float _startAngle, float
            _sweepAngle) {
        this(_context);
        primitive = PrimitiveType.ARC;
        cx = _cx;
        cy = _cy;
        radius = _radius;
        startAngle = _startAngle;
        sweepAngle = _sweepAngle;
    }

    /**
     * Constructor for ROUNDEDRECT primitive with default radius
     *
     * @param _context The application context
     * @param _bounds  The rectangle to draw the ROUNDEDRECT in.
     */
    public Shape(Context _context, RectF _bounds) {
        this(_context);
        primitive = PrimitiveType.ROUNDEDRECT;
        bounds = _bounds;
        // Zero radii give square corners.
        radiusX = (float) 0.0;
        radiusY = (float) 0.0;
    }

    /**
     * Constructor for ROUNDEDRECT primitive
     *
     * @param _context The application context.
     * @param _bounds  The rectangle to draw the ROUNDEDRECT in.
     * @param _radiusX The X-radius of the oval used to round the corners.
     * @param _radiusY The Y-radius of the oval used to round the corners.
     */
    public Shape(Context _context, RectF _bounds, float _radiusX, float _radiusY) {
        this(_context);
        primitive = PrimitiveType.ROUNDEDRECT;
        bounds = _bounds;
        radiusX = _radiusX;
        radiusY = _radiusY;
    }

    public Shape(Context _context, float[] _points) {
        this(_context);
        primitive = PrimitiveType.LINES;
        points = _points;
    }

    public float getCx() {
        return cx;
    }

    public void setCx(float _value) {
        cx = _value;
        invalidate();
    }

    public float getCy() {
        return cy;
    }

    public void setCy(float _value) {
        cy = _value;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float _value) {
        radius = _value;
        invalidate();
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float _value) {
        startAngle = _value;
        invalidate();
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(float _value) {
        sweepAngle = _value;
        invalidate();
    }

    public float getRadiusX() {
        return radiusX;
    }

    public void setRadiusX(float _value) {
        radiusX = _value;
        invalidate();
    }

    public float getRadiusY() {
        return radiusY;
    }

    public void setRadiusY(float _value) {
        radiusY = _value;
        invalidate();
    }

    public float[] getPoints() {
        return points;
    }

    /**
     * Expects a JSON array of {"x":..,"y":..} objects, flattened in order. For example,
     * [{"x":1,"y":2},{"x":3,"y":4}] becomes [1,2,3,4]. drawLines reads each 4 floats as one
     * segment, so two points make one line. With an odd number of points the last one is ignored.
     * On a JSON error the stack trace is printed and no redraw is requested. If the error occurs
     * mid-array, points already holds the new, partly filled array.
     */
    public void setPoints(String _value) {
        JSONArray json = null;
        try {
            json = new JSONArray(_value);
            this.points = new float[json.length() * 2];
            for (int i = 0, j = 0; i < json.length(); i++) {
                JSONObject temp = json.getJSONObject(i);
                this.points[j++] = (float) temp.getDouble("x");
                this.points[j++] = (float) temp.getDouble("y");
            }

            invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setPoints(float[] _value) {
        points = _value;
        invalidate();
    }

    public void setPrimitive(String _value) {
        // Case-sensitive enum name. No invalidate here, so the change appears on the next redraw.
        primitive = PrimitiveType.valueOf(_value);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * ARC gets the square around its centre: cx=50, cy=50, radius=20 gives (30,30,70,70).
     * ROUNDEDRECT returns the stored RectF itself, not a copy.
     */
    private RectF getShapeBounds() {
        switch (primitive) {
            case ARC:
                return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            case LINES:
                return new RectF();
            case PATH:
                return new RectF();
            case ROUNDEDRECT:
                return bounds;
            default:
                return new RectF();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // primitive stays null with the plain constructors until setPrimitive is called.
        if(primitive == null) {
            return;
        }

        // PATH has no case here, so it draws nothing.
        switch (primitive) {
            case ROUNDEDRECT:
                if (bounds != null) {
                    canvas.drawRoundRect(bounds, radiusX, radiusY, paint);
                }
                break;
            case ARC:
                // useCenter=false draws only the curve, with no edges to the centre. Angles are in
                // degrees, and the default sweep of 360 gives a full circle.
                canvas.drawArc(getShapeBounds(), startAngle, sweepAngle, false, paint);
                break;
            case LINES:
                canvas.drawLines(points, paint);
                break;
        }
    }
}

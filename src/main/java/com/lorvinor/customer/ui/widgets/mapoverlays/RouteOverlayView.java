package com.lorvinor.customer.ui.widgets.mapoverlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.lorvinor.customer.ui.widgets.mapoverlays.contract.OverlayController;
import com.lorvinor.customer.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws each route entry over the map in list order, so later entries paint on top; the entry's
 * type decides which paints are used.
 */
public class RouteOverlayView extends View {

    private List<RouteEntry>                routes;
    protected Paint dashPaint;
    protected Paint solidPaint;
    private Paint   placeholderPaint = new Paint();
    /**
     * onDraw holds this lock for the whole pass over the route list.
     */
    private final Object drawLock = new Object();
    private float strokeWidth;


    public enum RouteType {
         PATH, ARC, DASH
    }

    /** Told when the camera moves, so the owner of a route can project its points again. */
    public interface RouteCallback {
        void onCameraChange();
    }

    public class RouteEntry {
        private RouteCallback                  callback;
        private Path                           mainPath;
        private Paint                          strokePaint;
        private Paint                          fillPaint;
        private Path                           shadowPath;
        private Paint                          shadowPaint;
        private RouteType                      type;
        private OverlayController              helper;
        /** The colour the fill starts each animation loop with, and the one it fades to. */
        private int                            startColor;
        private int                            endColor;
        /** Set once the route's looping animation should end after its current loop. */
        private boolean                        stopRequested;

        public OverlayController getHelper() {
            return helper;
        }

        // The animation helpers and CameraFollower read the entry through these short names.

        /** The fill's start colour. */
        public int c() {
            return startColor;
        }

        /** The paint whose colour the animation fades. */
        public Paint d() {
            return fillPaint;
        }

        /** The path the animation runs along. */
        public Path e() {
            return mainPath;
        }

        /** The paint of the second (shadow) dash. */
        public Paint i() {
            return shadowPaint;
        }

        /** The fill's end colour. */
        public int k() {
            return endColor;
        }

        /** The paint of the main dash. */
        public Paint l() {
            return strokePaint;
        }

        /** Whether the looping animation should stop. */
        public boolean n() {
            return stopRequested;
        }

        /** The zoom changed at the start of the route: its owner projects it again. */
        public void o(float zoom) {
            if (callback != null) callback.onCameraChange();
        }

        /** The zoom changed at the end of the route: its owner projects it again. */
        public void p(float zoom) {
            if (callback != null) callback.onCameraChange();
        }

        /** The start of the route moved on screen by (dx, dy): the drawn paths move with it. */
        public void w(float dx, float dy) {
            if (mainPath != null) mainPath.offset(dx, dy);
            if (shadowPath != null) shadowPath.offset(dx, dy);
            invalidate();
        }

        /** The end of the route moved on screen by (dx, dy): the drawn paths move with it. */
        public void x(float dx, float dy) {
            w(dx, dy);
        }

        /** The looping animation has ended: the main line is shown whole. */
        public void y() {
            if (strokePaint != null) strokePaint.setPathEffect(null);
            invalidate();
        }

        public Paint getFillPaint() {
            return fillPaint;
        }

        public Path getMainPath() {
            return mainPath;
        }

        public RouteCallback getCallback() {
            return callback;
        }

        public RouteType getType() {
            return type;
        }

        public Path getShadowPath() {
            return shadowPath;
        }

        public Paint getShadowPaint() {
            return shadowPaint;
        }

        public Paint getStrokePaint() {
            return strokePaint;
        }
    }


    public RouteOverlayView(Context context) {
        super(context);
        initPaints(null);
        initPlaceholderPaint();
    }

    private void initPaints(AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        routes = new ArrayList<>();
        // Both shared paints stroke at half this width, e.g. a 6px result gives 3px lines.
        strokeWidth = DisplayUtils.dpToPx(3.0f, getContext());
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(strokeWidth / 2);
        dashPaint.setColor(Color.BLACK);
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        // Intervals are 10px drawn and 20px skipped, starting at phase 0; round caps stretch each
        // dash by half the stroke width at both ends.
        dashPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
        solidPaint = new Paint();
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeWidth(strokeWidth / 2);
        solidPaint.setColor(Color.BLACK);
        solidPaint.setAntiAlias(true);
        solidPaint.setStrokeJoin(Paint.Join.ROUND);
        solidPaint.setStrokeCap(Paint.Cap.ROUND);
        solidPaint.setTextSize(60);
    }

    private void initPlaceholderPaint() {
        placeholderPaint.setColor(Color.GRAY);
        placeholderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops every route animation once the view leaves the window.
        cancelAnimations();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (drawLock) {
            drawRoutes(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidate();
    }

    public void onCameraChange(GoogleMap map, CameraPosition position) {

        List<RouteEntry> routes = this.routes;
        if (routes == null) return;
        Iterator<RouteEntry> iterator = routes.iterator();
        while (iterator.hasNext()) {
            RouteCallback callback = iterator.next().getCallback();
            if (callback != null) callback.onCameraChange();
        }
    }

    private void drawRoutes(Canvas canvas) {

        // An entry with no path or no type ends the pass, so entries after it are not drawn in
        // that frame.
        for (RouteEntry route : routes) {

            if (route.getMainPath() == null || route.getType() == null) break;

            if (route.getType() == RouteType.ARC) {
                // ARC entries must carry an AnimationArcHelper or this cast throws. Nothing is
                // drawn until the helper has started, and the shadow goes under the main path.
                AnimationArcHelper helper = (AnimationArcHelper) route.getHelper();
                if (helper.hasStarted) {
                    if (route.getShadowPath() != null) {
                        canvas.drawPath(route.getShadowPath(), route.getShadowPaint());
                    }
                    // While the animation runs, the fill is drawn first so the stroke stays on
                    // top. Once it has finished, only the stroke is drawn.
                    if (!helper.running) {
                        canvas.drawPath(route.getMainPath(), route.getStrokePaint());
                    } else {
                        canvas.drawPath(route.getMainPath(), route.getFillPaint());
                        canvas.drawPath(route.getMainPath(), route.getStrokePaint());
                    }
                }


            } else if (route.getType() == RouteType.PATH) {
                // PATH entries must carry an AnimationRouteHelper. Unlike ARC, they are drawn
                // whether or not the animation has started.
                AnimationRouteHelper helper = (AnimationRouteHelper) route.getHelper();
                if (!helper.running) {
                    canvas.drawPath(route.getMainPath(), route.getStrokePaint());
                } else {
                    canvas.drawPath(route.getMainPath(), route.getFillPaint());
                    canvas.drawPath(route.getMainPath(), route.getStrokePaint());
                }

            } else if (route.getType() == RouteType.DASH) {
                // DASH entries ignore their own paints and always use the shared dashPaint.
                canvas.drawPath(route.getMainPath(), dashPaint);
            }
        }
    }

    public void cancelAnimations() {
        // Entries without a helper are skipped.
        for (RouteEntry route : routes) {
            if (route.getHelper() != null) {
                route.getHelper().setListener(null);
            }
        }
    }
}

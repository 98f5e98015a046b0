/*
 * Draws map markers on a software-rendered overlay view: cab markers first, then the blue dot,
 * then pins, each with an optional info window bitmap next to it. Markers are placed by converting
 * their OLatLng positions to screen anchors through the projection read from the held GoogleMap.
 * That projection is read only by syncWithMap, which runs on setBlueDot, addMarker and the camera
 * callbacks. onMapAttached must run once the map is reachable, because syncWithMap does nothing
 * until it has created locationMarker. After a camera-idle event, an info window may switch corner
 * relative to its marker's bounds, animating its offset over 200 ms.
 */
package com.ixtatix.mapsorchestrator.overlay.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.ixtatix.mapsorchestrator.DrawableIds;
import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng;
import com.ixtatix.mapsorchestrator.overlay.contract.GoogleMapHolder;
import android.animation.AnimatorListenerAdapter;
import com.ixtatix.mapsorchestrator.overlay.util.LogUtil;
import com.ixtatix.mapsorchestrator.overlay.util.PointInterpolator.Linear;
import com.ixtatix.mapsorchestrator.overlay.view.infowindow.InfoWindowPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener of every marker it adds, of the blue dot and of
 * locationMarker, so any of their clicks reach onItemClicked.
 */
public class MarkerOverlayView extends View implements MarkerItem.MarkerItemClickListener {

    /**
     * Held by onDraw for the whole draw pass.
     */
    private final Object lock = new Object();

    private Paint paint;

    /**
     * Decoded once in initView; createLocationMarker gives locationMarker a mutable copy instead
     * of this shared bitmap.
     */
    private Bitmap icon;

    /**
     * Null until the first syncWithMap that gets past its guards; until then toScreenPoint yields
     * (0,0) for every marker.
     */
    private com.google.android.m4b.maps.g_2 projection;
    /**
     * Created only by createLocationMarker; while it is null, syncWithMap returns early, so
     * markers keep whatever anchors they already have.
     */
    private com.ixtatix.mapsorchestrator.overlay.view.MarkerItem locationMarker;
    private MarkerItem.PointListener anchorListener;
    private GoogleMapHolder mapHolder;
    private com.google.android.m4b.maps.model.CameraPosition cameraPosition;
    private MarkerItem blueDot = null;
    /**
     * Starting value until updatePixelDistance measures the map; applyZoomScale then rescales it
     * by a power of two per zoom change.
     */
    private double averagePixelDistance = 1.404902103e-05;
    /**
     * Zoom at which averagePixelDistance was last scaled; applyZoomScale compares it with zoom and
     * then sets it equal to zoom.
     */
    private float lastZoom = 18;
    private float zoom = 18;
    /**
     * Markers whose icon type is PIN; drawn last, so they sit on top of cab markers and the blue
     * dot.
     */
    private List<MarkerItem> normalMarkers = new ArrayList<>();
    /**
     * All non-PIN markers; drawn first, under everything else.
     */
    private List<MarkerItem> cabMarkers = new ArrayList<>();
    /**
     * Screen point of the camera's target from the last sync, passed to anchorListener.
     */
    android.graphics.Point centerPixel;
    /**
     * Set by onCameraIdle3 and cleared by the first info window that is re-placed in
     * drawInfoWindow.
     */
    private boolean cameraIdle;

    public MarkerOverlayView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Rendering goes through a software layer instead of a hardware one.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        icon = BitmapFactory.decodeResource(getResources(), DrawableIds.iconSecondary);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
    }

    public void setBounds(Rect rect) {
    }

    /**
     * The blue dot is kept outside both marker lists, so clearMarkers leaves it in place and
     * clicking it removes nothing.
     */
    public void setBlueDot(MarkerItem blueDotMarker) {
        this.blueDot = blueDotMarker;
        this.blueDot.setClickListener(this);
        syncWithMap();
    }

    public void setMapHolder(GoogleMapHolder googleMapHolder) {
        this.mapHolder = googleMapHolder;
    }

    /**
     * The list is chosen by icon type: PIN goes to normalMarkers and any other type, including
     * null, goes to cabMarkers.
     */
    public void addMarker(MarkerItem cabMarker) {
        cabMarker.setClickListener(this);
        if (cabMarker.getIconType() == MarkerType.PIN) {
            normalMarkers.add(cabMarker);
        } else {
            cabMarkers.add(cabMarker);
        }
        syncWithMap();

        // When syncWithMap has just run, lastZoom already equals zoom, so the factor here is 2^0 =
        // 1; repositionMarkers still anchors the new marker even if the sync returned early.
        applyZoomScale();
        repositionMarkers();
    }

    /**
     * Multiplies by 2^(lastZoom - zoom). From 18 to 17 the factor is 2, so the value doubles; from
     * 18 to 19 it halves.
     */
    private void applyZoomScale() {
        double pow = Math.pow(2, lastZoom - zoom);
        averagePixelDistance = averagePixelDistance * pow;
        lastZoom = zoom;
    }

    /**
     * Removes the clicked item from the list that matches its icon type; if the item is not in
     * that list, nothing changes, but the view is still redrawn.
     */
    @Override
    public void onItemClicked(MarkerItem clickedItem) {
        // Handle marker Click
        if (clickedItem.getIconType() == MarkerType.PIN) {
            normalMarkers.remove(clickedItem);
        } else {
            cabMarkers.remove(clickedItem);
        }
        invalidate();
    }


    /**
     * Runs a full sync about 200 ms later on the view's message queue; repeated calls each post
     * their own sync.
     */
    public void scheduleRefresh() {
        postDelayed(this::onCameraMove2, 200);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing happens inside the lock.
        synchronized (lock) {
            drawAllMarkers(canvas);
        }
    }


    /**
     * Reads projection, cameraPosition and zoom before repositioning, so every anchor is computed
     * from the map's current state.
     */
    private void syncWithMap() {
        if (!hasMap()) return;
        if (locationMarker == null) {
            return;
        }

        GoogleMap googleMap = mapHolder.getGoogleMapWeakReference().get();
        // Each map value is read from the weak reference taken just above.
        projection = googleMap.j();
        cameraPosition = googleMap.h();
        zoom = googleMap.h().b;
        applyZoomScale();
        // Runs after projection and cameraPosition are refreshed, so markers and the blue dot use
        // this sync's values.
        repositionMarkers();

        locationMarker.setPosition(new OLatLng(googleMap.h().a.a,
                googleMap.h().a.b));
        // locationMarker is placed at the camera target, field a of h(), and its anchor is the
        // screen point for that target.
        centerPixel = projection.b(googleMap.h().a);
        locationMarker.setAnchor(centerPixel);
        if (anchorListener != null) {
            anchorListener.onPointReady(centerPixel);
        }
        invalidate();
    }

    /**
     * Recomputes every marker anchor from the current projection and redraws; before the first
     * sync, projection is null and anchors become (0,0).
     */
    private void repositionMarkers() {
        for (MarkerItem markerItem : cabMarkers) {
            LogUtil.logTagged("noddy", "MarkerOverlayView markerItem");
            markerItem.setAnchor(toScreenPoint(markerItem.getPosition()));
        }
        for (MarkerItem markerItem : normalMarkers) {
            // A selected pin follows locationMarker's anchor instead of its own position, once
            // locationMarker exists.
            if (!markerItem.isSelected()) {
                markerItem.setAnchor(toScreenPoint(markerItem.getPosition()));
            } else if (locationMarker != null) {
                markerItem.setAnchor(locationMarker.getAnchor());
            }
            // setLeft receives field d of the camera position, but only after a sync has stored
            // one.
            if (cameraPosition != null) {
                markerItem.setLeft(cameraPosition.d);
            }
        }
        // The blue dot keeps its stored position and gets only a new anchor.
        if (blueDot != null) {
            moveMarkerTo(blueDot.getPosition(), blueDot);
        }
        invalidate();
    }

    /**
     * Does nothing without a map; otherwise builds locationMarker at the camera target, which lets
     * syncWithMap run from then on.
     */
    private void createLocationMarker() {

        if (hasMap()) {
            GoogleMap googleMap = mapHolder.getGoogleMapWeakReference().get();
            OLatLng googleLatLng = new OLatLng(googleMap.h().a.a,
                    googleMap.h().a.b);
            MarkerItem newLocationMarker = new MarkerItem();

            // A mutable copy, so changes to this marker's icon do not reach the shared icon.
            newLocationMarker.setIcon(icon.copy(icon.getConfig(), true));

            newLocationMarker.setKey("wewsdfq2");
            newLocationMarker.setPosition(googleLatLng);
            // Any move of locationMarker triggers a redraw of the overlay.
            newLocationMarker.setMoveListener(this::invalidate);
            newLocationMarker.setAnchor(googleMap.j().b(new LatLng(googleLatLng.getLat(), googleLatLng.getLng())));

            newLocationMarker.setClickListener(this);
            locationMarker = newLocationMarker;
            invalidate();
        }
    }

    /**
     * Both branches lead to the same projection call when projection is set; when it is null, the
     * anchor becomes (0,0) through toScreenPoint. The position is stored after the anchor.
     */
    public void moveMarkerTo(OLatLng location, MarkerItem item) {
        if (projection != null && item.getIconType() != MarkerType.CAB) {
            item.setAnchor(projection.b(new LatLng(location.getLat(), location.getLng())));
        } else {
            item.setAnchor(toScreenPoint(location));
        }
        item.setPosition(location);
        invalidate();
    }


    /**
     * Returns (0,0) when no projection has been read yet, so callers always get a non-null point.
     */
    public Point toScreenPoint(OLatLng location) {
        return projection != null ? projection.b(new LatLng(location.getLat(), location.getLng()))
                : new Point(0, 0);
    }

    @Deprecated
    public void setAnchorMarkerUpdateListener(MarkerItem.PointListener pointListener) {
        anchorListener = pointListener;
    }

    /**
     * Raises cameraIdle before syncing, so the redraw that follows lets one info window choose a
     * new corner.
     */
    public void onCameraIdle3() {
        LogUtil.logTagged("noddy", "MarkerOverlayView onCameraIdle() overlayPolyline");
        cameraIdle = true;
        syncWithMap();
    }

    public void onCameraMove2() {
        LogUtil.logTagged("noddy", "MarkerOverlayView onCameraMove()");
        syncWithMap();
    }

    /**
     * Does nothing; the alpha level is not applied to this overlay.
     */
    public void setAlphaLevel(int alphaLevel) {
    }

    /**
     * updatePixelDistance sets lastZoom from the map, then applyZoomScale compares it with zoom,
     * which still holds 18 or the last synced value. Example: map at 15 and zoom at 18 scales the
     * measured value by 2^-3 = 0.125. createLocationMarker runs last.
     */
    public void onMapAttached() {
        updatePixelDistance();
        applyZoomScale();
        createLocationMarker();
    }

    /**
     * Only the two lists are emptied; the blue dot and locationMarker stay.
     */
    public void clearMarkers() {
        normalMarkers.clear();
        cabMarkers.clear();
        invalidate();
    }

    /**
     * Redraws only when a blue dot was set.
     */
    public void clearBlueDot() {
        if (blueDot != null) {
            blueDot = null;
            invalidate();
        }
    }

    // Update blue dot's LatLng
    public void updateBlueDot(OLatLng blueDotLatLngLiteral) {

        // Without a blue dot the new position is dropped.
        if (blueDot != null) {
            // A full sync runs first, so the projection and centerPixel are fresh before the dot
            // is moved.
            onCameraMove2();
            blueDot.setPosition(blueDotLatLngLiteral);
            moveMarkerTo(blueDotLatLngLiteral, blueDot);
            // Reports centerPixel only when a sync has already computed it.
            if (anchorListener != null && centerPixel != null) {
                anchorListener.onPointReady(centerPixel);
            }
        }
    }

    /**
     * Needs a map; it records the map's current zoom in lastZoom at the moment
     * averagePixelDistance is measured.
     */
    private void updatePixelDistance() {
        if (hasMap()) {
            lastZoom = mapHolder.getGoogleMapWeakReference().get().h().b;
            averagePixelDistance = computeAveragePixelDistance(mapHolder.getGoogleMapWeakReference().get().h(),
                    mapHolder.getGoogleMapWeakReference().get().j());

        }
    }
    //
    // Animate the info window offset from its current point to the new point
    //
    private void animateMarker(final MarkerItem markerItem, final android.graphics.Point startPoint,
                               final android.graphics.Point endPoint) {

        // With no previous offset there is nothing to animate from, so the end point is applied at
        // once.
        if (startPoint != null) {
            ValueAnimator valueAnimator = markerItem.getAnimator();
            if (valueAnimator == null) {
                valueAnimator = new ValueAnimator();
            }
            // The animator is reused per marker, so old listeners are cleared first; otherwise
            // earlier start and end points would keep moving the offset.
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
            valueAnimator.addUpdateListener(animation -> updateAnimatedPosition(startPoint, endPoint, markerItem, animation));

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    // The marker is visible only while the animation runs; drawInfoWindow uses the
                    // animated offset only while it is visible.
                    markerItem.setVisible(false);
                }

                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    super.onAnimationStart(animation, isReverse);
                    markerItem.setVisible(true);
                }
            });
            // Animates a fraction from 0 to 1 over 200 ms, which updateAnimatedPosition maps onto
            // the two points.
            valueAnimator.setFloatValues(0.f, 1.f);
            valueAnimator.setDuration(200);
            valueAnimator.start();
            markerItem.setAnimator(valueAnimator);
        } else {
            // No animator is started here, so visibility is left unchanged.
            markerItem.setOffset(endPoint);
        }
    }

    /**
     * Each frame sets the offset to the point at the current fraction between start and end, then
     * redraws. Example: fraction 0.5 between (0,0) and (100,40) gives (50,20).
     */
    private void updateAnimatedPosition(android.graphics.Point startPoint, android.graphics.Point newEndPoint,
                                        MarkerItem markerItem, ValueAnimator animation) {
        // Use the animated value as a fraction to interpoloate between the start and the end point
        Linear linearInterpolator = new Linear();
        float fraction = animation.getAnimatedFraction();
        android.graphics.Point val = linearInterpolator.interpolate(fraction, startPoint, newEndPoint);
        LogUtil.logTagged("InfoWindow", "Animator values " + val.toString());
        markerItem.setOffset(val);
        invalidate();
    }


    /**
     * Checks the holder, its weak reference and the referenced map in turn, so callers may
     * dereference get() after a true result.
     */
    private boolean hasMap() {
        return mapHolder != null && mapHolder.getGoogleMapWeakReference() != null && mapHolder.getGoogleMapWeakReference().get() != null;
    }

    //Approximate calculation of average pixel distance for a particular scroll and scaling level of the map.
    //Returns a value in longitude which would be equal to 1 pixel offset in Point.x

    private double computeAveragePixelDistance(com.google.android.m4b.maps.model.CameraPosition cameraPosition, com.google.android.m4b.maps.g_2 mapProjection) {


        LogUtil.logTagged("OrchDrawMarker", "-------------------average1PixDistanceX--------------------------");

        double average1PixDistanceX = 0d;
        LatLng centerLatlng = cameraPosition.a;

        // Steps 100 times from the camera target, each time one pixel to the right of the previous
        // step, adding up the change in field b.
        for (int i = 0; i < 100; i++) {
            android.graphics.Point centerPoint = mapProjection.b(centerLatlng);
            LogUtil.logTagged("OrchDrawMarker", "centerPoint :" + centerPoint.toString());

            // Point is mutable, so the pixel shift is applied to the projected point before
            // converting it back.
            centerPoint.x += 1;
            LogUtil.logTagged("OrchDrawMarker", "centerPoint +1 :" + centerPoint.toString());


            LatLng point = mapProjection.a(centerPoint);

            average1PixDistanceX += point.b - centerLatlng.b;

            LogUtil.logTagged("OrchDrawMarker", "1PixDistanceX : " + i + " nextCenter(" + point.b + ") - centerLatlng(" + centerLatlng.b + ") = " + (point.b - centerLatlng.b));

            // The next step starts from the converted point, so each difference is measured from
            // the previous one rather than from the centre.
            centerLatlng = point;
        }

        // The sum is averaged over the 100 steps; the absolute value keeps the result non-negative
        // whichever way b changes.
        average1PixDistanceX = average1PixDistanceX / 100;

        LogUtil.logTagged("OrchDrawMarker", "average1PixDistanceX" + Math.abs(average1PixDistanceX));
        LogUtil.logTagged("OrchDrawMarker", "------------------------------------------------------------------");
        return Math.abs(average1PixDistanceX);
    }

    /**
     * Draw order decides stacking: cab markers at the bottom, the blue dot above them, pins on
     * top.
     */
    private void drawAllMarkers(Canvas canvas) {

        // Draw cab markers
        for (MarkerItem marker : cabMarkers) {
            drawMarker(canvas, marker);
            if (marker.getAnchor() != null) {
                LogUtil.logTagged("OrchDrawMarker", "cab marker" + marker.getAnchor().toString());
            } else {
                LogUtil.logTagged("OrchDrawMarker", "cab marker null");
            }
        }

        // Draw Blue Dot
        if (blueDot != null) {
            drawMarker(canvas, blueDot);
            if (blueDot.getAnchor() != null) {
                LogUtil.logTagged("noddy", "blue dot : " + blueDot.getAnchor().toString());
            } else {
                LogUtil.logTagged("noddy", "blue dot : " + "null");
            }
        }

        // Draw other markers
        for (MarkerItem marker : normalMarkers) {
            drawMarker(canvas, marker);
            if (marker.getAnchor() != null) {
                LogUtil.logTagged("OrchDrawMarker", "normal marker" + marker.getAnchor().toString());
            } else {
                LogUtil.logTagged("OrchDrawMarker", "normal marker null");
            }
        }
    }

    /**
     * Requires a non-null icon. The icon is centred on the anchor, rotated about its own centre by
     * the value of getWidth(), and then followed by the info window.
     */
    private void drawMarker(Canvas canvas, MarkerItem markerItem) {

        // Skip markers which have no anchor yet
        if (markerItem.getAnchor() == null) return;


        android.graphics.Point point = new android.graphics.Point();

        // Top-left is the anchor minus half the icon size. Example: anchor (100,200) and a 40x60
        // icon give (80,170).
        final Bitmap bitmap = markerItem.getIcon();

        // get the bitmap size
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        // find the bitmap markerAnchor
        point.x = markerItem.getAnchor().x - (bitmapWidth / 2);
        point.y = markerItem.getAnchor().y - (bitmapHeight / 2);
        // get the matrix for transformation
        final Matrix matrix = markerItem.getMatrix();

        // change the matrix based upon the bitmap position
        final Matrix tempMatrix = new Matrix();

        // rotate the marker keeping markerAnchor point intact
        int pivotX = bitmap.getWidth() / 2;
        int pivotY = bitmap.getHeight() / 2;
        // Rotating about the bitmap centre before translating keeps the icon centred on the anchor
        // whatever the angle.
        tempMatrix.postRotate(markerItem.getWidth(), pivotX, pivotY);

        // move to the markerAnchor point
        tempMatrix.postTranslate(point.x, point.y);

        // The item's own matrix accumulates this transform on every draw, but the bitmap is drawn
        // with tempMatrix alone.
        matrix.postConcat(tempMatrix);

        // draw the bitmap
        canvas.drawBitmap(bitmap, tempMatrix, markerItem.getPaint());

        drawInfoWindow(canvas, markerItem, point);
    }

    /**
     * Needs a rendered bitmap. On a camera-idle pass with bounds set, it chooses a corner for the
     * window; otherwise it draws the window at the animated or computed offset.
     */
    private void drawInfoWindow(final Canvas canvas, final MarkerItem markerItem, android.graphics.Point point) {

        // Do not draw the info window if its bitmap is missing
        if (markerItem.getRenderedBitmap() == null) return;

        Bitmap bitmap = markerItem.getIcon();

        // get the bitmap size
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // radiusPoint adds half the icon size back to the top-left, giving the anchor for even
        // icon sizes. The four corners place the window's matching corner on it; for example, a
        // 200x100 window at (100,200) has top-left (-100,100).
        Bitmap bitmap1 = markerItem.getRenderedBitmap();
        int bitmap1Width = bitmap1.getWidth();
        int bitmap1Height = bitmap1.getHeight();

        // find the bitmap markerAnchor
        android.graphics.Point radiusPoint = new android.graphics.Point(point.x + (bitmapWidth / 2), point.y + (bitmapHeight / 2));

        android.graphics.Point infoWindowTopLeft = new android.graphics.Point(radiusPoint.x - bitmap1Width, radiusPoint.y - bitmap1Height);

        android.graphics.Point infoWindowTopRight = new android.graphics.Point(radiusPoint.x, radiusPoint.y - bitmap1Height);

        android.graphics.Point infoWindowBottomLeft = new android.graphics.Point(radiusPoint.x - bitmap1Width, radiusPoint.y);


        android.graphics.Point infoWindowBottomRight = new android.graphics.Point(radiusPoint.x, radiusPoint.y);

        // Only one marker per idle event takes this path, because cameraIdle is cleared at the end
        // of it.
        if (cameraIdle && markerItem.getBounds() != null) {

            RectF rectF = markerItem.getBounds();
            android.graphics.Point animatedPoint = anchorOffset(markerItem, radiusPoint);

            float infoWindowLeft = animatedPoint.x;
            float infoWindowRight = infoWindowLeft + bitmap1.getWidth();
            float infoWindowTop = animatedPoint.y;
            float infoWindowBottom = infoWindowTop + bitmap1.getHeight();

            float childLeft = rectF.left;
            float childRight = rectF.right;
            float childTop = rectF.top;
            float childBottom = rectF.bottom;
            float centerLine = childTop + ((childBottom - childTop) / 2);


            android.graphics.Point modifiedPoint;
            Matrix matrix = new Matrix();
            matrix.postRotate(0);
            android.graphics.Point animationPoint = new android.graphics.Point();


            // Kept to detect whether the checks below change the corner.
            InfoWindowPosition oldPosition = markerItem.getInfoWindowPosition();

            // Checked in order: left edge at or past the bounds' left picks a right-hand corner;
            // top above the bounds' top picks a bottom corner; right edge past the right picks a
            // left-hand corner; bottom past the bottom picks a top corner. Top against the centre
            // line picks the vertical half.
            if (infoWindowLeft <= childLeft) {
                if (infoWindowTop <= centerLine) {
                    modifiedPoint = new android.graphics.Point(infoWindowBottomRight.x, infoWindowBottomRight.y);
                    markerItem.setInfoWindowPosition(InfoWindowPosition.BOTTOM_RIGHT);
                } else {
                    modifiedPoint = new android.graphics.Point(infoWindowTopRight.x, infoWindowTopRight.y);
                    markerItem.setInfoWindowPosition(InfoWindowPosition.TOP_RIGHT);
                }
            } else if (infoWindowTop <= childTop) {
                // Compares the left edge with the window width. Example: width 200 and left 150
                // picks BOTTOM_RIGHT; left 250 picks BOTTOM_LEFT.
                if (infoWindowLeft <= infoWindowRight - infoWindowLeft) {
                    modifiedPoint = new android.graphics.Point(infoWindowBottomRight.x, infoWindowBottomRight.y);
                    markerItem.setInfoWindowPosition(InfoWindowPosition.BOTTOM_RIGHT);
                } else {
                    modifiedPoint = new android.graphics.Point(infoWindowBottomLeft.x, infoWindowBottomLeft.y);
                    markerItem.setInfoWindowPosition(InfoWindowPosition.BOTTOM_LEFT);
                }
            } else if (infoWindowRight >= childRight) {
                if (infoWindowTop <= centerLine) {
                    modifiedPoint = new android.graphics.Point(infoWindowBottomLeft.x, infoWindowBottomLeft.y);
                    markerItem.setInfoWindowPosition(InfoWindowPosition.BOTTOM_LEFT);
                } else {
                    modifiedPoint = new android.graphics.Point(infoWindowTopLeft.x, infoWindowTopLeft.y);
                    markerItem.setInfoWindowPosition(InfoWindowPosition.TOP_LEFT);
                }
            } else if (infoWindowBottom >= childBottom) {
                if (infoWindowLeft <= infoWindowRight - infoWindowLeft) {
                    modifiedPoint = new android.graphics.Point(infoWindowTopRight.x, infoWindowTopRight.y);
                    markerItem.setInfoWindowPosition(InfoWindowPosition.TOP_RIGHT);
                } else {
                    modifiedPoint = new android.graphics.Point(infoWindowTopLeft.x, infoWindowTopLeft.y);
                    markerItem.setInfoWindowPosition(InfoWindowPosition.TOP_LEFT);
                }
            } else {
                // Inside the bounds the stored corner is kept.
                modifiedPoint = anchorOffset(markerItem, radiusPoint);
            }

            modifiedPoint = anchorOffset(markerItem, radiusPoint);
            LogUtil.logTagged("InfoWindow", "with update; point ->" + modifiedPoint.toString());

            // Compared by reference.
            boolean positionChange = oldPosition != markerItem.getInfoWindowPosition();

            if (positionChange) {
                // On a corner change, nothing is drawn this pass; the animator's frames redraw
                // from the old offset toward the new one.
                animateMarker(markerItem, markerItem.getOffset(), modifiedPoint);
            } else {
                android.graphics.Point calculatedPoint = anchorOffset(markerItem, radiusPoint);
                matrix.postTranslate(calculatedPoint.x, calculatedPoint.y);
                canvas.drawBitmap(bitmap1, matrix, null);
            }
            // Cleared after the first re-placed window, so later markers in this pass use the else
            // branch.
            cameraIdle = false;
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(0);

            android.graphics.Point mOffsetNew;
            // While an animation runs, the animated offset is drawn; otherwise the offset is
            // recomputed from the stored corner.
            if (markerItem.isVisible()) {
                mOffsetNew = markerItem.getOffset();
                LogUtil.logTagged("InfoWindow", "position update; animated point ->" + mOffsetNew.toString());
            } else {
                mOffsetNew = anchorOffset(markerItem, radiusPoint);
                LogUtil.logTagged("InfoWindow", "position update; manual point ->" + mOffsetNew.toString());
            }
            matrix.postTranslate(mOffsetNew.x, mOffsetNew.y);
            canvas.drawBitmap(bitmap1, matrix, null);

            // Storing the drawn offset gives the next animation its start point.
            markerItem.setOffset(mOffsetNew);
        }
    }

    /**
     * Needs a non-null rendered bitmap. It offsets from radiusPoint by the window size and half
     * the icon height, on the side named by the stored corner.
     */
    private android.graphics.Point anchorOffset(final MarkerItem markerItem, final android.graphics.Point radiusPoint) {
        android.graphics.Point point = radiusPoint;
        InfoWindowPosition windowPositioning = markerItem.getInfoWindowPosition();

        int bitmap1Height = markerItem.getRenderedBitmap().getHeight();
        int bitmap1Width = markerItem.getRenderedBitmap().getWidth();

        int bitmapHeight = 0;
        // Without an icon, the vertical gap is 0.
        if (markerItem.getIcon() != null) {
            bitmapHeight = markerItem.getIcon().getHeight() / 2;
        }

        // Example: rendered window 200x100, icon 60 high and TOP_RIGHT at (100,200) give (100,70).
        if (windowPositioning == InfoWindowPosition.TOP_RIGHT) {
            return new android.graphics.Point(point.x, point.y - (bitmap1Height) - (bitmapHeight));
        } else if (windowPositioning == InfoWindowPosition.TOP_LEFT) {
            return new android.graphics.Point(point.x - bitmap1Width, point.y - (bitmap1Height) - (bitmapHeight));
        } else if (windowPositioning == InfoWindowPosition.BOTTOM_LEFT) {
            return new android.graphics.Point(point.x - bitmap1Width, point.y + (bitmapHeight));
        } else {
            // Covers BOTTOM_RIGHT and a null corner. Example: (100,200) with a 60-high icon gives
            // (100,230).
            return new android.graphics.Point(point.x, point.y + (bitmapHeight));
        }
    }
}

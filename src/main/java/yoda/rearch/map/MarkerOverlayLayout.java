/*
 * Places Android views over a map at LatLng positions, turning each position into a screen point
 * through a ProjectionProvider. addMarker builds a MapMarkerView from the options, using either
 * the given view or an inflated layout. The view is added hidden and shown by a posted callback
 * once it has been positioned. refreshInfoWindows repositions markers, re-anchors their
 * info-window views through one shared InfoWindowAnimation, and updates each RouteDashLine child.
 * MapMarkerView reports back through onViewNeeded and onTimeout. setMapProjection has to come
 * first; without it, adding and refreshing only log an error.
 */
package yoda.rearch.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarkerOverlayLayout extends RelativeLayout implements MarkerViewListener {
    /**
     * Null until setMapProjection is called; addMarker, refreshInfoWindows and getScreenPoint
     * check it and log an error instead of failing.
     */
    private ProjectionProvider mapProjection;
    private InfoWindowAnimation infoWindowAnimation;
    /**
     * Markers that each refresh repositions; buildMarker adds to this list and onTimeout removes
     * from it.
     */
    private List<MapMarkerView> markerViews;
    /**
     * Dash lines redrawn on each refresh; use removeChildView rather than removeView so this list
     * stays in step with the layout.
     */
    private List<RouteDashLine> mapChildViews = new ArrayList<>();

    public MarkerOverlayLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public void addChildView(RouteDashLine dashLine) {
        super.addView(dashLine);
        mapChildViews.add(dashLine);
    }

    /**
     * addView throws if the view still has a parent, so it is detached first. It then stays
     * invisible until the posted onViewReady has positioned it.
     */
    private void addMarkerView(MapMarkerView mapMarkerView, View view) {
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setVisibility(View.INVISIBLE);
        super.addView(view);
        view.post(() -> onViewReady(mapMarkerView, view));
    }

    /**
     * A ready view takes precedence over a layout id, and an id of 0 counts as none. With null
     * options, with neither source set, or with a null view, nothing is registered and null is
     * returned.
     */
    private MapMarkerView buildMarker(MarkerViewOptions options) {
        MapMarkerView mapMarkerView = null;
        if (options != null) {
            if (options.getView() != null) {
                mapMarkerView = createFromView(options);
            } else if (options.getLayoutId() != 0) {
                mapMarkerView = createFromLayoutId(options);
            }
        }

        if (mapMarkerView != null) {
            mapMarkerView.setListener(this);
            mapMarkerView.setupClick(options != null ? options.isClickable() : false);
            markerViews.add(mapMarkerView);
        }

        return mapMarkerView;
    }

    /**
     * Projects a single position and looks its point up by the same LatLng key. It logs the
     * projection message even when only the position is null.
     */
    private Point getScreenPoint(LatLng position) {
        if (mapProjection != null && position != null) {
            final HashMap<LatLng, Point> screenPointHashMap = mapProjection.toScreenPoints(position);
            return screenPointHashMap.get(position);
        } else {
            logMissingProjection();
        }
        return null;
    }

    /**
     * When the options have no position, nothing is copied, so every other option is ignored as
     * well.
     */
    private void applyOptions(MarkerViewOptions options, MapMarkerView mapMarkerView) {
        if (options.getPosition() != null) {
            mapMarkerView.setPosition(options.getPosition());
            mapMarkerView.setEnabled(options.isEnabled());
            mapMarkerView.setAnchorOffset(options.getAnchorOffsetX(), options.getAnchorOffsetY());
            mapMarkerView.setMargins(options.getMarginLeft(), options.getMarginTop(), options.getMarginRight(), options.getMarginBottom());
            mapMarkerView.setViewFactory(options.getViewFactory());
            mapMarkerView.setTag(options.getTag());
            mapMarkerView.setAnimated(options.isAnimated());
            mapMarkerView.setPinned(options.isPinned());
            mapMarkerView.setAnchor(options.getAnchor());
            mapMarkerView.setShowDelay(options.getShowDelay());
            mapMarkerView.setHideDelay(options.getHideDelay());
            mapMarkerView.setScale(options.getScale());
            mapMarkerView.setPadding(options.getPaddingLeft(), options.getPaddingTop(), options.getPaddingRight(), options.getPaddingBottom());
        }
    }

    private MapMarkerView createFromLayoutId(MarkerViewOptions options) {
        return buildMarkerView(options, inflateLayout(options.getLayoutId()));
    }

    private MapMarkerView createFromView(MarkerViewOptions options) {
        return buildMarkerView(options, options.getView());
    }

    /**
     * Inflating with a null root means the layout's own layout_* attributes are not applied;
     * addView then supplies default parameters.
     */
    private View inflateLayout(@LayoutRes int viewId) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(viewId, null);
    }

    private void init() {
        markerViews = new ArrayList<>();
        infoWindowAnimation = new InfoWindowAnimation();
    }

    private MapMarkerView buildMarkerView(MarkerViewOptions options, View view) {
        if (view == null) {
            return null;
        }
        MapMarkerView mapMarkerView = new MapMarkerView(view);
        applyOptions(options, mapMarkerView);
        addMarkerView(mapMarkerView, view);
        return mapMarkerView;
    }

    private void onViewReady(MapMarkerView mapMarkerView, View view) {
        updateViewPosition(mapMarkerView);
        view.setVisibility(View.VISIBLE);
    }

    private void showInfoWindow(AnchoredView anchoredView, MapMarkerView markerView) {
        if (anchoredView != null) {
            infoWindowAnimation.placeInfoWindow(markerView, anchoredView);
        }
    }

    /**
     * Pinned views were set to alpha 0 in onViewNeeded and fade to 1 over 500 ms; other views were
     * made invisible and simply reappear.
     */
    private void animateIn(MapMarkerView mapMarkerView, View view) {
        infoWindowAnimation.positionInfoWindow(mapMarkerView);
        if (mapMarkerView.isPinned()) {
            view.animate().alpha(1f).setDuration(500);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offsets the projected point by the size that MapMarkerView reports. For example, a point of
     * (400, 800) and a size of (50, 100) give moveView(350, 700). Nothing moves while the point is
     * null.
     */
    private void updateViewPosition(MapMarkerView mapMarkerView) {
        Point screenPoint = getScreenPoint(mapMarkerView.getPosition());
        PointF adjustedScreenPoint = mapMarkerView.getMeasuredSize();
        if (screenPoint != null) {
            mapMarkerView.moveView(
                    screenPoint.x - adjustedScreenPoint.x,
                    screenPoint.y - adjustedScreenPoint.y
            );
        }
    }

    private void logMissingProjection() {
        Log.e("MapOverlay", "Please use setMapProjection(final GoogleMap mapProjection) to update marker position");
    }

    /**
     * Runs only while the marker has no holder and does have a factory, so a marker gets at most
     * one info-window view.
     */
    @Override
    public void onViewNeeded(MapMarkerView mapMarkerView) {
        if (mapMarkerView.getViewHolder() == null && mapMarkerView.getViewFactory() != null) {
            final View view = mapMarkerView.getViewFactory().createView(mapMarkerView);
            if (view != null) {
                mapMarkerView.createViewHolder(view);
                if (mapMarkerView.isPinned()) {
                    view.setAlpha(0);
                } else {
                    view.setVisibility(INVISIBLE);
                }
                addView(view, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                );
                view.post(() -> animateIn(mapMarkerView, view));
            }
        }
    }

    /**
     * Drops the marker from markerViews so later refreshes skip it, then removes both its own view
     * and any info-window view.
     */
    @Override
    public void onTimeout(MapMarkerView mapMarkerView) {
        if (mapMarkerView != null) {
            markerViews.remove(mapMarkerView);
            removeView(mapMarkerView.getView());
            if (mapMarkerView.getViewHolder() != null) {
                removeView(mapMarkerView.getViewHolder().getView());
            }
        }
    }

    /**
     * Returns null and adds nothing when no projection has been set.
     */
    public MapMarkerView addMarker(MarkerViewOptions options) {
        if (mapProjection != null) {
            return buildMarker(options);
        } else {
            logMissingProjection();
        }
        return null;
    }

    public void setMapProjection(final ProjectionProvider mapProjection) {
        this.mapProjection = mapProjection;
    }

    public void refreshAll() {
        refreshInfoWindows(false);
    }

    /**
     * With movedOnly set, only enabled markers are repositioned, but every marker with a holder is
     * still re-anchored and queued through showAndRun. cancelPending is called on the shared
     * InfoWindowAnimation before the new round is queued, and the dash lines are updated last.
     */
    public void refreshInfoWindows(boolean movedOnly) {
        if (mapProjection == null) {
            logMissingProjection();
            return;
        }

        infoWindowAnimation.cancelPending();
        for (MapMarkerView markerView : markerViews) {
            if (movedOnly) {
                if (markerView.isEnabled()) {
                    updateViewPosition(markerView);
                }
            } else {
                updateViewPosition(markerView);
            }
            AnchoredView anchoredView = markerView.getViewHolder();
            if (anchoredView != null) {
                anchoredView.setPosition(markerView.getAnchor());
                infoWindowAnimation.showAndRun(() -> showInfoWindow(anchoredView, markerView), markerView);
            }
        }
        for (RouteDashLine routeDashLine : mapChildViews) {
            routeDashLine.updatePath();
        }

    }

    public void removeChildView(RouteDashLine routeDashLine) {
        mapChildViews.remove(routeDashLine);
        removeView(routeDashLine);
    }
}

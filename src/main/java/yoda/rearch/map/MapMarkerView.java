/*
 * Holds the state of a view floating over a map at a LatLng, with anchor fractions, margins,
 * padding, delays and flags, plus the view itself. A MarkerViewListener, set by subclasses or
 * same-package code, is asked for a holder view on the first click while none exists and is told
 * of timeouts. showView and hideView act on the holder's view, not on the wrapped view, and only
 * once both a listener and a holder exist. getMeasuredSize measures the wrapped view on demand,
 * scales it by the anchor fractions and caches the result.
 */
package yoda.rearch.map;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.m4b.maps.model.LatLng;

public class MapMarkerView {
  private AnchorPosition anchor = AnchorPosition.TOP_RIGHT;
  private float scale;
  private LatLng position;
  private int paddingLeft;
  private int paddingTop;
  private int paddingRight;
  private int paddingBottom;
  private int marginLeft;
  private int marginTop;
  private int marginRight;
  private int marginBottom;
  /**
   * Fractions of the measured width and height that getMeasuredSize multiplies by, so leaving them
   * at 0 yields a zero size.
   */
  private float anchorX;
  private float anchorY;
  private boolean enabled = true;
  private String tag;
  private View view;
  private MarkerViewListener listener;
  /**
   * Wraps the view that showView, hideView and isViewVisible act on; it stays null until
   * setViewHolder or createViewHolder runs, and onViewClicked asks the listener for one while it
   * is null.
   */
  private AnchoredView viewHolder;
  private MarkerViewFactory viewFactory;
  /**
   * Cached result of getMeasuredSize, recomputed while null or while either component is 0.
   */
  private PointF measuredSize;
  private boolean keepVisible;
  private boolean pinned;
  private boolean animated;
  private long showDelay;
  private long hideDelay;

  protected MapMarkerView(View view) {
    this.view = view;
  }

  public AnchorPosition getAnchor() {
    return anchor;
  }

  public float getAnchorX() {
    return anchorX;
  }

  public float getAnchorY() {
    return anchorY;
  }

  /**
   * Measures the view with no size limit under wrap-content params carrying the margins, then
   * scales by the anchor fractions: a 200x80 view with anchor 0.5, 1 gives (100, 80). Each
   * recompute replaces the view's layout params.
   */
  public PointF getMeasuredSize() {
    if (measuredSize == null
        || (measuredSize.x == 0 || measuredSize.y == 0)) {
      measuredSize = new PointF();
      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(getMarginLeft(), getMarginTop(), getMarginRight(), getMarginBottom());
      view.setLayoutParams(params);
      // UNSPECIFIED with size 0 lets the view report its natural size in both directions.
      int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      view.measure(measureSpec, measureSpec);
      measuredSize.x = view.getMeasuredWidth() * getAnchorX();
      measuredSize.y = view.getMeasuredHeight() * getAnchorY();
    }
    return measuredSize;
  }

  public MarkerViewFactory getViewFactory() {
    return viewFactory;
  }

  public float getScale() {
    return scale;
  }

  /**
   * Reads the holder's view rather than the wrapped view, so this is false until a holder is set.
   */
  public boolean isViewVisible() {
    return viewHolder != null && viewHolder.getView().getVisibility() == View.VISIBLE;
  }

  public View getView() {
    return view;
  }

  public LatLng getPosition() {
    return position;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setPosition(LatLng latLng) {
    this.position = latLng;
  }

  public void fireTimeout() {
    if (listener != null) {
      listener.onTimeout(this);
    }
  }

  /**
   * The callback runs on the view's thread after delay milliseconds and reaches the listener only
   * if one is set by then.
   */
  public void scheduleTimeout(long delay) {
    view.postDelayed(this::fireTimeout, delay);
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  protected void setListener(MarkerViewListener listener) {
    this.listener = listener;
  }

  public void setViewFactory(MarkerViewFactory viewFactory) {
    this.viewFactory = viewFactory;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public void setAnchor(AnchorPosition anchor) {
    this.anchor = anchor;
  }

  public void setViewHolder(AnchoredView viewHolder) {
    this.viewHolder = viewHolder;
  }

  public void setMargins(int left, int top, int right, int bottom) {
    this.marginLeft = left;
    this.marginTop = top;
    this.marginRight = right;
    this.marginBottom = bottom;
  }

  /**
   * Starts the view as GONE and routes its clicks to onViewClicked with this keepVisible; when
   * keepVisible is true a click is performed at once, which requests or shows the holder straight
   * away.
   */
  protected void setupClick(boolean keepVisible) {
    view.setVisibility(View.GONE);
    view.setOnClickListener(view -> MapMarkerView.this.onViewClicked(keepVisible, view));
    if (keepVisible) {
      view.performClick();
    }
  }

  public int getMarginBottom() {
    return marginBottom;
  }

  public int getMarginLeft() {
    return marginLeft;
  }

  public int getMarginRight() {
    return marginRight;
  }

  public int getMarginTop() {
    return marginTop;
  }

  public int getPaddingBottom() {
    return paddingBottom;
  }

  public int getPaddingLeft() {
    return paddingLeft;
  }

  public int getPaddingRight() {
    return paddingRight;
  }

  public int getPaddingTop() {
    return paddingTop;
  }

  protected AnchoredView getViewHolder() {
    return viewHolder;
  }

  public void setPositionNonNull(@NonNull LatLng latLng) {
    this.position = latLng;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Sets the view's on-screen x and y directly; the stored LatLng position is not changed.
   */
  public void moveView(float x, float y) {
    getView().setX(x);
    getView().setY(y);
  }

  public void setKeepVisible(boolean keepVisible) {
    this.keepVisible = keepVisible;
  }

  public void setShowDelay(long showDelay) {
    this.showDelay = showDelay;
  }

  public void setHideDelay(long hideDelay) {
    this.hideDelay = hideDelay;
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }

  /**
   * Whether the view fades in and out when shown and hidden; read by whoever draws it.
   */
  public void setAnimated(boolean animated) {
    this.animated = animated;
  }

  public boolean isAnimated() {
    return animated;
  }

  /**
   * Only switches the holder's view to VISIBLE and does nothing without both a listener and a
   * holder.
   */
  public void showView() {
    if (listener != null && viewHolder != null) {
      if (viewHolder.getView().getVisibility() != View.VISIBLE) {
        viewHolder.getView().setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Read by getMeasuredSize, but a cached nonzero size is not recomputed, so these must be set
   * before the first measure to take effect.
   */
  public void setAnchorOffset(float anchorX, float anchorY) {
    this.anchorX = anchorX;
    this.anchorY = anchorY;
  }

  /**
   * Three cases: with no holder yet the listener is asked to supply one; a visible holder is
   * hidden unless keepVisible; otherwise the holder is shown. With keepVisible true, repeated
   * clicks only ever show.
   */
  private void onViewClicked(boolean keepVisible, View view) {
    if (viewHolder == null) {
      if (listener != null) {
        listener.onViewNeeded(this);
      }
    } else if (isViewVisible() && !keepVisible) {
      hideView();
    } else {
      showView();
    }
  }

  /**
   * Turns the marker's own tap, which shows or hides its info window, on or off.
   */
  public void setInfoWindowClickable(boolean clickable) {
    view.setClickable(clickable);
  }

  /**
   * Wraps the given view as the holder, replacing any earlier one.
   */
  protected void createViewHolder(View view) {
    viewHolder = new AnchoredView(view);
  }

  public long getHideDelay() {
    return hideDelay;
  }

  public long getShowDelay() {
    return showDelay;
  }

  public boolean isKeepVisible() {
    return keepVisible;
  }

  public boolean isPinned() {
    return pinned;
  }

  /**
   * Uses INVISIBLE rather than GONE, so the holder's view keeps its layout space; like showView it
   * needs both a listener and a holder.
   */
  public void hideView() {
    if (listener != null && viewHolder != null) {
      if (viewHolder.getView().getVisibility() == View.VISIBLE) {
        viewHolder.getView().setVisibility(View.INVISIBLE);
      }
    }
  }

  public void setPadding(int left, int top, int right, int bottom) {
    this.paddingLeft = left;
    this.paddingTop = top;
    this.paddingRight = right;
    this.paddingBottom = bottom;
  }
}

/*
 * Positions an info window view beside a map marker at one of several anchor corners.
 * placeInfoWindow picks a corner from the window's bounds against the marker's paddings.
 * animateToAnchor slides the window there and switches the popup arrow, and positionInfoWindow
 * snaps it to the holder's current anchor without animation. showAndRun snaps the window and posts
 * a runnable after the marker's hide delay on a Handler that cancelPending clears. All steps go
 * through the marker's AnchoredView holder, whose measured sizes drive the placement.
 */
package yoda.rearch.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class InfoWindowAnimation {

    private Handler handler;


    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so delayed runnables
     * run on that thread.
     */
    public InfoWindowAnimation() {
        handler = new Handler();
    }

    private void animateToAnchor(final MapMarkerView marker, final AnchorPosition anchor) {
        // Does nothing for markers that are not set to stay visible.
        if (!marker.isKeepVisible()) {
            return;
        }
        final AnchoredView holder = marker.getViewHolder();
        if (holder != null) {
            View view = holder.getView();
            final PopupLayout popupLayout = view instanceof PopupLayout ? (PopupLayout) view : null;
            // When the window already sits at the requested anchor it is only snapped into place,
            // with no animation.
            if (holder.getPosition() != anchor) {

                final ViewPropertyAnimator viewAnimator = view
                        .animate();

                final View ancMarker = marker.getView();
                final float tx = ancMarker.getX();
                final float ty = ancMarker.getY();
                final float mw = ancMarker.getMeasuredWidth() ;
                final float mh = ancMarker.getMeasuredHeight();
                final float w = view.getMeasuredWidth();
                final float h = view.getMeasuredHeight();
                float ntx = 0, nty = 0;

                switch (anchor) {
                    case TOP_LEFT:
                        // Top-left puts the window above the marker with its right edge at the
                        // scaled marker's right edge: tx 300, w 200, mw 40, scale 1 give x 140,
                        // spanning 140 to 340.
                        viewAnimator.translationX(tx- w+ (mw * marker.getScale()) );
                        viewAnimator.translationY(ty - h);
                        ntx = tx - w + (mw * marker.getScale());
                        nty = ty - h;
                        break;
                    case TOP_RIGHT:
                        viewAnimator.translationX(tx+ (mw * marker.getScale()) );
                        viewAnimator.translationY(ty - h);
                        ntx = tx + (mw * marker.getScale());
                        nty = ty - h;
                        break;
                    case BOTTOM_LEFT:
                        viewAnimator.translationX(tx- w + (mw * marker.getScale()));
                        viewAnimator.translationY(ty+mh);
                        ntx = tx- w + (mw * marker.getScale());
                        nty = ty+mh;
                        break;
                    case BOTTOM_RIGHT:
                        viewAnimator.translationX(tx + (mw * marker.getScale()));
                        viewAnimator.translationY(ty+mh);
                        ntx = tx + (mw * marker.getScale());
                        nty = ty+mh;
                        break;
                }

                // Copies captured by the listener, which runs after this method returns.
                final float finalNtx = ntx;
                final float finalNty = nty;

                // The marker's show delay is used as the slide duration.
                viewAnimator.setDuration(marker.getShowDelay()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The arrow is hidden while moving, and an arrow facing the marker is
                        // shown at the end.
                        if (popupLayout != null) {
                            popupLayout.hideArrow();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (popupLayout != null) {
                            switch (anchor) {
                                case TOP_LEFT:
                                    popupLayout.showBottomArrow();
                                    break;
                                case TOP_RIGHT:
                                    popupLayout.showLeftArrow();
                                    break;
                                case BOTTOM_LEFT:
                                    popupLayout.showTopArrow();
                                    break;
                                case BOTTOM_RIGHT:
                                    popupLayout.showRightArrow();
                                    break;
                            }
                        }
                        // On completion the holder records the new anchor and the view is set to
                        // the computed target, so later positionInfoWindow calls keep that corner.
                        holder.setPosition(anchor);

                        holder.getView().setX(finalNtx);
                        holder.getView().setY(finalNty);
                        marker.setViewHolder(holder);
                    }
                }).start();
            } else {
                positionInfoWindow(marker);
            }
        }
    }

    /**
     * Skips both positioning and the runnable when the marker has no holder.
     */
    public void showAndRun(Runnable runnable, MapMarkerView marker) {
        if (marker.getViewHolder() != null) {
            positionInfoWindow(marker);
            handler.postDelayed(runnable, marker.getHideDelay());
        }
    }

    /**
     * A null token removes every pending runnable and message on this handler, including those
     * posted by showAndRun.
     */
    protected void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Compares the window's current bounds with the marker's padding values. A window at or past
     * the left padding goes to a right corner, and one above the top padding goes below the
     * marker. One whose right edge reaches the right padding goes to a left corner, and one whose
     * bottom reaches the bottom padding goes above. If none match, nothing moves.
     */
    public void placeInfoWindow(MapMarkerView marker, AnchoredView anchoredView) {


        View view = anchoredView.getView();

        final float l = view.getX();
        final float r = view.getX() + view.getMeasuredWidth();
        final float t = view.getY();
        final float b = view.getY() + view.getMeasuredHeight();
        final int pl = marker.getPaddingLeft();
        final int pb = marker.getPaddingBottom();
        final int pt = marker.getPaddingTop();
        final int pr = marker.getPaddingRight();

        // Integer midpoint between top and bottom padding: pt 100 and pb 300 give 200.
        int pm = pt + ((pb - pt)/2);


        if (l <= pl) {
            // At or above the midpoint between top and bottom padding the window goes below the
            // marker; otherwise above it.
            if (t <= pm) {
                animateToAnchor(marker, AnchorPosition.BOTTOM_RIGHT);
            } else {
                animateToAnchor(marker, AnchorPosition.TOP_RIGHT);
            }
        } else if (t <= pt) {
            // Compares the left edge with the window width: l 150 and width 200 choose a right
            // corner, l 250 a left one.
            if (l <= (r-l)) {
                animateToAnchor(marker, AnchorPosition.BOTTOM_RIGHT);
            } else {
                animateToAnchor(marker, AnchorPosition.BOTTOM_LEFT);
            }
        } else if (r >= pr) {
            if (t <= pm) {
                animateToAnchor(marker, AnchorPosition.BOTTOM_LEFT);
            } else {
                animateToAnchor(marker, AnchorPosition.TOP_LEFT);
            }
        } else if (b >= pb) {
            if (l <= (r-l)) {
                animateToAnchor(marker, AnchorPosition.TOP_RIGHT);
            } else {
                animateToAnchor(marker, AnchorPosition.TOP_LEFT);
            }
        }
    }


    /**
     * Applies the same corner formulas as animateToAnchor without animation and sets the matching
     * arrow.
     */
    public void positionInfoWindow(final MapMarkerView marker) {
        final View markerView = marker.getView();
        final AnchoredView holder = marker.getViewHolder();
        if (holder != null) {

            View view = holder.getView();
            PopupLayout popupLayout = view instanceof PopupLayout ? (PopupLayout) view : null;
            float tx = markerView.getX();
            float ty = markerView.getY();
            float mw = markerView.getMeasuredWidth() ;
            float mh = markerView.getMeasuredHeight();
            float w = view.getMeasuredWidth() ;
            float h = view.getMeasuredHeight();

            switch (holder.getPosition()) {
                case TOP_LEFT:
                    if (popupLayout != null) {
                        popupLayout.showBottomArrow();
                    }
                    view.setX(tx- w+ (mw * marker.getScale()) );
                    view.setY(ty - h);
                    break;
                case TOP_RIGHT:
                    if (popupLayout != null) {
                        popupLayout.showLeftArrow();
                    }
                    view.setX( tx+ (mw * marker.getScale()) );
                    view.setY(ty - h);
                    break;
                case BOTTOM_LEFT:
                    if (popupLayout != null) {
                        popupLayout.showTopArrow();
                    }
                    view.setX(tx- w + (mw * marker.getScale()));
                    view.setY(ty+mh);
                    break;
                case BOTTOM_RIGHT:
                    if (popupLayout != null) {
                        popupLayout.showRightArrow();
                    }
                    view.setX(tx + (mw * marker.getScale()));
                    view.setY(ty+mh);
                    break;
                // Bottom-center centres the window under the unscaled marker width and leaves the
                // arrow unchanged: tx 300, mw 40, w 200 give x 220.
                case BOTTOM_CENTER:
                    view.setX(tx + (mw / 2) - (w/2));
                    view.setY(ty+mh);
                    break;
            }
        }
    }
}

/*
 * Holds the drawing and interaction state of one map marker: an identity key, icon and rendered
 * bitmap, map position, screen anchor, offset and horizontal extent, info view and window
 * position, plus a paint and matrix for drawing. Two items are equal when their keys match.
 * Changing the info window position re-renders a BubbleLayout info view into the rendered bitmap,
 * and changing the map position notifies the move listener before the new value is stored.
 */
package com.ixtatix.mapsorchestrator.overlay.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.ixtatix.mapsorchestrator.layer.models.others.OLatLng;
import com.ixtatix.mapsorchestrator.overlay.view.infowindow.InfoWindowPosition;
import com.ixtatix.mapsorchestrator.overlay.view.infowindow.layout.BubbleLayout;
import com.ixtatix.mapsorchestrator.utils.ViewUtils;

public class MarkerItem {
    /**
     * Identity used by equals and hashCode; null until setKey is called.
     */
    private String key = null;
    private Bitmap icon;
    private Bitmap renderedBitmap;
    private MarkerType iconType = MarkerType.PIN;
    private OLatLng position;
    private Point offset;
    private View infoView;
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    private float anchorRatio = 0.5f;
    private InfoWindowPosition infoWindowPosition = InfoWindowPosition.TOP_RIGHT;
    private ValueAnimator animator;

    private RectF bounds = null;
    /**
     * The anchor of this marker icon.
     */
    private Point anchor;
    private PositionListener moveListener;
    private MarkerItemClickListener clickListener;
    private float right;
    private float left;
    private boolean visible;
    private boolean selected;

    /**
     * Points the bubble arrow for the new position and re-renders the bitmap. Does nothing when
     * the position is unchanged; views other than BubbleLayout are left as they are.
     */
    private void applyInfoWindowPosition(InfoWindowPosition newPosition) {
        // The new value is compared with the stored one, so this must run before the setter
        // overwrites it; setting the current position again, including the initial TOP_RIGHT,
        // re-renders nothing.
        if (infoWindowPosition == newPosition) {
            return;
        }
        if (infoView instanceof BubbleLayout) {
            BubbleLayout bubbleLayout = ((BubbleLayout) infoView);

            // Window corner to arrow: TOP_LEFT shows bottom-right, BOTTOM_LEFT bottom-left,
            // TOP_RIGHT top-left and BOTTOM_RIGHT top-right.
            switch (newPosition) {
                case TOP_LEFT:
                    bubbleLayout.showBottomRightArrow();
                    break;
                case BOTTOM_LEFT:
                    bubbleLayout.showBottomLeftArrow();
                    break;
                case TOP_RIGHT:
                    bubbleLayout.showTopLeftArrow();
                    break;
                case BOTTOM_RIGHT:
                    bubbleLayout.showTopRightArrow();
                    break;
                default:
                    break;
            }

            // The arrow change only alters the view, so the view is drawn again into a new bitmap
            // that replaces the rendered one.
            final Bitmap bitmap = ViewUtils.viewToBitmap(this, bubbleLayout);
            setRenderedBitmap(bitmap);
        }
    }

    public void setBounds(RectF mBounds) {
        this.bounds = mBounds;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public void setClickListener(MarkerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMoveListener(PositionListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setAnchor(Point anchor) {
        this.anchor = anchor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIconType(MarkerType iconType) {
        this.iconType = iconType;
    }

    /**
     * Width comes from the extent set by setLeft and setRight; left 10 and right 74 give 64.
     */
    public float getWidth() {
        return (right - left);
    }

    public Bitmap getIcon() {
        return icon;
    }


    public Bitmap getRenderedBitmap() {
        return renderedBitmap;
    }

    public Point getOffset() {
        return offset;
    }

    public InfoWindowPosition getInfoWindowPosition() {
        return infoWindowPosition;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // isAssignableFrom also accepts subclasses of MarkerItem.
        if (!MarkerItem.class.isAssignableFrom(obj.getClass())) {
            return false;
        }

        MarkerItem that = (MarkerItem) obj;

        // This item's key must be set before comparing; a null key on the other item compares
        // unequal.
        return this.key.equals(that.key);
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, and equal keys give equal hashes, as equals needs.
        return key == null ? 0 : key.hashCode();
    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    public OLatLng getPosition() {
        return position;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Paint getPaint() {
        return paint;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Point getAnchor() {
        return anchor;
    }

    public MarkerType getIconType() {
        return iconType;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * With no click listener set, the click is ignored.
     */
    public void notifyClick() {
        if (this.clickListener != null) {
            this.clickListener.onItemClicked(this);
        }
    }

    /**
     * Maps an alpha from 0 to 1 onto the paint's 0 to 255 range, truncating: 0.5 gives 127.
     */
    public void setAlpha(float alpha) {
        paint.setAlpha((int) (alpha * 255));
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRenderedBitmap(Bitmap renderedBitmap) {
        this.renderedBitmap = renderedBitmap;
    }

    public void setOffset(Point offset) {
        this.offset = offset;
    }

    public void setInfoWindowPosition(InfoWindowPosition infoWindowPosition) {

        // The arrow update runs before the field changes so it can compare against the old
        // position.
        applyInfoWindowPosition(infoWindowPosition);
        this.infoWindowPosition = infoWindowPosition;
    }

    public void setAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public void setInfoView(View infoView) {
        this.infoView = infoView;
    }

    public void setPosition(OLatLng newPosition) {
        // The listener fires before the new value is stored, so getPosition inside
        // onPositionChanged still returns the old position.
        if (this.moveListener != null) {
            this.moveListener.onPositionChanged();
        }
        this.position = newPosition;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public interface MarkerItemClickListener {
        void onItemClicked(MarkerItem item);
    }

    /**
     * Callback that receives a screen Point.
     */
    public interface PointListener {
        public void onPointReady(Point point);
    }

    public interface PositionListener {
        public void onPositionChanged();
    }

}

/*
 * Holds the parameters for one map move: a target point or a list of bounds points, zoom limits
 * and level, tilt, padding, duration, and whether the move is animated or cancelable. Values are
 * set on the nested Builder and copied field by field in build(), which refuses to create options
 * that have neither a target nor bounds. The result LiveData is not part of the Builder; it is
 * attached afterwards with setResultLiveData. A MapMoveListener can be carried as well and is read
 * back through getListener.
 */
package yoda.rearch.map.utils;

import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;

import java.util.List;

public class MapMovedOptions {
    private float zoom;
    /**
     * minZoom and maxZoom are public fields with no getters, so callers read them directly.
     */
    public int minZoom;
    public int maxZoom;
    private boolean animated;
    private MapMoveListener listener;
    private int duration;

    private boolean cancelable;
    /**
     * Not set by build(); it stays null until setResultLiveData is called.
     */
    private MutableLiveData<MoveResult> resultLiveData;

    private LatLng target;
    /**
     * The list reference is stored as given, so later changes to the caller's list show through
     * getBounds.
     */
    private List<LatLng> bounds;
    private float tilt;
    private int padding;

    public float getTilt() {
        return tilt;
    }

    public List<LatLng> getBounds() {
        return bounds;
    }

    public MapMoveListener getListener() {
        return listener;
    }

    public int getPadding() {
        return padding;
    }

    public int getDuration() {
        return duration;
    }

    public MutableLiveData<MoveResult> getResultLiveData() {
        return resultLiveData;
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setResultLiveData(MutableLiveData<MoveResult> resultLiveData) {
        this.resultLiveData = resultLiveData;
    }

    /**
     * Unset values keep Java defaults: 0 for the numbers, false for the flags, and null for
     * target, bounds and listener. Each setter returns this so calls can be chained.
     */
    public static class Builder {
        private float zoom;
        private int minZoom;
        private int maxZoom;
        private boolean animated;
        private MapMoveListener listener;
        private int duration;

        private boolean cancelable;

        private LatLng target;
        private float tilt;
        private List<LatLng> bounds;
        private int padding;

        public Builder setTilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder setBounds(List<LatLng> bounds) {
            this.bounds = bounds;
            return this;
        }

        public Builder setListener(MapMoveListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setMaxZoom(int maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder setTarget(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder setMinZoom(int minZoom) {
            this.minZoom = minZoom;
            return this;
        }
        public Builder setZoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapMovedOptions build() {
            // Either a target or bounds is enough, and both may be set; only the case with neither
            // throws.
            if (target == null && bounds == null) {
                throw new RuntimeException("please provide a target or a bound for map to move.");
            }
            MapMovedOptions options = new MapMovedOptions();
            options.target = target;
            options.bounds = bounds;
            options.minZoom = minZoom;
            options.maxZoom = maxZoom;
            options.zoom = zoom;
            options.padding = padding;
            options.listener = listener;
            options.duration = duration;
            options.animated = animated;
            options.cancelable = cancelable;
            options.tilt = tilt;
            return options;
        }
    }
}

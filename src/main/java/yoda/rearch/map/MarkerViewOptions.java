/*
 * Stores each option in a field with one setter and one getter and does no other work, except that
 * getAnchorOffsetY adds the vertical offset to the vertical anchor offset. Several setters are
 * aliases that only forward to another setter, so both names write the same field. Fields keep
 * their defaults until set: enabled is true, scale is 1, the anchor offsets are 0.5 and 1, and the
 * rest are 0, false or null. MarkerOptions2.toViewOptions fills one in a single chain, and readers
 * then use the getters.
 */
package yoda.rearch.map;

import android.view.View;

import androidx.annotation.LayoutRes;

import com.google.android.m4b.maps.model.LatLng;

/**
 * How a view marker is built and placed over the map: its layout or view, position, anchor and
 * offsets, margins and padding, animation and delays. Setters return this, so options chain.
 * A view given here takes precedence over the layout id; a layout id of 0 means none.
 */
public class MarkerViewOptions {
    /**
     * 0 until setLayoutRes or setZIndex runs.
     */
    private int layoutId;
    private View view;
    private LatLng position;
    private String tag;
    private String text;
    /**
     * True by default, so a marker is enabled unless setEnabled(false) is called; MarkerOptions2
     * passes its visible flag here.
     */
    private boolean enabled = true;
    /**
     * False by default; MarkerOptions2.toViewOptions sets it true.
     */
    private boolean clickable;
    private boolean animated;
    private boolean pinned;
    private long duration;
    /**
     * setShowDelay and its alias setDelay write this; MarkerOptions2 passes its delay here.
     */
    private long showDelay;
    /**
     * MarkerOptions2 passes its fade-out duration here.
     */
    private long hideDelay;
    /**
     * Starts at 1; setScale and its alias setRadius write it.
     */
    private float scale = 1f;
    private float anchorOffsetX = 0.5f;
    private float anchorOffsetY = 1f;
    /**
     * Added to anchorOffsetY on read; its default of 0 leaves the anchor as set.
     */
    private float verticalOffset;
    /**
     * An AnchorPosition kept apart from the two float offsets; null until set.
     */
    private AnchorPosition anchor;
    private MarkerViewFactory viewFactory;
    private MarkerViewFactory infoViewFactory;
    /**
     * Margins and padding start at 0 and are only set four at a time, through setMargins and
     * setPadding.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public MarkerViewOptions setLayoutRes(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Callers pass the marker's layout here, so it sets the layout id like setLayoutRes.
     */
    public MarkerViewOptions setZIndex(@LayoutRes int layoutId) {
        return setLayoutRes(layoutId);
    }

    public MarkerViewOptions setView(View view) {
        this.view = view;
        return this;
    }

    public MarkerViewOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerViewOptions setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public MarkerViewOptions setText(String text) {
        this.text = text;
        return this;
    }

    public MarkerViewOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public MarkerViewOptions setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public MarkerViewOptions setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public MarkerViewOptions setAnimate(boolean animated) {
        return setAnimated(animated);
    }

    /**
     * An overlay marker stays pinned over the map.
     */
    public MarkerViewOptions setOverlay(boolean pinned) {
        // setPinned forwards here, so both names write pinned.
        this.pinned = pinned;
        return this;
    }

    public MarkerViewOptions setPinned(boolean pinned) {
        return setOverlay(pinned);
    }

    public MarkerViewOptions setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Alias; writes the same field as setDuration.
     */
    public MarkerViewOptions setAnimationDuration(long duration) {
        return setDuration(duration);
    }

    public MarkerViewOptions setShowDelay(long showDelay) {
        this.showDelay = showDelay;
        return this;
    }

    /**
     * Alias of setShowDelay; it does not touch hideDelay.
     */
    public MarkerViewOptions setDelay(long showDelay) {
        return setShowDelay(showDelay);
    }

    public MarkerViewOptions setHideDelay(long hideDelay) {
        this.hideDelay = hideDelay;
        return this;
    }

    public MarkerViewOptions setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public MarkerViewOptions setRadius(float scale) {
        // Alias; the value lands in scale, not in a field of its own.
        return setScale(scale);
    }

    /**
     * Writes both anchor offsets; verticalOffset is kept, so getAnchorOffsetY still adds it to the
     * new vertical value.
     */
    public MarkerViewOptions setOffset(float anchorOffsetX, float anchorOffsetY) {
        this.anchorOffsetX = anchorOffsetX;
        this.anchorOffsetY = anchorOffsetY;
        return this;
    }

    public MarkerViewOptions setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
        return this;
    }

    public MarkerViewOptions setAnchorPosition(AnchorPosition anchor) {
        this.anchor = anchor;
        return this;
    }

    public MarkerViewOptions setAnchor(AnchorPosition anchor) {
        return setAnchorPosition(anchor);
    }

    public MarkerViewOptions setViewProvider(MarkerViewFactory viewFactory) {
        this.viewFactory = viewFactory;
        return this;
    }

    public MarkerViewOptions setInfoViewProvider(MarkerViewFactory infoViewFactory) {
        this.infoViewFactory = infoViewFactory;
        return this;
    }

    /**
     * Replaces all four margins; to change one, pass the current values for the others.
     */
    public MarkerViewOptions setMargins(int left, int top, int right, int bottom) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
        return this;
    }

    /**
     * Replaces all four padding values, as setMargins does for margins.
     */
    public MarkerViewOptions setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        return this;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public View getView() {
        return view;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isPinned() {
        return pinned;
    }

    public long getDuration() {
        return duration;
    }

    public long getShowDelay() {
        return showDelay;
    }

    public long getHideDelay() {
        return hideDelay;
    }

    public float getScale() {
        return scale;
    }

    public float getAnchorOffsetX() {
        return anchorOffsetX;
    }

    /**
     * The anchor offset with the vertical offset added, in marker heights.
     */
    public float getAnchorOffsetY() {
        // For example, an offset of 1 with a vertical offset of -0.25 reads back as 0.75; setting
        // only the vertical offset still adds it to the default 1.
        return anchorOffsetY + verticalOffset;
    }

    public AnchorPosition getAnchor() {
        return anchor;
    }

    public MarkerViewFactory getViewFactory() {
        return viewFactory;
    }

    public MarkerViewFactory getInfoViewFactory() {
        return infoViewFactory;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }
}

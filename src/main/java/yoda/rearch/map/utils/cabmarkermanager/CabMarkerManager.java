/*
 * Keeps the last list of cab markers. On each new list it hands both lists to a DiffCallback and a
 * CabMarkerRenderer, then runs DiffCalculator so the renderer adds, updates or removes map markers
 * by id. The stored list is replaced only after the diff, so each call is compared with the one
 * before; the first call compares against null, which counts as empty.
 */
package yoda.rearch.map.utils.cabmarkermanager;

import android.content.Context;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.List;

import yoda.rearch.map.MapViewModel;
import yoda.rearch.map.MarkerObject;

public class CabMarkerManager {
    private CabMarkerRenderer renderer;
    private DiffCallback diffCallback;
    private List<CabMarker> markers;
    private final Context context;
    private MarkerObject.LottieViewPositionListener lottieListener;

    public CabMarkerManager(Context context, MapViewModel model, MarkerObject.LottieViewPositionListener listener) {
        this.context = context;
        this.diffCallback = new DiffCallback();
        // The renderer starts with no listener; setMarkers passes the stored one before every
        // diff.
        this.renderer = new CabMarkerRenderer(context, model, null);
        this.lottieListener = listener;
    }

    public CabMarkerManager(Context context, MapViewModel model) {
        this.context = context;
        this.diffCallback = new DiffCallback();
        this.renderer = new CabMarkerRenderer(context, model, null);
    }

    public void setMarkers(List<CabMarker> markers) {
        this.diffCallback.setLists(this.markers, markers);
        this.renderer.setLists(this.markers, markers);
        renderer.setLottieListener(lottieListener);

        DiffCalculator.calculateDiff(this.diffCallback, this.renderer);
        this.markers = markers;
    }

    public <T> void setMappedMarkers(List<T> items, Function<T, CabMarker> mapper) {
        // Each item fills one slot in order, so positions here match those in items.
        List<CabMarker> mappedItems = new ArrayList<>(items.size());

        for (T item : items) {
            mappedItems.add((mapper != null) ? mapper.apply(item) : null);
        }

        this.setMarkers(mappedItems);
    }
}

package com.lorvinor.customer.app;

import com.lorvinor.customer.model.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The listeners of the user's location updates: each answer of a location update (the booking
 * screen's discovery state) goes to every listener still alive. Listeners are held weakly, so a
 * screen keeps its callback in a field.
 */
public class LocationStore implements ResultCallback {

    private final List<WeakReference<ResultCallback>> listeners = new ArrayList<>();

    public synchronized void addListener(WeakReference<ResultCallback> listenerRef) {
        listeners.add(listenerRef);
    }

    private synchronized List<ResultCallback> liveListeners() {
        List<ResultCallback> live = new ArrayList<>();
        Iterator<WeakReference<ResultCallback>> it = listeners.iterator();
        while (it.hasNext()) {
            ResultCallback listener = it.next().get();
            if (listener == null) {
                it.remove();
            } else {
                live.add(listener);
            }
        }
        return live;
    }

    @Override
    public void onSuccess(Object response) {
        for (ResultCallback listener : liveListeners()) {
            listener.onSuccess(response);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        for (ResultCallback listener : liveListeners()) {
            listener.onFailure(error);
        }
    }
}

package com.lorvinor.customer.app;

import com.lorvinor.annotations.Validatable;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Responses kept by key ("app_config", "profile_data", ...). Observers are told the key of each
 * value that is put or published; a removal tells no one.
 */
public class ObservableData extends Observable {

    private final Map<String, Validatable> data = new HashMap<>();

    public synchronized Validatable get(String key) {
        return data.get(key);
    }

    public Validatable getData(String key) {
        return get(key);
    }

    public synchronized boolean contains(String key) {
        return data.containsKey(key);
    }

    public void put(String key, Validatable value) {
        synchronized (this) {
            data.put(key, value);
        }
        setChanged();
        notifyObservers(key);
    }

    /** Same as {@link #put}: stores the value and tells the observers. */
    public void publish(String key, Validatable value) {
        put(key, value);
    }

    /** Same as {@link #put}: a value that later checks of the key are made against. */
    public void addValidator(String key, Validatable value) {
        put(key, value);
    }

    public void remove(String... keys) {
        synchronized (this) {
            for (String key : keys) {
                data.remove(key);
            }
        }
    }

    public synchronized void clear() {
        data.clear();
    }

    public void removeObserver(Observer observer) {
        deleteObserver(observer);
    }
}

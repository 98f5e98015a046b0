package com.lorvinor.customer.app;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

/**
 * The app's change notices: one observable that tells its observers when the user's profile (with
 * the wallet and Wi-Fi data it carries) has been refreshed (ProfileLoader).
 */
public final class ObservableHub {

    private static ObservableHub instance;

    private final ChangeObservable observable = new ChangeObservable();

    private ObservableHub() {
    }

    public static synchronized ObservableHub getInstance(Context context) {
        if (instance == null) {
            instance = new ObservableHub();
        }
        return instance;
    }

    public ChangeObservable getObservable() {
        return observable;
    }

    /** Observers added are told of each change, with what changed as the argument. */
    public static class ChangeObservable extends Observable {

        public void removeObserver(Observer observer) {
            if (observer != null) {
                deleteObserver(observer);
            }
        }

        public void notifyChanged(Object arg) {
            setChanged();
            notifyObservers(arg);
        }
    }
}

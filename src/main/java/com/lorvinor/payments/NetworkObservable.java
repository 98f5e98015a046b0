package com.lorvinor.payments;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells its observers whether the device is online: each notification carries a Boolean.
 */
public class NetworkObservable extends Observable {

    public void removeObserver(Observer observer) {
        deleteObserver(observer);
    }

    void notifyConnectivity(boolean isConnected) {
        setChanged();
        notifyObservers(isConnected);
    }
}

/*
 * Bundles an Insets value and a MutableLiveData<Boolean> flag, both fixed at construction, with no
 * logic of its own.
 */
package yoda.rearch.map.wrappers;

import androidx.lifecycle.MutableLiveData;

import yoda.rearch.models.Insets;

public class MapStateHolder {
    public final MutableLiveData<Boolean> enabled;
    public final Insets mapController;

    public MapStateHolder(Insets mapController, MutableLiveData<Boolean> enabled) {
        this.mapController = mapController;
        this.enabled = enabled;
    }
}

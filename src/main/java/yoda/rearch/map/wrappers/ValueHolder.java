/*
 * Pairs a replaceable value with a fixed LiveData of the matching ResourceWrapper type; it has no
 * behavior.
 */
package yoda.rearch.map.wrappers;

import androidx.lifecycle.MutableLiveData;

public class ValueHolder<P, B extends ResourceWrapper> {

    public final MutableLiveData<B> liveData;
    public P value;

    public ValueHolder(P value, MutableLiveData<B> liveData) {
        this.value = value;
        this.liveData = liveData;
    }
}

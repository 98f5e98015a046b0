package yoda.location;

import androidx.lifecycle.MutableLiveData;

import yoda.utils.BooleanUtilsKt;

public class GpsLiveData extends MutableLiveData<Boolean> {
    @Override
    public void r(Boolean value) {
        // value must not be null, because == unboxes it. Repeats of the current value never reach
        // super.r.
        if (BooleanUtilsKt.unboxOrFalse(f()) == value) {
            return;
        }
        super.r(value);
    }
}

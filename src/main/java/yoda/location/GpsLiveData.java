package yoda.location;

import androidx.lifecycle.MutableLiveData;

import yoda.utils.BooleanUtilsKt;

public class GpsLiveData extends MutableLiveData<Boolean> {
    @Override
    public void setValue(Boolean value) {
        // value must not be null, because == unboxes it. Repeats of the current value never reach
        // super.setValue.
        if (getValue() != null && BooleanUtilsKt.unboxOrFalse(getValue()) == value) {
            return;
        }
        super.setValue(value);
    }
}

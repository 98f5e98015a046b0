/*
 * Holds one StyledStringUrlModel in a LiveData that starts with no value. getStyledUrl hands out
 * the mutable instance, so any holder can both set the value and observe it.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;

public class StyledUrlViewModel extends AndroidViewModel {

    private MutableLiveData<StyledStringUrlModel> styledUrl;

    public StyledUrlViewModel(@NonNull Application application) {
        super(application);
        styledUrl = new MutableLiveData<>();
    }

    public MutableLiveData<StyledStringUrlModel> getStyledUrl() {
        return styledUrl;
    }
}

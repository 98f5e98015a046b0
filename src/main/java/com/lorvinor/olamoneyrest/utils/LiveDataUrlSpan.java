/*
 * A link span that reports taps to an observer instead of opening the link itself. The constructor
 * binds a URL, a shared MutableLiveData and an index. Each tap with a non-null URL publishes both
 * the URL and that index, so one observer can serve many spans.
 */
package com.lorvinor.olamoneyrest.utils;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;

public class LiveDataUrlSpan extends NoUnderlineUrlSpan {

    private MutableLiveData<StyledStringUrlModel> liveData;
    private int position;

    public LiveDataUrlSpan(String url, MutableLiveData<StyledStringUrlModel> liveData, int position) {
        super(url);
        this.liveData = liveData;
        this.position = position;
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (url != null) {
            // setValue delivers the update at once and must be called on the main thread, which is
            // where View click callbacks run.
            liveData.setValue(new StyledStringUrlModel(url, position));
        }
    }
}

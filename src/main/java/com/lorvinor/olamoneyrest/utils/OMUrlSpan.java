package com.lorvinor.olamoneyrest.utils;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;

public class OMUrlSpan extends NoUnderlineUrlSpan {
    private MutableLiveData<StyledStringUrlModel> liveData;
    private int urlType;

    public OMUrlSpan(String url, MutableLiveData<StyledStringUrlModel> liveData, int urlType) {
        super(url);
        this.liveData = liveData;
        this.urlType = urlType;
    }

    /**
     * Hands the URL and urlType to liveData through setValue instead of opening the link. A null URL is
     * ignored.
     */
    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (url != null) {
            liveData.setValue(new StyledStringUrlModel(url, urlType));
        }
    }
}

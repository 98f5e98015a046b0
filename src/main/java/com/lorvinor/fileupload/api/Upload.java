/*
 * Holds one process-wide Retrofit instance; getRetrofit returns null until init has stored one.
 */
package com.lorvinor.fileupload.api;

import retrofit2.Retrofit;

public enum Upload {
    INSTANCE;

    private Retrofit retrofit;

    public final Retrofit getRetrofit() {
        return retrofit;
    }

    public final void init(Retrofit retrofitInstance) {
        this.retrofit = retrofitInstance;
    }
}

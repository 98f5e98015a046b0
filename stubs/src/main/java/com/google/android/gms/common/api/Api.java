// Stand-in for Api of Google Play services (play-services-base): the name of an API that a
// GoogleApiClient is built with. It only carries that name here.
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public final class Api<O extends Api.ApiOptions> {

    private final String name;

    public Api(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        interface HasOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}

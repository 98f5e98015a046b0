// Stand-in for Promise of React Native: how a native module answers a JavaScript call.
package com.facebook.react.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Promise {

    void resolve(@Nullable Object value);

    void reject(@NonNull String code, @Nullable String message);

    void reject(@NonNull String code, @NonNull Throwable throwable);

    void reject(@NonNull String code, @Nullable String message, @NonNull Throwable throwable);

    void reject(@NonNull Throwable throwable);
}

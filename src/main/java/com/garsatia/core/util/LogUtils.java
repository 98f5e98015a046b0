/*
 * Turns values, messages and throwables into log text without writing anything itself. Each log
 * method only returns a string and is reached through the static Companion instance.
 */
package com.garsatia.core.util;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LogUtils {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    @Keep
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The tag is not used; the result is String.valueOf(value), so a null value gives the text
         * "null".
         */
        public final String log(String tag, Object value) {
            return String.valueOf(value);
        }

        public final String log(Throwable throwable) {
            String message;
            // Returns the fixed text "Network connection error" when the throwable or its message
            // is null.
            return (throwable == null || (message = throwable.getMessage()) == null) ? "Network connection error" : message;
        }

        public final String log(String message) {
            return message;
        }
    }
}

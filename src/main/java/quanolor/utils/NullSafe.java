package quanolor.utils;

import androidx.core.util.Supplier;

import java.util.Optional;

/**
 * Reads a chain of fields that may be null: a null result or a NullPointerException inside the
 * supplier gives an empty Optional, as {@link OptionalUtils#ofSupplier} does.
 */
public final class NullSafe {

    private NullSafe() {
    }

    public static <T> Optional<T> get(Supplier<T> supplier) {
        return OptionalUtils.ofSupplier(supplier);
    }

    public static <T> Optional<T> of(Supplier<T> supplier) {
        return OptionalUtils.ofSupplier(supplier);
    }
}

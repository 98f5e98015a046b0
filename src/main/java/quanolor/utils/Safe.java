package quanolor.utils;

import androidx.core.util.Supplier;

/**
 * The value of a chain of fields that may be null, or a default when the chain breaks.
 */
public final class Safe<T> {

    private final T value;

    private Safe(T value) {
        this.value = value;
    }

    /**
     * A null result and a NullPointerException inside the supplier both leave no value.
     */
    public static <T> Safe<T> call(Supplier<T> supplier) {
        return new Safe<>(OptionalUtils.ofSupplier(supplier).orElse(null));
    }

    public T orDefault(T defaultValue) {
        return value != null ? value : defaultValue;
    }
}

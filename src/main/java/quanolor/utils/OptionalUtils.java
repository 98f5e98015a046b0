package quanolor.utils;

import androidx.core.util.Supplier;

import java.util.Optional;

public class OptionalUtils {
    public static <T> Optional<T> ofSupplier(Supplier<T> supplier) {
        try {
            // A null result and a NullPointerException thrown inside the supplier both give an
            // empty Optional; other exceptions propagate.
            return Optional.ofNullable(supplier.get());
        } catch (NullPointerException e) {
            return Optional.empty();
        }
    }

    /**
     * The same as {@link #ofSupplier}: empty for a null result or a NullPointerException inside.
     */
    public static <T> Optional<T> resolve(Supplier<T> supplier) {
        return ofSupplier(supplier);
    }
}

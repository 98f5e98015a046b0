package quanolor.utils;

import androidx.core.util.Supplier;

import java.util.Optional;

/**
 * Runs code that walks chains of fields that may be null, treating a NullPointerException as
 * "no value" instead of a crash.
 */
public final class SafeExecutor {

    private SafeExecutor() {
    }

    public static <T> Optional<T> call(Supplier<T> supplier) {
        return OptionalUtils.ofSupplier(supplier);
    }

    /**
     * Runs the block; a NullPointerException inside it stops the block and is dropped.
     */
    public static void run(Runnable block) {
        try {
            block.run();
        } catch (NullPointerException e) {
            // The chain held a null; there is nothing to run.
        }
    }
}

// Stand-in for EmptyResultSetException of androidx.room:room-rxjava2 (not served): a Single query
// that found no row.
package androidx.room;

import androidx.annotation.NonNull;

public class EmptyResultSetException extends RuntimeException {

    public EmptyResultSetException(@NonNull String message) {
        super(message);
    }
}

/*
 * Receives the submitted payment bundle and resolves label text by key.
 */
package daltetia.payment;

import android.os.Bundle;

public interface PaymentCallback {
    void submit(Bundle args);
    String resolveLabel(String key);
}

package com.lorvinor.customer.ui;

import android.content.Intent;

/**
 * A screen told of a result that another screen, opened from the source screen named, handed
 * back.
 */
public interface ActivityResultListener {
    void onActivityResultReceived(Intent intent, String sourceScreen);
}

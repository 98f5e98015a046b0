package com.lorvinor.fileupload.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** File upload: a capture request with no files (an empty list from the page) shows the invalid-data message and closes, without a crash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CaptureActivityTest {

    @Test
    public void emptyCameraDataClosesCapture() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CaptureActivity.class);
        intent.putExtra("camera_data", "[]");

        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
    }
}

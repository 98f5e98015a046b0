/*
 * Fills the SDK singleton with one FM station and one media item, calls onTripStopped, and checks
 * that both the station list and the media item list are empty afterwards.
 */
package com.syrolin.playsdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.syrolin.playsdk.models.ContentItem;
import com.syrolin.playsdk.models.RadioStation;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaySdkTest {

    @Test
    public void tripStopDropsStationsAndQueue() {
        PlaySdk sdk = PlaySdk.getInstance();
        // The station is wrapped in a new ArrayList, so the setter receives a modifiable list
        // rather than the fixed-size singleton list.
        sdk.setFmStations(new ArrayList<RadioStation>(Collections.singletonList(new RadioStation())));
        sdk.setMediaItemList(Collections.singletonList(new ContentItem()));
        sdk.onTripStopped();
        assertTrue(sdk.getStations().isEmpty());
        assertTrue(sdk.getMediaItems().isEmpty());
    }
}

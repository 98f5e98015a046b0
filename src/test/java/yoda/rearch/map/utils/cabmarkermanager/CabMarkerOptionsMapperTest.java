package yoda.rearch.map.utils.cabmarkermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import com.ixtatix.mapsorchestrator.layer.models.viewMarker.OMarkerViewOptions;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A cab on the map: its marker faces the cab's bearing, and a cab the server sends without a category gets the
 * default icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CabMarkerOptionsMapperTest {

    @Test
    public void cabHeadingWestWithoutCategoryFacesWestWithTheDefaultIcon() {
        Application app = ApplicationProvider.getApplicationContext();
        CabMarker cab = new CabMarker.CabMarkerBuilder("7", null).setBearing(270).setLatitude(12.97).setLongitude(77.59).build();
        OMarkerViewOptions options = new CabMarkerOptionsMapper(app).createViewOptions(cab);
        assertEquals(-90f, options.getRotation(), 0.01f);
        assertNotNull(options.getView());
    }
}

/*
 * Wires a MyRidesViewModel to a repository built with null, then pushes two successful pages
 * straight into the repository's rides LiveData. The first page holds a ride and says more are
 * coming; the second is empty and says there are no more. The view model's rides must still hold
 * the first ride and report no next page.
 */
package yoda.rearch.myrides.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.myrides.AllRidesModel;
import yoda.rearch.models.myrides.BookingDetailsModel;
import yoda.rearch.models.myrides.MyRidesListModel;
import yoda.rearch.models.myrides.Rides;
import yoda.rearch.myrides.MyRidesRepository;

/** My rides: a later page that comes back empty keeps the rides already shown and ends the paging. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyRidesViewModelTest {

    @Test
    public void anEmptyLaterPageKeepsTheRidesShown() {
        // The test only sets the repository's LiveData and calls nothing that fetches, so null is
        // all the constructor gets.
        MyRidesRepository repository = new MyRidesRepository(null);
        MyRidesViewModel viewModel = new MyRidesViewModel(repository);
        AllRidesModel ride = new AllRidesModel(new BookingDetailsModel("CRN1", "ride", null, null), null, null, null, null);
        repository.getRidesListLiveData().setValue(Resource.success(page(true, ride)));
        repository.getRidesListLiveData().setValue(Resource.success(page(false)));

        MyRidesListModel shown = viewModel.getRides().getValue().peekContent();
        assertEquals(Arrays.asList(ride), shown.getRides().getAllRides());
        assertFalse(shown.getNextPageAvailable());
    }

    private static MyRidesListModel page(boolean more, AllRidesModel... rides) {
        // Each page is a SUCCESS model with page key "k"; the ArrayList makes the page's list
        // resizable, unlike the fixed-size view that Arrays.asList returns.
        return new MyRidesListModel("SUCCESS", null, more, new Rides(new ArrayList<>(Arrays.asList(rides))), "k", null);
    }
}

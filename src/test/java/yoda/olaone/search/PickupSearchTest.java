package yoda.olaone.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.core.NewMainActivity;

/**
 * Pickup changed through the search: on the categories (a drop picked from the home's drop bar), a tap on the pickup bar
 * opens the search for the pickup (its back arrow closes it to the categories); a typed place picked there becomes the
 * pickup the categories show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class PickupSearchTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void placePickedInThePickupSearchIsTheCategoriesPickup() throws Exception {
        NewMainActivity main = StandIn.toCategories(backend, "9812345672", "Ravi");
        waitFor(() -> top(main) instanceof CategoryFragment);

        openPickupSearch(main);
        // the search's back arrow closes it to the categories
        main.findViewById(R.id.back_button).performClick();
        waitFor(() -> top(main) instanceof CategoryFragment);
        openPickupSearch(main);
        // the pickup search shows none of its layout's placeholders for views it fills only in their mode
        String placeholders = texts(top(main).requireView());
        assertFalse(placeholders, java.util.regex.Pattern.compile(
                "(?m)^(Title|Bfse|Contact image|Zone header small|Zone header big)$").matcher(placeholders).find());
        ((EditText) main.findViewById(R.id.et_pickup)).setText("Indiranagar");
        waitFor(() -> texts(main.findViewById(R.id.searchList)).contains("Indiranagar Station"));
        StandIn.find(main.findViewById(R.id.searchList), "Indiranagar Station").performClick();

        waitFor(() -> top(main) instanceof CategoryFragment
                && texts(top(main).requireView().findViewById(R.id.pickupAddressBar)).contains("Indiranagar Station"));
        String drop = texts(top(main).requireView().findViewById(R.id.dropAddressBar));
        assertTrue(drop, drop.contains("Koramangala"));
    }

    /** On the categories, a tap on the pickup bar (it takes taps through its gesture listener) opens the search. */
    private static void openPickupSearch(NewMainActivity main) throws InterruptedException {
        View bar = top(main).requireView().findViewById(R.id.pickupAddressBar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
        waitFor(() -> top(main) instanceof OneSearchFragment && main.findViewById(R.id.et_pickup).isShown());
    }
}

/*
 * Opens the categories for a signed-in number, taps the drop bar with a hand-built down and up
 * touch pair, types a place into the search that opens, picks a listed suggestion, then waits for
 * the categories to return with that drop and its new Mini fare.
 */
package yoda.rearch.category;

import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import android.os.SystemClock;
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
import org.robolectric.annotation.GraphicsMode;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.core.NewMainActivity;

/** On the categories, the drop bar opens the search; another place picked there is the drop the fares are made for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class CategoryDropTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void dropPickedAgainIsPricedOnTheCategories() throws Exception {
        NewMainActivity main = StandIn.categories(backend, "9876500003");
        // the drop bar takes taps as touches
        View bar = top(main).requireView().findViewById(R.id.dropAddressBar);
        // Both events share this down time, so the pair forms a single gesture.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up lands 50 ms later at the same point (5, 5) inside the bar, so the bar sees a tap
        // rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The drop field exists only once the search is attached, so the wait checks for null
        // before checking that it is shown.
        waitFor(() -> main.findViewById(R.id.et_drop) != null && main.findViewById(R.id.et_drop).isShown());
        ((EditText) main.findViewById(R.id.et_drop)).setText("Indiranagar");
        // Suggestions come back asynchronously after the text changes; typing alone does not fill
        // the list.
        waitFor(() -> texts(main.findViewById(R.id.searchList)).contains("Indiranagar Station"));
        // The view that StandIn.find locates by its text inside the list is clicked to pick the
        // drop.
        StandIn.find(main.findViewById(R.id.searchList), "Indiranagar Station").performClick();
        // the categories again, Mini priced for the new drop (Koramangala's was \u20b980)
        waitFor(() -> top(main) instanceof CategoryFragment && texts(top(main).requireView()).contains("Indiranagar Station")
                && texts(top(main).requireView()).contains("\u20b9109"));
    }
}

/*
 * Checks that, when the outstation availability answer is rewritten into two category groups,
 * choosing Round trip makes every category list the view model publishes hold both groups. The
 * test opens a destination and reaches the category sheet. It then hooks observers onto the
 * fragment's view model by reflection, taps the trip type and compares each recorded list size and
 * cab count.
 */
package yoda.rearch.category.outstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.StandIn.find;
import static standin.StandIn.idle;
import static standin.StandIn.waitFor;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.category.core.CategoryBaseViewModel;
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.core.NewMainActivity;

/** Outstation cabs answered in two groups: a trip type picked lists both groups at once, each list with its own size. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class OutstationCategoryGroupsTest {

    /**
     * Shared by every test in the class and set once in startStandIn, so the rewritten outstation
     * route stays in place for all of them.
     */
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
        // Taken before on() replaces the route, so the wrapper below can still reach the usual
        // answer and only edit it.
        Backend.Handler outstation = backend.route("v1/availability/outstation");
        backend.on("v1/availability/outstation", request -> {
            Object answer = outstation.handle(request);
            // An answer that is not a map, or has no cat_group key, goes back unchanged; otherwise
            // its groups become Sedans (sedan) and SUVs (suv), one cab each.
            if (answer instanceof Map && ((Map<?, ?>) answer).containsKey("cat_group")) {
                ((Map<String, Object>) answer).put("cat_group", List.of(
                        Map.of("id", "sedans", "text", "Sedans", "cat_ids", List.of("sedan")),
                        Map.of("id", "suvs", "text", "SUVs", "cat_ids", List.of("suv"))));
            }
            return answer;
        });
    }

    @Test
    public void bothGroupsArePublishedTogether() throws Exception {
        NewMainActivity main = StandIn.homeTabs(backend, "9812345673", "Asha");
        ((TabLayout) main.findViewById(R.id.tabs_view)).getTabAt(1).select();
        waitFor(() -> main.findViewById(R.id.popular_destination_rv) != null
                && ((RecyclerView) main.findViewById(R.id.popular_destination_rv)).getAdapter().getItemCount() == 3);
        RecyclerView towns = main.findViewById(R.id.popular_destination_rv);
        // Measuring and laying out at 1080 by 1200 makes the list create its rows; without it
        // getChildAt(0) has no row to click.
        towns.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        towns.layout(0, 0, 1080, 1200);
        towns.getChildAt(0).performClick();
        // two headers and two cabs
        waitFor(() -> StandIn.shown(main, CategoryFragment.class) != null && StandIn.shown(main, CategoryFragment.class).getView() != null
                && ((RecyclerView) StandIn.shown(main, CategoryFragment.class).getView().findViewById(R.id.bottom_sheet_rv)).getAdapter().getItemCount() == 4);
        CategoryFragment categories = StandIn.shown(main, CategoryFragment.class);
        // The view model sits in a private field read by reflection; if categoryViewModel is
        // renamed, getDeclaredField throws NoSuchFieldException.
        Field field = CategoryFragment.class.getDeclaredField("categoryViewModel");
        field.setAccessible(true);
        CategoryBaseViewModel viewModel = (CategoryBaseViewModel) field.get(categories);
        List<Integer> rows = new ArrayList<>();
        List<Integer> cabs = new ArrayList<>();
        viewModel.getCabCategoryLive().observeForever(model -> {
            if (model != null) rows.add(model.categoryList.size());
        });
        viewModel.getCategoryListSizeLive().observeForever(size -> cabs.add(size.peekContent().endY));
        // observeForever hands over any value already held at once, so both lists are cleared here
        // to keep only what the trip type tap publishes.
        rows.clear();
        cabs.clear();

        find(categories.requireView().findViewById(R.id.trip_type_rv), "Round trip").performClick();
        idle();

        // each list published holds both groups, and each size counts both cabs
        assertFalse(rows.isEmpty());
        // Both lists are checked against the number of publishes: with two publishes rows must be
        // [4, 4] and cabs [2, 2], so a missing or extra cab count also fails.
        assertEquals(Collections.nCopies(rows.size(), 4), rows);
        assertEquals(Collections.nCopies(rows.size(), 2), cabs);
    }
}

package yoda.rearch.category;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.idle;
import static standin.StandIn.texts;
import static standin.StandIn.waitFor;

import android.view.View;
import android.view.ViewGroup;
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
import yoda.rearch.core.NewMainActivity;

/**
 * The fare details of a category: a tap on the selected row's price opens the sheet, titled with the category's name,
 * with its fare lines as the stand-in makes them (the drop lies 2 km away: Mini's base fare 50 and 2 x 15 for the
 * distance, 80 in all, the fare its row shows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class CategoryFareDetailsTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void selectedRowsPriceOpensFareDetails() throws Exception {
        NewMainActivity main = StandIn.categories(backend, "9876543211");
        waitFor(() -> StandIn.log.toString().contains("POST /v1/availability/current"));
        idle();
        // only the selected row's price takes taps
        View price = clickable(main.findViewById(R.id.bottom_sheet_rv), R.id.pricingTapTarget);
        String row = texts((View) price.getParent().getParent());
        assertTrue(row, row.contains("Mini\n") && row.contains("\u20b980\n"));
        price.performClick();
        // the price opens the details unfolded: the breakup's rows show
        waitFor(() -> StandIn.sheetWith(R.id.fare_breakup_view) != null && StandIn.sheetWith(R.id.fare_breakup_view).isShown()
                && ((ViewGroup) StandIn.sheetWith(R.id.fare_breakup_view)).getChildCount() > 0);
        String sheet = texts(StandIn.sheetWith(R.id.fare_breakup_view).getRootView()).replaceAll("\n+", " ");
        assertTrue(sheet, sheet.contains("Mini Total fare \u20b980") && sheet.contains("Base fare \u20b950")
                && sheet.contains("Distance fare \u20b930"));
    }

    private static View clickable(View view, int id) {
        if (view.getId() == id && view.isClickable()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }
}

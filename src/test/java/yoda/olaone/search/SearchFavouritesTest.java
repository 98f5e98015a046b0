package yoda.olaone.search;

import static org.junit.Assert.assertTrue;
import static standin.StandIn.texts;
import static standin.StandIn.top;
import static standin.StandIn.waitFor;

import com.lorvinor.customer.R;
import com.lorvinor.customer.start.ShadowSoLoader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.Accounts;
import standin.Backend;
import standin.StandIn;
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.core.NewMainActivity;

/**
 * The search's favourites before typing: a user with a place saved on the stand-in opens the search from the home's drop
 * bar; before anything is typed it lists the place under Favourites, and picking it makes it the drop of the categories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSoLoader.class)
public class SearchFavouritesTest {
    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.start();
    }

    @Test
    public void savedPlaceListedBeforeTypingBecomesTheDrop() throws Exception {
        Accounts.User user = StandIn.signIn(backend, "9812345671", "Ravi");
        StandIn.call(backend, user, "POST", "v4/favourites/create",
                "{\"type\":\"work\",\"name\":\"Office\",\"address\":\"12 MG Road\",\"lat\":12.9756,\"lng\":77.6050}");
        StandIn.locate(12.9716, 77.5946);
        NewMainActivity main = StandIn.openMain();
        StandIn.allow();

        waitFor(() -> main.findViewById(R.id.dropAddressBar) != null && main.findViewById(R.id.dropAddressBar).isShown());
        main.findViewById(R.id.dropAddressBar).performClick();
        waitFor(() -> texts(main.findViewById(R.id.searchList)).startsWith("Favourites\nOffice\n12 MG Road\n"));

        StandIn.find(main.findViewById(R.id.searchList), "Office").performClick();
        waitFor(() -> top(main) instanceof CategoryFragment);
        String category = texts(top(main).getView());
        assertTrue(category, category.contains("Office, 12 MG Road"));
    }
}

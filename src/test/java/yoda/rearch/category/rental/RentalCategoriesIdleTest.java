package yoda.rearch.category.rental;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import com.lorvinor.customer.start.ShadowSoLoader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.Backend;
import standin.StandIn;

/** A rental's categories left open: the screen asks the stand-in for cabs again each time the nca seconds of its
 * last answer (30) have passed on the app's clock, not every half second. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSoLoader.class)
public class RentalCategoriesIdleTest {

    private static Backend backend;

    @BeforeClass
    public static void startStandIn() {
        backend = StandIn.startLogged();
    }

    @Test
    public void idleCategoriesAskOnlyAsOftenAsTheAnswerSays() throws Exception {
        StandIn.rentalCategories(backend, "9812345611", "Ravi");
        int before = requests();
        long from = SystemClock.uptimeMillis();
        for (int round = 0; round < 10; round++) StandIn.idle();
        int asked = requests() - before;
        long seconds = (SystemClock.uptimeMillis() - from) / 1000;
        assertTrue(asked + " asks in " + seconds + " s", asked >= 1 && asked <= seconds / 30 + 1);
    }

    /** The availability and pricing calls the stand-in has answered so far. */
    private static int requests() {
        Matcher call = Pattern.compile("standin: \\w+ /v1/(availability|pricing)").matcher(StandIn.log.toString());
        int count = 0;
        while (call.find()) count++;
        return count;
    }
}

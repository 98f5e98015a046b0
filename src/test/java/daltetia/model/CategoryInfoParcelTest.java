/*
 * Round-trips a CategoryInfo holding one benefit through an Android Parcel using its $$Parcelable
 * wrapper. It then checks that the benefit's description comes back.
 */
package daltetia.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A category with benefits goes through a parcel and comes back with them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryInfoParcelTest {

    @Test
    public void categoryWithBenefitsIsParcelled() {
        CategoryInfo info = new CategoryInfo();
        info.benefitList = new ArrayList<>();
        info.benefitList.add(new OptionModel("ac", "Air conditioned", "benefit"));

        Parcel parcel = Parcel.obtain();
        new CategoryInfo$$Parcelable(info).writeToParcel(parcel, 0);
        // Rewinding to zero is needed; without it, reading would start past the written data.
        parcel.setDataPosition(0);
        // getParcel unwraps the CategoryInfo that the CREATOR rebuilt from the parcel.
        CategoryInfo read = CategoryInfo$$Parcelable.CREATOR.createFromParcel(parcel).getParcel();
        parcel.recycle();

        assertEquals("Air conditioned", read.benefitList.get(0).description);
    }
}

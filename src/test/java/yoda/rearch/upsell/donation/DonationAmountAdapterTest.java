package yoda.rearch.upsell.donation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Donation amounts: the last amount has no spacing after it, even on a row that showed an earlier amount. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DonationAmountAdapterTest {

    @Test
    public void aRowReusedForTheLastAmountHasNoSpacing() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
        DonationAmountAdapter adapter = new DonationAmountAdapter((amount, position) -> { });
        adapter.setAmounts(Arrays.asList("10", "20"));
        adapter.selectPendingPosition(5); // none of these rows: a row bound outside a list has position -1
        DonationAmountAdapter.DonationViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(0, row.itemView.getPaddingRight());
    }
}

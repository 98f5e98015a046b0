/*
 * Checks PendingPaymentBillingAdapter when it holds only footer items. The adapter is attached to
 * a RecyclerView in a bare activity and given two PendingPaymentFooterInfo entries. The list is
 * then measured and laid out by hand at 1080 by 1920, so its rows are bound without waiting for a
 * frame. Each row's get_help_text must show its own footer's first text, in order.
 */
package yoda.rearch.payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.PendingPaymentFooterInfo;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Dues: with no billing rows, each help footer shows its own text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PendingPaymentBillingAdapterTest {

    @Test
    public void footersAloneShowEachTheirOwnText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PendingPaymentBillingAdapter adapter = new PendingPaymentBillingAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setFooterItems(Arrays.asList(new PendingPaymentFooterInfo("Need help?", "Chat", "u1"),
                new PendingPaymentFooterInfo("Wrong charge?", "Report", "u2")));
        // Measuring and laying out directly makes the RecyclerView create and bind its children
        // now; without it, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // Children 0 and 1 are the two footers, because the adapter was given no billing rows to
        // put before them.
        assertEquals("Need help?", ((TextView) list.getChildAt(0).findViewById(R.id.get_help_text)).getText().toString());
        assertEquals("Wrong charge?", ((TextView) list.getChildAt(1).findViewById(R.id.get_help_text)).getText().toString());
    }
}

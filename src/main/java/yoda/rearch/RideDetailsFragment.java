package yoda.rearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvinor.customer.ui.BillingDetailsActivity;

import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.base.BaseFragment;

/**
 * Details of one past ride (NavDestination.RIDE_DETAILS), opened from the ride history with the
 * booking_id, billing_type, billing_ref_num, billing_pick_up_time, is_outstation and car_category
 * arguments. The bill is shown by BillingDetailsActivity, which reads them from its
 * ride_details_bundle extra; this overlay hands them over once and closes when the user comes back.
 */
public class RideDetailsFragment extends BaseFragment {
    private boolean billOpened;
    private boolean billClosedPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billOpened = savedInstanceState != null && savedInstanceState.getBoolean("bill_opened");
        if (!billOpened && getActivity() != null) {
            Bundle bundle = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            // Tells the opened screen which host activity started it.
            bundle.putBoolean("new_app_flow", getActivity() instanceof NewMainActivity);
            Intent billingScreenIntent = new Intent(getActivity(), BillingDetailsActivity.class);
            billingScreenIntent.putExtra("ride_details_bundle", bundle);
            getActivity().startActivityForResult(billingScreenIntent, 0);
            billOpened = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bill_opened", billOpened);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The bill covers this screen; coming back to it means the bill was closed.
        billClosedPending = billOpened;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the bill: the history list below is shown again.
        if (billClosedPending && getActivity() != null) {
            billClosedPending = false;
            getActivity().onBackPressed();
        }
    }
}

/*
 * Shows a simple ride-scheduled view. show() inflates ride_scheduled_layout and fills the header,
 * subtext and driver image from the AllocationModel. It also wires the got-it button to the
 * listener.
 */
package yoda.rearch.allocation.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;

import yoda.rearch.models.allocation.AllocationModel;
import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class RideScheduledView {

    private Context context;
    private View rootView;
    private RideScheduledListener listener;
    private AllocationModel allocationModel;

    private TextView headerText;
    private TextView subHeaderText;
    private AppCompatTextView gotItButton;
    private ImageView driverImage;

    public RideScheduledView(Context context, RideScheduledListener listener, AllocationModel allocationModel) {
        this.context = context;
        this.listener = listener;
        this.allocationModel = allocationModel;
    }


    private void inflateLayout(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.ride_scheduled_layout, null);

        headerText = rootView.findViewById(R.id.header_txt);
        subHeaderText = rootView.findViewById(R.id.sub_header_txt);
        driverImage = rootView.findViewById(R.id.image_view);

        gotItButton = (AppCompatTextView) rootView.findViewById(R.id.btn_got_it);
        gotItButton.setOnClickListener((DebounceClickListener) RideScheduledView.this::onGotItClicked);


        // With a null model, the layout keeps its own texts and image.
        if (allocationModel != null) {
            headerText.setText(allocationModel.header);
            subHeaderText.setText(allocationModel.text);

            String driverImageUrl = allocationModel.getDefaultDriverImage;
            // The image is loaded only for a non-empty URL, with the mock drawable as both
            // placeholder and error image.
            if (ObjectsUtils.isNotEmpty(driverImageUrl)) {
                GlideHelper.withContext(driverImage.getContext()).load(driverImageUrl).
                        placeholder(R.drawable.drawable_mock_image).error(R.drawable.drawable_mock_image).into(driverImage);
            }
        }
    }

    private void onGotItClicked(View v) {
        // Reports null as the action, unlike OutstationRideSheet, which passes its booking id.
        listener.onAction(null);
    }

    public View getRootView() {
        return rootView;
    }


    public void show() {
        // rootView stays null if no inflater is returned, and getRootView() then gives null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflateLayout(inflater);
        }
    }

    /**
     * The argument is the booking id from OutstationRideSheet, or null from this view's got-it
     * button.
     */
    public interface RideScheduledListener {
        void onAction(String action);
    }

}

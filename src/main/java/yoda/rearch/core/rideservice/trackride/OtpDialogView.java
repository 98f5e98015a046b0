/*
 * Shows a trip OTP dialog: the constructor binds the OTP, header, description and button views
 * inside a root view, and render fills them from a UiModel. Header and description come straight
 * from the model when both are non-empty. Otherwise they are chosen from string resources by ride
 * status and trip type. Each render also sets the button's click handler, which forwards to the
 * GotItListener when one was given.
 */
package yoda.rearch.core.rideservice.trackride;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvinor.customer.R;

import quanolor.clicklistener.DebounceClickListener;
import yoda.utils.ObjectsUtils;

public class OtpDialogView {

    private final View rootView;
    private GotItListener listener;

    private AppCompatTextView otpText;
    private AppCompatTextView headerText;
    private AppCompatTextView descriptionText;
    private AppCompatTextView gotItButton;

    public OtpDialogView(View rootView, GotItListener listener) {
        this.rootView = rootView;
        this.listener = listener;
        // The view lookups must happen before render, which reads these fields without checking
        // them.
        bindViews();
    }

    public static int getLayoutId() {return R.layout.otp_view;}

    private void bindViews() {
        this.otpText = rootView.findViewById(R.id.tv_otp);
        this.headerText = rootView.findViewById(R.id.tv_header);
        this.descriptionText = rootView.findViewById(R.id.tv_description);
        this.gotItButton = rootView.findViewById(R.id.btn_got_it);
    }

    private void onGotItClicked(View view) {
        if (ObjectsUtils.isNonNull(listener))
            this.listener.onGotIt();
    }

    public void render(UiModel uiModel) {
        // A null model leaves every view as it was, and the button gets no new handler.
        if (!ObjectsUtils.isNonNull(uiModel)) return;

        this.otpText.setText(uiModel.otp);

        // Both texts must be present; a header with an empty description still falls through to
        // the derived texts below.
        if(ObjectsUtils.isNotEmpty(uiModel.header) && ObjectsUtils.isNotEmpty(uiModel.description)) {
            headerText.setText(uiModel.header);
            descriptionText.setText(uiModel.description);
        } else{
            // Without server-provided texts, derive them from the ride status and trip type
            if(ObjectsUtils.isNotEmpty(uiModel.status) && ObjectsUtils.isNotEmpty(uiModel.tripType)){
                // Status matching is exact and case-sensitive, while tripType is compared ignoring
                // case; any other status sets neither text.
                switch(uiModel.status){
                    case "CLIENT_LOCATED":
                    case "CALL_DRIVER":
                        headerText.setText(R.string.your_start_trip_otp);
                        if("local".equalsIgnoreCase(uiModel.tripType)){
                            String description = descriptionText.getResources().getString(R.string.otp_start_description);
                            // For example, tripType "LOCAL" at status "CALL_DRIVER" fills the
                            // start description's format argument with "Rentals".
                            String formattedStartDescription = String.format(description, "Rentals");
                            descriptionText.setText(formattedStartDescription);
                        }
                        else if("outstation".equalsIgnoreCase(uiModel.tripType)){
                            String description = descriptionText.getResources().getString(R.string.otp_start_description);
                            String formattedStartDescription = String.format(description, "Outstation");
                            descriptionText.setText(formattedStartDescription);
                        }
                        else{
                            // Trip types other than local and outstation get the plain
                            // otp_description, with no format argument.
                            descriptionText.setText(R.string.otp_description);
                        }
                        break;
                    case "IN_PROGRESS":
                        // For status "IN_PROGRESS" with a trip type other than local or
                        // outstation, only the header changes and the description keeps its
                        // previous text.
                        headerText.setText(R.string.your_end_trip_otp);
                        if("local".equalsIgnoreCase(uiModel.tripType)){
                            String description = descriptionText.getResources().getString(R.string.otp_end_description);
                            String formattedEndDescription = String.format(description, "Rentals");
                            descriptionText.setText(formattedEndDescription);
                        }
                        else if("outstation".equalsIgnoreCase(uiModel.tripType)){
                            String description = descriptionText.getResources().getString(R.string.otp_end_description);
                            String formattedEndDescription = String.format(description, "Outstation");
                            descriptionText.setText(formattedEndDescription);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Setting the listener on every render replaces the previous one, so repeated renders do
        // not stack handlers.
        this.gotItButton.setOnClickListener((DebounceClickListener) this::onGotItClicked);

    }

    public static class UiModel {
        public String otp;
        public String header;
        public String description;
        public String status;
        public String tripType;
    }

    public interface GotItListener {
        void onGotIt();
    }
}

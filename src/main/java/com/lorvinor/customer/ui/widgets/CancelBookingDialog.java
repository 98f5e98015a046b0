/*
 * Shows a booking-cancellation confirmation as a fragment dialog in one of three layouts, chosen
 * from its arguments: a reallotment message, a list of cancel reasons with an optional fee or
 * policy notice, or a plain yes/no message. newInstance must run first, because it stores the
 * application's data manager in a static field that the analytics and self-serve helpers read.
 * onAttach keeps the host context, onCreate resolves the header and message text from the
 * arguments and the city text config, and onCreateView builds the chosen layout and wires the
 * buttons. Pressing yes or no reports the category and reason to the listener, records analytics
 * unless the arguments turn that off, and dismisses the dialog.
 */
package com.lorvinor.customer.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.model.citytextconfig.CityTextConfig;
import yoda.rearch.core.NewMainActivity;
import yoda.utils.ObjectsUtils;

public class CancelBookingDialog extends DialogFragment {

    private View yesButton;
    private View noButton;
    private String categoryId;
    /**
     * Static, so it is shared by every instance of this dialog and holds whatever the latest
     * newInstance call stored.
     */
    private static DataManager dataManager;
    /**
     * Set to "User cancellation" in the two message layouts. In the list layout it is the text of
     * the tapped row and stays null until a row is tapped.
     */
    private String cancelReason;
    private ListView reasonList;
    private boolean withInsurance;
    private boolean withDonations;
    /**
     * Assigned in onAttach. onCreate reads its resources before any view exists, so it depends on
     * onAttach having run first.
     */
    private Context hostContext;
    private CancelBookingListener listener;
    private AlertDialog alertDialog;
    private String bookingId;
    /**
     * Row position of the chosen reason. The adapter checks only the row whose position equals it,
     * so -1 leaves every row unchecked.
     */
    private int selectedReasonIndex = -1;
    private String crn;
    private String cancellationHeader;
    private String cancellationMessage;
    private LinearLayout cancelInfoContainer;
    private TextView cancelPolicyView;
    private ImageView infoIcon;
    /**
     * Defaults to true and is replaced by the "send_existing_connect_events" argument. It gates
     * every analytics event here, but not the self-serve cancellation page.
     */
    private boolean sendExistingConnectEvents = true;

    /**
     * Takes the inflated layout of any of the three variants, so it must run after inflation and
     * before anything touches yesButton or noButton.
     */
    private void setupButtons (View view) {

        yesButton = view.findViewById(R.id.button_yes);
        noButton = view.findViewById(R.id.button_no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener can be null when the host is a NewMainActivity and
                    // setCancelListener was never called; the events and the dismissal still
                    // happen.
                    listener.onCancelConfirmed(categoryId,cancelReason);
                }

                if (sendExistingConnectEvents) {
                    trackBookingCancelled(bookingId, cancelReason);
                    // cancelPolicyView is assigned only in the list layout and is visible only
                    // when a warning argument was given, so the charge-confirm event is limited to
                    // that case.
                    if (cancelPolicyView != null && cancelPolicyView.isShown()) {
                        trackChargeCancelConfirm(true);
                    }
                }

                // A click that arrives while the fragment is not resumed leaves the dialog open
                // instead of dismissing it.
                if(isResumed()) {
                    CancelBookingDialog.this.dismiss();
                }

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelDeclined(categoryId,cancelReason);
                }

                if (sendExistingConnectEvents && cancelPolicyView != null && cancelPolicyView.isShown()) {
                    trackChargeCancelConfirm(false);
                }

                if(isResumed()) {
                    CancelBookingDialog.this.dismiss();
                }
            }
        });

        // Optional "action_yes" and "action_no" arguments relabel the buttons. The cast means each
        // layout must use a TextView or a subclass for them.
        Bundle bundle = getArguments();
        if(bundle != null && bundle.getString("action_yes")!=null) {
            ((TextView) yesButton).setText(bundle.getString("action_yes"));
        }
        if(bundle != null && bundle.getString("action_no")!=null) {
            ((TextView) noButton).setText(bundle.getString("action_no"));
        }
    }

    /**
     * Builds a title-less dialog fragment. The context's application must be an OlaApp, or the
     * cast on the data-manager line throws ClassCastException.
     */
    public static CancelBookingDialog newInstance(Context context) {
        CancelBookingDialog instance = new CancelBookingDialog();
        // STYLE_NO_TITLE with theme 0 keeps the default dialog theme and only removes the title
        // area.
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = 0;
        instance.setStyle(style, theme);
        dataManager = ((OlaApp)context.getApplicationContext()).getDataManager2();
        return instance;
    }

    /**
     * Collects device and user fields from the shared data manager and opens the self-serve
     * "cancellation link" page from the host activity. It is reached from the info icon in the
     * list layout.
     */
    private void sendCancellationLinkEvent() {
        HashMap<String, String> customParams = new HashMap<>();
        SelfServeHelper ssh = new SelfServeHelper();
        ssh.addDeviceInfo(dataManager, customParams);
        ssh.addUserInfo(dataManager, customParams);
        ssh.openPage(getActivity(), "cancellation link", customParams);
    }

    /**
     * Sends "Booking_cancelled" with yes/no strings for the insurance and donation flags read from
     * the arguments.
     */
    private void trackBookingCancelled(String bookingId, String reason) {

        HashMap<String, String> customParams = new HashMap<>();
        customParams.put("booking_id", bookingId);
        customParams.put("cab_category", StringUtils.getCabCategory(categoryId));
        customParams.put("nw_type", StringUtils.getNetworkType(hostContext));
        customParams.put("cancellation_reason", reason);
        customParams.put("with_insurance", withInsurance ? "yes" : "no");
        customParams.put("with_donations", withDonations ? "yes" : "no");
        // The user's coordinates are added only when the current ride and its location both exist;
        // otherwise the event goes out without user_lat and user_lng.
        if(dataManager != null && dataManager.getCurrentRide() !=null && dataManager.getCurrentRide().getUserLocation()!=null){
            customParams.put("user_lat",String.valueOf(dataManager.getCurrentRide().getUserLocation().getLatitude()));
            customParams.put("user_lng",String.valueOf(dataManager.getCurrentRide().getUserLocation().getLongitude()));
        }
        Analytics.trackEvent("Booking_cancelled",customParams);
    }

    private void trackChargeCancelConfirm(boolean status) {
        Map<String, String> customParams = new HashMap<>();
        // "true" from the yes button, "false" from the no button.
        customParams.put("Status", String.valueOf(status));
        customParams.put("cab_category", categoryId);
        Analytics.trackEvent("Charge Cancellation Confirm", customParams);
    }

    private void trackChargeCancelPopupShown() {
        Map<String, String> customParams = new HashMap<>();
        customParams.put("cab_category", categoryId);
        Analytics.trackEvent("Charge Cancellation Popup Shown", customParams);
    }

    private void trackPolicyDetailsPressed() {
        HashMap<String, String> properties = new HashMap<>();
        // Falls back to "NA" when no "crn" argument was given or it is empty.
        properties.put("crn", ObjectsUtils.isNotEmpty(crn) ? crn : "NA");
        Analytics.trackEvent("Press_Policy_Details", properties);
    }

    /**
     * Both callbacks get the category id from the arguments and the current cancelReason, which
     * can be null in the list layout for a decline before any row was tapped.
     */
    public interface CancelBookingListener {
        void onCancelConfirmed(String categoryId,String reason);
        void onCancelDeclined(String categoryId,String reason);
    }

    /**
     * onCreateView replaces this listener with the host whenever the host is not a
     * NewMainActivity, so this setter only takes effect for that host.
     */
    public void setCancelListener(CancelBookingListener l) {
        listener = l;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostContext = activity;
    }

    /**
     * Reads the text for the plain message layout. When the arguments are null, the header and
     * message stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sendExistingConnectEvents = bundle.getBoolean("send_existing_connect_events", true);
            // When the argument is absent, the header falls back to the string resource, read
            // through the host context from onAttach.
            cancellationHeader = bundle.getString("cancellation_header", hostContext.getResources().getString(R.string.ride_details_cancel_ride));
            cancellationMessage = bundle.getString("cancellation_message",hostContext.getResources().getString(R.string.track_ride_cab_cancel_booking));

            // Whenever a city text config exists, it overrides the message argument: its
            // cancelBookingAlert if non-null, otherwise the alternative string. The argument's
            // message survives only when there is no config.
            CityTextConfig cityTextConfig = CustomerSession.getInstance(OlaApp.appContext).getCityTextConfig();
            if (cityTextConfig != null) {
                if (cityTextConfig.cancelBookingAlert != null) {
                    cancellationMessage = cityTextConfig.cancelBookingAlert;
                } else {
                    cancellationMessage = hostContext.getResources().getString(R.string.track_ride_cab_cancel_alternative);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Any host other than a NewMainActivity must implement CancelBookingListener, or this cast
        // throws ClassCastException.
        if(!(hostContext instanceof NewMainActivity)){
            listener = (CancelBookingListener)hostContext;
        }
        // These reads do not check for null, so arguments must always be set before the view is
        // created.
        categoryId = this.getArguments().getString("category_id");
        withInsurance = this.getArguments().getBoolean("with_insurance");
        withDonations = this.getArguments().getBoolean("with_donations");
        // Reallotment layout. Unlike onCreate, an empty alert string here also falls back to the
        // alternative text; with no config, the layout's own message text stays.
        if (getArguments()!= null && getArguments().getBoolean("reallotement_info")) {
            view = inflater.inflate(R.layout.view_cancel_cab_dialog, null, false);
            CityTextConfig cityTextConfig =  CustomerSession.getInstance(OlaApp.appContext).getCityTextConfig();
            if (cityTextConfig != null) {
                if (ObjectsUtils.isNotEmpty(cityTextConfig.cancelBookingAlert)) {
                    ((TextView) view.findViewById(R.id.item_message)).setText(cityTextConfig.cancelBookingAlert);
                } else {
                    ((TextView) view.findViewById(R.id.item_message)).setText(getText(R.string.track_ride_cab_cancel_alternative));
                }
            }
            setupButtons(view);
            // A fixed reason, because this layout offers no choice.
            cancelReason = "User cancellation";
            alertDialog = new AlertDialog.Builder(hostContext).create();
            alertDialog.setView(view);
        }
        else if (getArguments() != null && getArguments().getStringArrayList("cancel_reasons") != null){
            view = inflater.inflate(R.layout.view_cancel_list_dialog, null, false);
            reasonList = (ListView)view.findViewById(R.id.item_list);
            cancelInfoContainer = (LinearLayout)view.findViewById(R.id.cancel_info_container);
            cancelPolicyView = (TextView)view.findViewById(R.id.cancel_policy_txt);
            infoIcon = (ImageView)view.findViewById(R.id.info_view_img);

            // The three warning arguments are tried in order and the first non-empty one wins.
            // With none, the container is hidden, so cancelPolicyView.isShown() stays false and no
            // charge-confirm events fire.
            if (ObjectsUtils.isNotEmpty(getArguments().getString("cancellation_warning"))) {
                cancelInfoContainer.setVisibility(View.VISIBLE);
                cancelPolicyView.setText(getArguments().getString("cancellation_warning"));
                // Only this variant has a tappable info icon; the other two hide it.
                infoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCancellationLinkEvent();
                        if (sendExistingConnectEvents) {
                            trackPolicyDetailsPressed();
                        }
                    }
                });
                if (sendExistingConnectEvents) {
                    trackChargeCancelPopupShown();
                }
            } else if (ObjectsUtils.isNotEmpty(getArguments().getString("select_cancellation_warning"))) {
                // A no-fee notice, drawn as green text on the no-fee background colour.
                cancelInfoContainer.setVisibility(View.VISIBLE);
                cancelInfoContainer.setBackgroundColor(getResources().getColor(R.color.no_cancellation_fee_background));
                cancelPolicyView.setText(getArguments().getString("select_cancellation_warning"));
                cancelPolicyView.setBackgroundColor(getResources().getColor(R.color.no_cancellation_fee_background));
                cancelPolicyView.setTextColor(getResources().getColor(R.color.ola_select_camo_green));
                infoIcon.setVisibility(View.GONE);
            } else if (ObjectsUtils.isNotEmpty(getArguments().getString("cancellation_warning_without_icon"))) {
                cancelInfoContainer.setVisibility(View.VISIBLE);
                cancelPolicyView.setText(getArguments().getString("cancellation_warning_without_icon"));
                infoIcon.setVisibility(View.GONE);
            } else {
                cancelInfoContainer.setVisibility(View.GONE);
            }

            // setupButtons assigns yesButton, so it has to come before the button is disabled. Yes
            // stays disabled until a reason row is tapped.
            setupButtons(view);
            yesButton.setEnabled(false);

            // The adapter holds the argument list itself, and each row's text comes from it by
            // position.
            final CancelReasonAdapter adapter = new CancelReasonAdapter(hostContext, getArguments().getStringArrayList("cancel_reasons"));
            reasonList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            reasonList.setFocusable(false);
            reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View selectedItem, int position, long selectedId) {
                    // The tapped row is checked immediately. Storing its position and notifying
                    // the adapter makes getView clear the check on every other row, including
                    // recycled views.
                    ImageView imageview = (ImageView)selectedItem.findViewById(R.id.chk);
                    cancelReason = ((TextView)selectedItem.findViewById(R.id.item_text)).getText().toString();
                    imageview.setSelected(true);
                    selectedReasonIndex = position;
                    adapter.notifyDataSetChanged();
                    // An empty row text keeps yes disabled, so a confirmation from this layout
                    // always carries a non-empty reason.
                    if(cancelReason != null && cancelReason.length()>0){
                        yesButton.setEnabled(true);
                    }else{
                        yesButton.setEnabled(false);
                    }
                }
            });
            String headerText = getArguments().getString("cancellation_header");
            String subText = getArguments().getString("cancellation_subtext");

            // As in onCreate, a city config overrides the header argument: its cancelBookingHeader
            // if non-empty, otherwise the alternative title.
            CityTextConfig cityTextConfig =  CustomerSession.getInstance(OlaApp.appContext).getCityTextConfig();
            if (cityTextConfig != null) {
                if (ObjectsUtils.isNotEmpty(cityTextConfig.cancelBookingHeader)) {
                    headerText = cityTextConfig.cancelBookingHeader;
                } else {
                    headerText = hostContext.getResources().getString(R.string.title_cancel_alternative);
                }
            }

            // The subtext is parsed as legacy HTML and shown only under a non-empty header. With
            // no header, the header from onCreate is used and the subtext area is hidden.
            if(ObjectsUtils.isNotEmpty(headerText)) {
                ((TextView) view.findViewById(R.id.item_header)).setText(headerText);
                if(ObjectsUtils.isNotEmpty(subText)) {
                    ((TextView) view.findViewById(R.id.item_sub_header)).setText(Html.fromHtml(subText, Html.FROM_HTML_MODE_LEGACY));
                    view.findViewById(R.id.sub_header_layout).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.sub_header_layout).setVisibility(View.GONE);
                }
            }
            else {
                view.findViewById(R.id.sub_header_layout).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.item_header)).setText(cancellationHeader);
            }
        }
        else {
            // Plain yes/no layout, showing the header and message resolved in onCreate.
            view = inflater.inflate(R.layout.view_dialog_messsage_yes_no, null, false);

            setupButtons(view);
            cancelReason = "User cancellation";

            alertDialog = new AlertDialog.Builder(hostContext).create();
            alertDialog.setView(view);

            ((TextView) view.findViewById(R.id.item_message)).setText(cancellationMessage);
            ((TextView) view.findViewById(R.id.item_header)).setText(cancellationHeader);
        }
        // Read after the layout is built, which is fine because the click handlers read these
        // fields only when pressed.
        if (getArguments() != null && getArguments().getString("booking_id") != null) {
            bookingId = getArguments().getString("booking_id");
        }
        if (getArguments() != null && getArguments().getString("crn") != null) {
            crn = getArguments().getString("crn");
        }
        // Back presses and outside taps do not close the dialog, so only the two buttons dismiss
        // it.
        setCancelable(false);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Supplies the reason rows for the list layout and draws the check mark from the outer
     * selectedReasonIndex rather than from per-row state.
     */
    private class CancelReasonAdapter extends BaseAdapter {
        private List<String> reasons;
        private Context context;
        public CancelReasonAdapter(Context c,List<String> objects) {
            context = c;
            reasons = objects;
        }
        @Override
        public int getCount() {
            return reasons.size();
        }
        @Override
        public Object getItem(int position) {
            return reasons.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Inflates a row only when no recycled view is passed in, keeping its child views in a
         * holder stored as the tag so later calls skip findViewById.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null) {
                ReasonViewHolder viewHolder = new ReasonViewHolder();
                // The context is the host from onAttach, which is an Activity, so the cast holds.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.cancel_list_item, viewGroup, false);
                viewHolder.reasonText = (TextView) view.findViewById(R.id.item_text);
                viewHolder.checkIcon = (ImageView)view.findViewById(R.id.chk);
                view.setTag(viewHolder);
            }

            ReasonViewHolder vH = (ReasonViewHolder) view.getTag();
            if (!isEmpty()) {
                vH.reasonText.setText(reasons.get(i));
            }
            // Each row is checked only when its position matches the selection. For example, with
            // selectedReasonIndex 2, only row 2 shows the check.
            vH.checkIcon.setSelected(selectedReasonIndex == i);
            return view;
        }

        @Override
        public boolean isEmpty() {
            return reasons.isEmpty();
        }

        public class ReasonViewHolder {
            public TextView reasonText;
            public ImageView checkIcon;
        }
    }
}

/*
 * Shows the shuttle pass options for a route and lets the user pick a pass, a departure time and,
 * for round trips, a return time. onCreate asks the presenter for pass info, either by srn
 * (renewal) or by stop ids, and infoCallback hands a successful response to bindInfo. bindInfo
 * fills the stop views, the shared passes list behind PassListAdapter and the list footers. The
 * switch, list and time pickers all update selectedPass and the time views' tags, which
 * updateContinueButton reads. Continue or cancel ends in sendPassEvent, which posts a PassEvent
 * carrying a Bundle on the default EventBus.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.analytics.ShuttleAnalytics;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.shuttlepass.presenter.PassPresenter;
import com.lorvinor.customer.shuttlepass.adapter.PassListAdapter;
import com.lorvinor.customer.shuttle.model.PassRequest;
import com.lorvinor.customer.shuttle.model.PassResponseEnvelope;
import com.lorvinor.customer.ui.utils.EventTracker;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

/**
 * The fragment is itself the listener for clicks on the time views and continue button, for check
 * changes and touches on the return switch, and for taps on pass rows; bindListeners wires all of
 * these.
 */
public class ShuttlePassFragment extends Fragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener, View.OnTouchListener {

    private static final String TAG = ShuttlePassFragment.class.getSimpleName();
    private Activity activity;
    /**
     * Set only in onCreate when the arguments hold "srn"; a non-null value labels analytics as
     * renewal and is forwarded in the continue bundle when not empty.
     */
    private String srn;
    private TextView departAddressView;
    private TextView departTimeView;

    private TextView returnAddressView;
    private TextView returnTimeView;
    private ListView planListView;
    private PassListAdapter passAdapter;
    private SwitchCompat returnSwitch;
    private PassPresenter presenter;
    /**
     * Filled from the response's stops in bindInfo; the Integer tag on each time view is an index
     * into the matching array.
     */
    private String[] departTimes;
    private String[] returnTimes;
    /**
     * Null until bindInfo runs; onCheckedChanged, onTouch and the continue branch of sendPassEvent
     * read it without a null check, so they rely on bindInfo having run first.
     */
    private PassResponseEnvelope.PassInfo passInfo;
    private TextView pickupLocationView;
    private TextView dropLocationView;
    private View rootView;
    private View returnToggleLayout;
    private View returnLayout;
    /**
     * Set only by a pick in the time dialog, not by the preselected index from the response; both
     * flags go to analytics on continue.
     */
    private boolean departTimeChanged;
    private boolean returnTimeChanged;
    private TextView notificationBar;
    private View emptyView;

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * The same list instance is handed to PassListAdapter in bindInfo, so showPasses refills it in
     * place rather than replacing it; each option's selected flag is the selection state the
     * adapter sees.
     */
    List<PassResponseEnvelope.PassOption> passes = new ArrayList<>();
    private ViewStub errorStub;
    private View continueButton;
    /**
     * Always the option whose selected flag is set, or null; null keeps Continue disabled.
     */
    private PassResponseEnvelope.PassOption selectedPass;

    /**
     * An "srn" argument makes onCreate take the renewal request path.
     */
    public static ShuttlePassFragment newInstanceForSrn(final String srn) {
        final ShuttlePassFragment fragment = new ShuttlePassFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("srn", srn);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * mainBundle is copied first, so the four explicit keys override any same-named keys in it;
     * other keys it carries, such as "pickup_stop_id", "drop_stop_id", "pass_flow" or "source",
     * are read later from the arguments.
     */
    public static ShuttlePassFragment newInstanceForTrip(final int tripId,
                                                         final int liveTripId,
                                                         final String pickupStopAddress,
                                                         final String dropStopAddress,
                                                         final Bundle mainBundle) {
        final ShuttlePassFragment fragment = new ShuttlePassFragment();
        final Bundle bundle = new Bundle();
        if (mainBundle != null) {
            bundle.putAll(mainBundle);
        }
        bundle.putInt("live_trip_id", liveTripId);
        bundle.putInt("trip_id", tripId);
        bundle.putString("pickup_stop_address", pickupStopAddress);
        bundle.putString("drop_stop_address", dropStopAddress);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only a continue with a selected pass gets the full booking details; any other type,
     * including continue with no selection, just cancels the trace. In every case the bundle is
     * posted as a PassEvent.
     */
    private void sendPassEvent(final String type) {
        final Bundle bundle = new Bundle();
        bundle.putString("SHUTTLE_PASS", type);
        if ("SHUTTLE_PASS_CONTINUE".equals(type) && selectedPass != null) {
            bundle.putString("plan", selectedPass.getTitle());
            bundle.putString("striked_price", selectedPass.getActualPrice());
            bundle.putString("price", selectedPass.getDiscountedPrice());
            bundle.putString("desc", selectedPass.getDescription());
            bundle.putString("pass_validity", selectedPass.passValidity);
            bundle.putString("CONFIRM_SCREEN_HEADER", passInfo.confirmationHeader);
            bundle.putBoolean("is_cash_enabled", passInfo.isCashEnabled);
            bundle.putString("route", passInfo.getRouteNumber());
            if (passInfo.routeId != null) {
                bundle.putString("route_id", String.valueOf(passInfo.routeId));
            }
            if (StringUtils.isNotEmpty(srn)) {
                bundle.putString("srn", srn);
            }
            if (passInfo.stripInfo != null) {
                bundle.putParcelable("strip_info",
                        Parcels.wrap(passInfo.stripInfo));
            }
            // Stored as the string "true" or "false", not as a boolean.
            bundle.putString("two_way_booked", String.valueOf(returnSwitch.isChecked()));
            bundle.putString("pass_params_id", passInfo.getId());
            bundle.putBoolean("ac", passInfo.isAcAvailable());
            bundle.putBoolean("wifi", passInfo.isWifiAvailable());
            bundle.putInt("VOUCHER_COUNT", passInfo.couponCount);
            // Sent as a string; indexOf gives -1 if the option is not in the current list.
            bundle.putString("selected_pass_option", String.valueOf(passes.indexOf(selectedPass)));
            // A tag is present only once a valid time is chosen; picking the third departure time
            // stores 2, which is sent as "2".
            if (returnTimeView.getTag() != null) {
                bundle.putString("return_time", String.valueOf(((Integer) returnTimeView.getTag()).intValue()));
            }
            if (departTimeView.getTag() != null) {
                bundle.putString("depart_time", String.valueOf(((Integer) departTimeView.getTag()).intValue()));
            }
            ShuttleAnalytics.trackPassContinue(passInfo.isReturnToggleState(), returnSwitch.isChecked() ? "round_trip" : "one_way",
                    passes.indexOf(selectedPass), departTimeChanged, returnTimeChanged);

            // Stops in the response take priority and mark renew_flow_srn, with ids under
            // "pick_stop_id" as strings; otherwise a "pass_flow" argument copies stops from the
            // arguments under "pickup_stop_id" as ints, with -1 when missing.
            if (passInfo.pickup != null && passInfo.drop != null) {
                bundle.putString("pick_address", passInfo.pickup.name);
                bundle.putString("drop_address", passInfo.drop.name);
                bundle.putString("pick_stop_id", String.valueOf(passInfo.pickup.id));
                bundle.putString("drop_stop_id", String.valueOf(passInfo.drop.id));
                bundle.putBoolean("renew_flow_srn", true);
            } else if (getArguments().containsKey("pass_flow")) {
                final Bundle arguments = getArguments();
                bundle.putString("pick_address",
                        arguments.getString("pickup_stop_address"));
                bundle.putString("drop_address",
                        arguments.getString("drop_stop_address"));
                bundle.putInt("pickup_stop_id",
                        arguments.getInt("pickup_stop_id", -1));
                bundle.putInt("drop_stop_id",
                        arguments.getInt("drop_stop_id", -1));
                bundle.putInt("live_trip_id",
                        arguments.getInt("live_trip_id"));
                bundle.putInt("trip_id",
                        arguments.getInt("trip_id"));
                bundle.putBoolean("renew_flow", true);
            }

            // Any "source" argument, whatever its value, is sent as "rebook".
            if (getArguments().containsKey("source")) {
                bundle.putString("source", "rebook");
            }
        } else {
            Sherlock.cancelTrace("Ins Shuttle Buy a pass to Continue");
        }
        // Receivers get the details through PassEvent.getBundle().
        EventBus.getDefault()
                .post(new PassEvent(bundle));
    }

    private void hideErrorView() {
        errorStub.setVisibility(View.GONE);
    }

    private void bindListeners() {
        departTimeView.setOnClickListener(this);
        returnTimeView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        returnSwitch.setOnCheckedChangeListener(this);
        planListView.setOnItemClickListener(this);
        returnSwitch.setOnTouchListener(this);
    }

    /**
     * Also hides emptyView.
     */
    private void showErrorView() {
        errorStub.setVisibility(View.VISIBLE);
        hideEmptyView();
    }

    // Continue needs a selected pass, a departure time and, for round trips, a return time.
    private void updateContinueButton() {
        if (selectedPass == null || departTimeView.getTag() == null) {
            continueButton.setEnabled(false);
        } else {
            if (returnSwitch.isChecked()) {
                if (returnTimeView.getTag() != null) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
            } else {
                continueButton.setEnabled(true);
            }
        }
    }

    /**
     * Held as a field because the presenter only gets a WeakReference to it; the fragment's own
     * reference is what keeps it reachable while the request runs.
     */
    private ResultCallback infoCallback = new ResultCallback() {
        @Override
        public void onFailure(final Throwable error) {
            Log.e(TAG, " shuttle pass info failed ");
            // emptyView is hidden even when the fragment is not resumed; the dialog and analytics
            // run only while resumed.
            hideEmptyView();
            if (isResumed()) {
                showOkDialog(getString(R.string.connection_time_out_error_title),
                        getString(R.string.connection_time_out_error_desc));
                ShuttleAnalytics.trackPassInfoError(srn == null ? "Shuttle Buy a Pass" : "Shuttle Renew Pass",
                        "NA",
                        ShuttleAnalytics.getErrorCode(error), true, getString(R.string.connection_time_out_error_desc));
            }
        }

        @Override
        public void onSuccess(final Object response) {
            if (isResumed()) {
                hideEmptyView();
                final PassResponseEnvelope passResponseEnvelope = (PassResponseEnvelope) response;
                // A body counts as usable only when non-null and the status matches "SUCCESS"
                // ignoring case; otherwise the response's header and text replace the default
                // title and description when non-empty.
                if (passResponseEnvelope.getResponse() != null
                        && "SUCCESS".equalsIgnoreCase(passResponseEnvelope.getStatus())) {
                    bindInfo(passResponseEnvelope.getResponse());
                } else {
                    String errorMsg = getString(R.string.connection_time_out_error_title);
                    String errorDesc = getString(R.string.generic_failure_desc);
                    if (StringUtils.isNotEmpty(passResponseEnvelope.getHeader())) {
                        errorMsg = passResponseEnvelope.getHeader();
                    }
                    if (StringUtils.isNotEmpty(passResponseEnvelope.getText())) {
                        errorDesc = passResponseEnvelope.getText();
                    }
                    showOkDialog(errorMsg, errorDesc);
                    // This path is reported with a fixed code 200, with the description as both
                    // the reason and the message.
                    ShuttleAnalytics.trackPassInfoError(srn == null ? "Shuttle Buy a Pass" : "Shuttle Renew Pass",
                            errorDesc, 200, true, errorDesc);
                }
            }
        }
    };

    /**
     * Expects the view tree from onCreateView; the stop addresses from the arguments are shown
     * first and are replaced by updatePickupDrop when the response has both stops.
     */
    private void initViews(final View view) {
        emptyView = view.findViewById(R.id.emptyView);
        departAddressView = (TextView) view.findViewById(R.id.depart_from_address);
        departTimeView = (TextView) view.findViewById(R.id.depart_time);
        returnAddressView = (TextView) view.findViewById(R.id.return_from_address);
        returnTimeView = (TextView) view.findViewById(R.id.drop_time);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates back first, then posts the cancel event.
                getActivity().onBackPressed();
                sendPassEvent("SHUTTLE_PASS_CANCEL");
                Analytics.trackEvent("Shuttle_pass_back");
            }
        });
        continueButton = view.findViewById(R.id.button_continue);
        returnSwitch = (SwitchCompat) view.findViewById(R.id.return_switch);
        returnToggleLayout = view.findViewById(R.id.layout_return_toggle);
        notificationBar = (TextView) view.findViewById(R.id.notification_bar);
        pickupLocationView = (TextView) view.findViewById(R.id.confirmation_pickup_location);
        dropLocationView = (TextView) view.findViewById(R.id.confirmation_drop_location);
        pickupLocationView.setText(getArguments().getString("pickup_stop_address"));
        dropLocationView.setText(getArguments().getString("drop_stop_address"));

        returnLayout = view.findViewById(R.id.return_layout);
        view.findViewById(R.id.depart_layout);
    }

    // Slides the notification bar in and hides it again after a delay.
    public void showNotification(final String msg) {
        notificationBar.setText(msg);
        notificationBar.setVisibility(View.VISIBLE);
        final Animation in =
                AnimationUtils.loadAnimation(getContext(), R.anim.slidedown_title_bar);
        final Animation out =
                AnimationUtils.loadAnimation(getContext(), R.anim.slideup_title_bar);
        in.setDuration(300);
        out.setDuration(300);
        notificationBar.startAnimation(in);
        notificationBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationBar.startAnimation(out);
            }
        }, 3300L);

        // Attached after the delayed post, but on the same thread, so it is in place well before
        // the 3300 ms callback starts the slide-out.
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notificationBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Uses the activity stored in onAttach; pressing OK dismisses, navigates back and posts a
     * cancel event, so each error dialog closes this screen.
     */
    protected void showOkDialog(String title, String desc) {
        final LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(dialogView).create();
        ((TextView) dialogView.findViewById(R.id.item_header)).setText(title);
        ((TextView) dialogView.findViewById(R.id.item_message)).setText(desc);
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getActivity().onBackPressed();
                sendPassEvent("SHUTTLE_PASS_CANCEL");
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for showOkDialog and the connectivity check in onResume.
        this.activity = activity;
    }

    /**
     * The list changes only if the target trip type has passes; otherwise it returns with the old
     * list and selection untouched. selectedPass is then rebuilt from the options' flags, so a
     * preselected two-way option becomes the selection after switching on.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        if (isChecked && passInfo.getTwoWayPasses() != null && passInfo.getTwoWayPasses().size() > 0) {
            showPasses(passInfo.getTwoWayPasses());
            returnLayout.setVisibility(View.VISIBLE);
        } else if (!isChecked && passInfo.getOneWayPasses() != null && passInfo.getOneWayPasses().size() > 0) {
            showPasses(passInfo.getOneWayPasses());
            returnLayout.setVisibility(View.GONE);
        } else {
            // onTouch normally blocks a toggle toward an empty list, so this is a fallback for
            // that case.
            return;
        }
        selectedPass = null;
        // If several options are flagged, the last one in list order wins.
        for (final PassResponseEnvelope.PassOption option : passes) {
            if (option.isSelected()) {
                selectedPass = option;
            }
        }
        updateContinueButton();
    }

    /**
     * A null list is ignored; passAdapter must already exist, which bindInfo ensures by creating
     * it before its first call here.
     */
    private void showPasses(List<PassResponseEnvelope.PassOption> list) {
        if (list != null) {
            passes.clear();
            passes.addAll(list);
            passAdapter.notifyDataSetChanged();
            // The "select pass" heading appears only once some list has been shown.
            rootView.findViewById(R.id.select_pass).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.depart_time:
                showTimePicker(departTimes, true);
                break;
            case R.id.drop_time:
                showTimePicker(returnTimes, false);
                break;
            case R.id.button_continue:
                // The event is posted before the traces change, so receivers run while the old
                // trace is still open.
                sendPassEvent("SHUTTLE_PASS_CONTINUE");
                Sherlock.startTrace("Ins Shuttle Buy a pass Continue to Confirm");
                Sherlock.stopTrace("Ins Shuttle Buy a pass to Continue", null);
                break;
        }
    }

    /**
     * The request starts before any view exists, which is why the callback checks isResumed.
     * getArguments() must be non-null, as both factory methods ensure.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = ((OlaApp) getActivity().getApplication()).getAppComponent().getPassPresenter();
        Bundle bundle = getArguments();
        if (bundle.containsKey("srn")) {
            srn = bundle.getString("srn");
            presenter.fetchRenewPassInfo(new WeakReference<>(infoCallback), srn);
        } else {
            // Stop ids default to -1 from preferences and are overridden only when the arguments
            // hold both keys; with only "pickup_stop_id" present, both ids still come from
            // preferences.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            int pickStopId = preferences.getInt("pick_stop_id", -1);
            int dropStopId = preferences.getInt("drop_stop_id", -1);
            if (bundle.containsKey("pickup_stop_id") &&
                    bundle.containsKey("drop_stop_id")) {
                pickStopId = bundle.getInt("pickup_stop_id", -1);
                dropStopId = bundle.getInt("drop_stop_id", -1);
            }
            // Missing trip ids read as 0 from getInt.
            int live_trip_id = bundle.getInt("live_trip_id");
            int trip_id = bundle.getInt("trip_id");
            final PassRequest passRequest = new PassRequest();
            passRequest.setFromStopId(pickStopId);
            passRequest.setToStopId(dropStopId);
            passRequest.setLiveTripId(live_trip_id);
            passRequest.setTripId(trip_id);
            presenter.fetchPassInfo(new WeakReference<>(infoCallback), passRequest);
        }
    }

    /**
     * rootView is built once and reused, so later calls return the same tree without inflating
     * again or rebinding listeners.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        if (rootView == null) {
            // The SwitchCompat and Toolbar in the layout need an AppCompat theme, so inflation
            // uses a clone of the inflater bound to one.
            final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppCompatTheme);
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            rootView = localInflater.inflate(R.layout.frag_buy_pass, container, false);
            errorStub = ((ViewStub) rootView.findViewById(R.id.stub_sad_error));
            planListView = (ListView) rootView.findViewById(R.id.pass_plan_list_view);
            View headerView = localInflater.inflate(R.layout.shuttle_pass_options, null, false);
            // The header is not selectable and takes list position 0, which is why onItemClick
            // subtracts one.
            planListView.addHeaderView(headerView, null, false);
            initViews(rootView);
            bindListeners();
        }
        return rootView;
    }

    /**
     * greenrobot EventBus delivers ConnectivityChangedEvent to a method with this name once the fragment
     * is registered.
     */
    public void onEvent(final ConnectivityChangedEvent event) {
        if (event.isConnected()) {
            hideErrorView();
        } else {
            showErrorView();
        }

    }

    /**
     * Clears every option's flag before setting the tapped one, so only one pass is selected;
     * footers were added as non-selectable and so send no taps here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Position 0 is the list header.
        if (position < 1) {
            return;
        }
        for (PassResponseEnvelope.PassOption option : passes) {
            option.setSelected(false);
        }
        // Position 3, for example, selects passes.get(2).
        selectedPass = passes.get(position - 1);
        if (selectedPass != null) {
            selectedPass.setSelected(true);
        }
        passAdapter.notifyDataSetChanged();
        updateContinueButton();
    }

    /**
     * Sets the error view for the current network state on each resume; later changes arrive
     * through onEvent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!com.lorvinor.customer.utils.StringUtils.isNetworkAvailable(activity.getApplicationContext())) {
            showErrorView();
        } else {
            hideErrorView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks the presenter to cancel requests tagged with this class's simple name.
        presenter.cancelRequests(TAG);
    }

    // Blocks toggling the return switch when the other trip type has no passes.
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (notificationBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        boolean isChecked = returnSwitch.isChecked();

        // Unchecked means the touch would turn on round trip, so the two-way list is checked;
        // checked means the one-way list is checked.
        if (!isChecked && (passInfo.getTwoWayPasses() == null || passInfo.getTwoWayPasses().size() == 0)) {
            showNotification(passInfo.twoWayEmptyMsg);
            return true;
        } else if (isChecked && (passInfo.getOneWayPasses() == null || passInfo.getOneWayPasses().size() == 0)) {
            showNotification(passInfo.oneWayEmptyMsg);
            return true;
        }
        return false;
    }

    /**
     * All footers go into one vertical container, with the know-more link last, added as a single
     * non-selectable list footer; each bindInfo call with footers adds another one.
     */
    private void addFooters(List<PassResponseEnvelope.PassFooter> footers) {
        final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        final LinearLayout footerLayout = new LinearLayout(getContext());
        footerLayout.setLayoutParams(layoutParams);
        footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setEnabled(false);
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (final PassResponseEnvelope.PassFooter footer : footers) {
            final View view = layoutInflater.inflate(R.layout.shuttle_pass_footer, null, false);
            final TextView titleView = (TextView) view.findViewById(R.id.h1);
            final TextView subtitleView = (TextView) view.findViewById(R.id.subh1);
            titleView.setText(footer.getTitle());
            subtitleView.setText(footer.getSubTitle());
            footerLayout.addView(view);
        }
        addKnowMoreLink(footerLayout);
        planListView.addFooterView(footerLayout, null, false);
    }

    /**
     * The link is 12 sp light-blue text; tapping it opens support under "Shuttle pass" with common
     * and ride parameters added to the map.
     */
    private void addKnowMoreLink(LinearLayout footerLayout) {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        tv.setText(R.string.know_more_link);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(getResources().getColor(R.color.ola_text_light_blue_links));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        footerLayout.addView(tv);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OlaApp olaApp = (OlaApp) getActivity().getApplication();
                HashMap<String, String> hashMap = new HashMap<>();
                EventTracker eventTracker = new EventTracker();
                eventTracker.addCommonParams(olaApp.getAppComponent(), hashMap);
                eventTracker.addRideParams(olaApp.getAppComponent(), hashMap);
                eventTracker.openSupport(getActivity(), "Shuttle pass", hashMap);
            }
        });
    }

    /**
     * passInfo is set first because setChecked fires onCheckedChanged, which reads it. The adapter
     * is created before any showPasses call, since showPasses notifies it.
     */
    private void bindInfo(PassResponseEnvelope.PassInfo item) {
        passInfo = item;
        updatePickupDrop(passInfo);
        returnToggleLayout.setVisibility(View.VISIBLE);
        passAdapter = new PassListAdapter(getContext(), passes);
        planListView.setAdapter(passAdapter);
        // Without return enabled the switch keeps its state and only one-way passes are shown.
        if (passInfo.isReturnEnable()) {
            returnSwitch.setChecked(passInfo.isReturnToggleState());
            returnLayout.setVisibility(View.VISIBLE);
            if (passInfo.isReturnToggleState()) {
                showPasses(passInfo.getTwoWayPasses());
            } else {
                showPasses(passInfo.getOneWayPasses());
            }
        } else {
            showPasses(passInfo.getOneWayPasses());
        }
        if (passInfo.getReturnStop() != null) {
            returnAddressView.setText(passInfo.getReturnStop().getAddress());
            returnTimes = passInfo.getReturnStop().getTimes();
            Integer timeIndex = passInfo.getReturnStop().getSelectedIndex();
            // An index must be inside the times array; with four times and index 4, the view shows
            // "select time" and keeps no tag, so a round trip cannot continue.
            if (returnTimes == null || timeIndex == null || timeIndex < 0 || timeIndex >= returnTimes.length) {
                returnTimeView.setText(R.string.select_time);
            } else {
                returnTimeView.setText(returnTimes[timeIndex]);
                returnTimeView.setTag(timeIndex);
            }
        }

        if (passInfo.getDepartureStop() != null) {
            departAddressView.setText(passInfo.getDepartureStop().getAddress());
            departTimes = passInfo.getDepartureStop().getTimes();
            Integer index = passInfo.getDepartureStop().getSelectedIndex();
            // Same check for departure; with no valid index Continue stays disabled.
            if (departTimes == null || index == null || index < 0 || index >= departTimes.length) {
                departTimeView.setText(R.string.select_time);
            } else {
                departTimeView.setText(departTimes[index]);
                departTimeView.setTag(index);
            }
        }

        if (passInfo.getFooters() != null) {
            addFooters(passInfo.getFooters());
        }
        if (StringUtils.isNotEmpty(passInfo.toast)) {
            showNotification(passInfo.toast);
        }
        // The selection comes from a flag already set in the response; updateContinueButton runs
        // only if some option is flagged.
        for (final PassResponseEnvelope.PassOption option : passes) {
            if (option.isSelected()) {
                selectedPass = option;
                updateContinueButton();
            }
        }
    }

    /**
     * Stop names replace the argument addresses only when both stops are present.
     */
    private void updatePickupDrop(PassResponseEnvelope.PassInfo item) {
        if (item.pickup != null && item.drop != null) {
            pickupLocationView.setText(item.pickup.name);
            dropLocationView.setText(item.drop.name);
        }
    }

    /**
     * The tapped row index is stored as the view's tag and marks the time as changed; Cancel just
     * closes the dialog and keeps the previous choice.
     */
    private void showTimePicker(final String[] times, final boolean isDepart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.pass_time_picker_view, null);
        TextView pickTimeText = (TextView) view.findViewById(R.id.pick_time_text);
        if (isDepart) {
            pickTimeText.setText(R.string.pick_depart_time);
        } else {
            pickTimeText.setText(R.string.pick_return_time);
        }
        ListView listView = (ListView) view.findViewById(R.id.time_list_view);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_shuttle_pass_time_picker, R.id.time_text, times));
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                dialog.dismiss();
                if (isDepart) {
                    departTimeView.setText(times[pos]);
                    departTimeChanged = true;
                    departTimeView.setTag(Integer.valueOf(pos));
                } else {
                    returnTimeView.setText(times[pos]);
                    returnTimeChanged = true;
                    returnTimeView.setTag(Integer.valueOf(pos));
                }
                updateContinueButton();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Carries the Bundle built in sendPassEvent to EventBus receivers.
     */
    public static class PassEvent {
        Bundle bundle;

        PassEvent(final Bundle bundle) {
            this.bundle = bundle;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }
}

/*
 * Shows the list of providers for one recharge type (electricity, gas, metro or DTH), with a panel
 * of recent payments or an illustration above it. On view creation it reads the type from its
 * arguments, falling back to DTH when that value is missing, and asks the server for up to 10
 * recent entries of that type. It then takes operators from OperatorCache; only when the cache
 * gives null does it fetch them over the network and, on success, read the cache again and bind
 * the list. Electricity and gas rows go through a BillerAdapter that calls back
 * onProviderSelected, while metro and DTH rows use an OperatorAdapter with operatorClickListener;
 * both paths open UtilityActivity with request code 1. Recents are refreshed on resume and on each
 * RecentsUpdateEvent, which arrives only while the fragment is registered with EventBus between
 * onStart and onStop.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.core.activities.ServiceProviderActivity;
import com.lorvinor.olamoneyrest.core.activities.UtilityActivity;
import com.lorvinor.olamoneyrest.core.adapters.BillerAdapter;
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.core.events.RecentsUpdateEvent;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.RecentsViewLayout;
import com.lorvinor.olamoneyrest.core.widgets.BBPSFlowWidget;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.DialogUtils;
import com.lorvinor.olamoneyrest.utils.ErrorLogger;
import com.lorvinor.olamoneyrest.utils.OperatorCache;
import com.lorvinor.olamoneyrest.utils.MessageUtils;

import de.greenrobot.event.EventBus;

import com.lorvinor.olamoneyrest.ColorRes;
import com.lorvinor.olamoneyrest.DrawableIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This fragment is used for selecting a utility operator/provider.
 */
public class ServiceProviderFragment extends Fragment implements BillerAdapter.OnProviderSelectListener {

    /**
     * TAG for the fragment
     */
    private static final String TAG = ServiceProviderFragment.class.getSimpleName();
    /**
     * Shown in place of illustrationImage when it has entries; showRecentsOrIllustration switches
     * between the two.
     */
    private RecentsViewLayout recentsLayout;
    private RecyclerView providerList;
    private ImageView illustrationImage;
    private TextView titleView;
    /**
     * Filled by loadCachedOperators from OperatorCache; a null value after the first cache read is
     * what makes onCreateView fetch from the network.
     */
    private List<Operator> operators;
    /**
     * Both adapters are built on the first showAdapter call for their flow and reused after that,
     * so they keep the operators list they were built with.
     */
    private BillerAdapter billAdapter;
    private OperatorAdapter operatorAdapter;
    /**
     * Row click handler for the metro and DTH lists, given to OperatorAdapter inside a
     * WeakReference; this field holds the strong reference that keeps it reachable while the
     * fragment lives.
     */
    private BBPSFlowWidget.OperatorSelectListener operatorClickListener = operator -> {
        Intent intent = new Intent(getContext(), UtilityActivity.class);
        if (operator != null) {
            // The comparison is case-insensitive, and a null typeOfPlan gives false, so every
            // operator that is not "metro" is opened as DTH.
            if ("metro".equalsIgnoreCase(operator.typeOfPlan)) {
                intent.putExtra("type", RechargeTypeEnum.TYPE_METRO);
            } else {
                intent.putExtra("type", RechargeTypeEnum.TYPE_DTH);
            }
            intent.putExtra("providerName", operator.operator);
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(intent, 1);
        }
    };
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private RechargeTypeEnum rechargeType;
    /**
     * Set by the type switch in onCreateView and read by setActionBarTitle from onActivityCreated,
     * which runs after the view has been created.
     */
    private int titleResId;
    private OlaClient olaClient;

    /**
     * Handles the answer to fetchOperators. On success it does not read operators from the
     * response; it reloads them from OperatorCache and then binds the matching adapter.
     */
    private OlaMoneyCallback operatorsCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            // isAdded guards the dismissal so a late response does not act on a detached fragment.
            if (isAdded() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ErrorLogger.debug(TAG, "Operators cached");
            loadCachedOperators();
            showAdapter();
        }

        @Override
        public void onFailure(OlaResponse response) {
            if (isAdded() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The failure dialog appears only when the response carries a message; otherwise the
            // spinner is dismissed and the screen stays without a list. Pressing okay finishes the
            // host activity if the fragment is still attached.
            if (response != null && response.message != null) {
                ErrorLogger.error(TAG, response.message);
                alertDialog = DialogUtils.showAlertDialogWithOption(getActivity(), "Failure", getString(StringIds.operators_failure), getString(StringIds.okay), (dialog, which) -> {
                    if (isAdded()) {
                        requireActivity().finish();
                    }
                }, false);
            }
        }
    };

    /**
     * Kept in a field so onDestroyView can dismiss it together with the progress dialog.
     */
    private androidx.appcompat.app.AlertDialog alertDialog;

    /**
     * Load operator stuff from cache based on rechargeType
     */
    private void loadCachedOperators() {
        // There is no default branch, so a type outside these four leaves operators as it was.
        switch (rechargeType) {
            case TYPE_ELECTRICITY:
                operators = OperatorCache.getElectricityOperators(getActivity());
                break;
            case TYPE_GAS:
                operators = OperatorCache.getGasOperators(getActivity());
                break;
            case TYPE_METRO:
                operators = OperatorCache.getMetroOperators(getContext());
                break;
            case TYPE_DTH:
                operators = OperatorCache.getDthOperators(getActivity());
                break;
        }
    }

    /**
     * Do an API call to fetch the operators
     */
    private void fetchOperators() {
        // Checked first so that a second fetch does not show the dialog again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Requests all operators at once. The tag carries this fragment's TAG, which is the same
        // TAG that onDestroyView uses to cancel pending requests.
        olaClient.getOperators("ALL", "ALL", operatorsCallback, new VolleyTag(ServiceProviderActivity.TAG, TAG, null));
    }

    /**
     * Based on the result let the activity finish
     *
     * @param requestCode request code
     * @param resultCode  response code
     * @param data        attached if any
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to results from the UtilityActivity started with code 1. A result code of
        // 302 also finishes the host activity, so the user does not come back to this list.
        if (requestCode == 1) {
            if (resultCode == 302) {
                getActivity().finish();
            }
        }
    }

    /**
     * Inflate the view and initialize stuff.
     *
     * @param inflater           for view inflation
     * @param container          for the view
     * @param savedInstanceState bundle data
     * @return the fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_service_provider, container, false);
        toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        illustrationImage = (ImageView) view.findViewById(ViewIds.illustration_image);
        titleView = (TextView) view.findViewById(ViewIds.service_provider_title);
        providerList = (RecyclerView) view.findViewById(ViewIds.service_provider_list);
        recentsLayout = (RecentsViewLayout) view.findViewById(ViewIds.recents_layout);
        // Made non-cancelable so the user cannot dismiss the loader while operators are being
        // fetched.
        progressDialog = new ProgressDialog(getContext(), StyleRes.TransparentProgressDialog);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.om_loader_progress_background));
        progressDialog.setCancelable(false);
        olaClient = OlaClient.getInstance(getContext());

        if (getArguments() != null) {
            // The "type" key is written by newInstance; a null value is treated as DTH.
            rechargeType = (RechargeTypeEnum) getArguments().getSerializable("type");
            if (rechargeType == null) {
                rechargeType = RechargeTypeEnum.TYPE_DTH;
            }
            // Each branch sets the recents type and heading, requests 10 recent entries of that
            // type and chooses the action bar title. emptyCallback ignores the result of that
            // request here.
            switch (rechargeType) {
                case TYPE_ELECTRICITY:
                    recentsLayout.setType(RecentsEnum.TYPE_ELECTRICITY);
                    recentsLayout.setTitle(getString(StringIds.recent_electricity_bill_payments));
                    olaClient.getElectricityRecents(10, emptyCallback, new VolleyTag(ServiceProviderActivity.TAG, TAG, null));
                    titleResId = StringIds.text_electricity;
                    break;
                case TYPE_GAS:
                    recentsLayout.setType(RecentsEnum.TYPE_GAS);
                    recentsLayout.setTitle(getString(StringIds.recent_gas_bill_payments));
                    olaClient.getGasRecents(10, emptyCallback, new VolleyTag(ServiceProviderActivity.TAG, TAG, null));
                    titleResId = StringIds.text_gas;
                    break;

                case TYPE_METRO:
                    recentsLayout.setType(RecentsEnum.TYPE_METRO);
                    recentsLayout.setTitle(getString(StringIds.recent_metro_recharges));
                    olaClient.getMetroRecents(10, emptyCallback, new VolleyTag(ServiceProviderActivity.TAG, TAG, null));
                    titleResId = StringIds.recharge_metro_card;
                    break;

                // Handles TYPE_DTH and every type not listed above.
                default:
                    recentsLayout.setType(RecentsEnum.TYPE_DTH);
                    recentsLayout.setTitle(getString(StringIds.recent_dth_recharges));
                    olaClient.getDthRecents(10, emptyCallback, new VolleyTag(ServiceProviderActivity.TAG, TAG, null));
                    titleResId = StringIds.text_dth;
                    break;
            }

            recentsLayout.setBackgroundColor(ContextCompat.getColor(getContext(), ColorRes.grey_background));
            // Decides visibility from whatever the recents layout holds right now; onResume and
            // RecentsUpdateEvent decide again later.
            showRecentsOrIllustration();
        }

        providerList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The cache comes first. An empty but non-null list is bound as it is, and no fetch is
        // made for it.
        loadCachedOperators();
        if (operators != null) {
            showAdapter();
        } else {
            fetchOperators();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this fragment's TAG, so their callbacks do not run
        // against a view that has been torn down.
        olaClient.cancelRequests(new VolleyTag(null, TAG, null));
        // Both dialogs are dismissed here so that neither outlives the view that owns it.
        MessageUtils.dismissDialogs(new ArrayList<Dialog>(Arrays.asList(progressDialog, alertDialog)));
        super.onDestroyView();
    }

    /**
     * Get called when the recents event is posted; refreshes recents
     *
     * @param event that is posted
     */
    @SuppressWarnings({"unused"})
    public void onEventMainThread(RecentsUpdateEvent event) {
        // Removes the sticky copy of the event so the same update is not delivered and handled
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        // Guarded because recentsLayout is assigned only in onCreateView.
        if (recentsLayout != null) {
            recentsLayout.refresh();
        }
        showRecentsOrIllustration();
    }

    /**
     * Get called when activity is visible to the user.
     * Register event bus.
     */
    @Override
    public void onStart() {
        super.onStart();
        // This pairs with the unregister call in onStop; onEventMainThread receives events only
        // between the two.
        EventBus.getDefault().register(this);
    }

    /**
     * Called when the Activity is no longer visible at all. Unregister
     * the event bus
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Show based on flow set adapter
     */
    protected void showAdapter() {
        // Does nothing until onCreateView has bound the list. The title and the adapter both
        // follow rechargeType.
        if (providerList != null) {
            switch (rechargeType) {
                case TYPE_ELECTRICITY:
                    titleView.setText(getString(StringIds.electricity_provider));
                    if (billAdapter == null) {
                        // The fragment is passed as the selection listener, so a row tap reaches
                        // onProviderSelected.
                        billAdapter = new BillerAdapter(getContext(), operators, new WeakReference<>(this));
                    }
                    providerList.setAdapter(billAdapter);
                    break;
                case TYPE_GAS:
                    titleView.setText(getString(StringIds.gas_provider));
                    if (billAdapter == null) {
                        billAdapter = new BillerAdapter(getContext(), operators, new WeakReference<>(this));
                    }
                    providerList.setAdapter(billAdapter);
                    break;
                case TYPE_METRO:
                    // Uses the resource-id overload of setText, which shows the same string as the
                    // getString calls in the other branches.
                    titleView.setText(StringIds.metro_service_provider);
                    if (operatorAdapter == null) {
                        operatorAdapter = new OperatorAdapter(getContext(), operators, new WeakReference<>(operatorClickListener));
                    }
                    providerList.setAdapter(operatorAdapter);
                    break;
                default:
                    titleView.setText(getString(StringIds.dth_operator));
                    if (operatorAdapter == null) {
                        operatorAdapter = new OperatorAdapter(getContext(), operators, new WeakReference<>(operatorClickListener));
                    }
                    providerList.setAdapter(operatorAdapter);
                    break;
            }
        }
    }

    /**
     * Show recents view if it has recents else image
     */
    private void showRecentsOrIllustration() {
        // With no recents it shows the type's illustration; otherwise it shows the recents panel.
        if (!recentsLayout.hasRecents()) {
            showIllustration(rechargeType.mIllustrationIconId);
        } else {
            showRecents();
        }
    }

    /**
     * Hide recents view and show image
     */
    private void showIllustration(int illustrationResId) {
        // An id of 0 means the type has no illustration; the views are then left as they are, and
        // the recents panel is not hidden.
        if (illustrationResId != 0) {
            illustrationImage.setVisibility(View.VISIBLE);
            illustrationImage.setImageResource(illustrationResId);
            recentsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Show recents and hide illustration
     */
    private void showRecents() {
        illustrationImage.setVisibility(View.GONE);
        recentsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Call to set title of action bar
     */
    protected void setActionBarTitle() {
        // The cast assumes an AppCompatActivity; its only caller, onActivityCreated, checks this
        // before calling.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * Get called when activity is created
     *
     * @param savedInstanceState bundle data
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout's toolbar becomes the action bar before the title is set on it.
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            setActionBarTitle();
        }
    }

    /**
     * Get called when the fragment is visible to user
     * it will refresh recents.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the recents every time the fragment resumes, for example after returning from
        // UtilityActivity.
        recentsLayout.refresh();
    }

    /**
     * Create an instance of the fragment.
     *
     * @param rechargeTypeEnum flow type
     * @return the object
     */
    public static ServiceProviderFragment newInstance(RechargeTypeEnum rechargeTypeEnum) {
        // Stores the type under "type", the key that onCreateView reads.
        Bundle args = new Bundle();
        args.putSerializable("type", rechargeTypeEnum);
        ServiceProviderFragment fragment = new ServiceProviderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by BillerAdapter. Only an Operator whose typeOfPlan is "electricity" or "gas" (in any
     * letter case) logs an analytics event and opens UtilityActivity with request code 1; null,
     * any other object and any other plan are ignored.
     */
    @Override
    public void onProviderSelected(Object item) {
        if (item == null) {
            return;
        }
        if (item instanceof Operator) {
            Operator operator = (Operator) item;
            if (!TextUtils.isEmpty(operator.typeOfPlan)) {
                if (operator.typeOfPlan.equalsIgnoreCase("electricity")) {
                    OMSessionInfo.getInstance().tagEvent("electricity operator select event");
                    Intent intent = new Intent(getContext(), UtilityActivity.class);
                    intent.putExtra("type", RechargeTypeEnum.TYPE_ELECTRICITY);
                    intent.putExtra("providerName", operator.operator);
                    startActivityForResult(intent, 1);
                } else if (operator.typeOfPlan.equalsIgnoreCase("gas")) {
                    OMSessionInfo.getInstance().tagEvent("gas operator select event");
                    Intent intent = new Intent(getContext(), UtilityActivity.class);
                    intent.putExtra("type", RechargeTypeEnum.TYPE_GAS);
                    intent.putExtra("providerName", operator.operator);
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    /**
     * Used for the recents requests in onCreateView, whose results this fragment does not use.
     */
    private OlaMoneyCallback emptyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            // Not required
        }

        @Override
        public void onFailure(OlaResponse response) {
            // Not required
        }
    };
}

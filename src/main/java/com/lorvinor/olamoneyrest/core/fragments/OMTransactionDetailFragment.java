/*
 * Shows the detail screen for one wallet transaction, which onCreate parses from a JSON string in
 * the arguments. onCreateView builds the progress dialog and the complaint button, then
 * populateDetails fills the rows and wires the refresh, help and web links. Every click, including
 * the help sheet's report button, goes through one listener into handleClick, which dispatches by
 * view id. Refresh calls OlaClient with this fragment as the OlaMoneyCallback. onSuccess or
 * onFailure then dismisses the dialog and either opens a web view or posts a LabelValueEvent
 * through notifyTransactionAction.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.TransactionComplaintActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.LabelValueEvent;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.KeyValuePair;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SupportDirectionResponse;
import com.lorvinor.olamoneyrest.utils.BBPSUtils;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

public class OMTransactionDetailFragment extends Fragment implements OlaMoneyCallback {

    /**
     * Set from the txn argument in onCreate and read by populateDetails, handleClick and
     * notifyTransactionAction.
     */
    private OMTransaction transaction;
    private View bottomSheetView;
    private BottomSheetDialog bottomSheetDialog;
    private ProgressDialog progressDialog;
    private TextView refreshLink;
    private TextView helpLink;
    private TextView webLink;
    private ProgressButton complaintButton;
    private AppCompatImageView bbpsBadge;

    /**
     * Display texts for the status row; the raw status is mapped onto one of these three.
     */
    private final String STATUS_SUCCESS = "Success";
    private final String STATUS_PENDING = "Pending";
    private final String STATUS_FAILED = "Failed";

    public OMTransactionDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Called once from onCreateView, after bbpsBadge has been found, which the BBPS check below
     * relies on.
     */
    private void populateDetails(View view, OMTransaction transaction) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        KeyValuePair[] inAppBreakDown = transaction.paymentBreakUp;
        if (inAppBreakDown != null && inAppBreakDown.length != 0) {
            LinearLayout inAppBreakDownLayout = (LinearLayout) view.findViewById(ViewIds.paymentBreakUpLayout);
            inAppBreakDownLayout.setVisibility(View.VISIBLE);
            View item;
            // break-up rows go to the top of the layout, in order
            int index = 0;
            for (KeyValuePair keyValuePair : inAppBreakDown) {
                // Each row shows the pair's key and its value passed through formatDecimalString
                // and the amountFormat string.
                item = inflater.inflate(LayoutIds.paymentBreakUpItem, inAppBreakDownLayout, false);
                ((TextView) item.findViewById(ViewIds.breakUpLabel)).setText(keyValuePair.key);
                ((TextView) item.findViewById(ViewIds.breakUpValue)).setText(getString(StringIds.amountFormat, Utils.formatDecimalString(keyValuePair.value)));
                inAppBreakDownLayout.addView(item, index++);
            }
        }

        ImageView imgIcon = (ImageView) view.findViewById(ViewIds.transactionIcon);
        if (getContext() != null) {
            // The icon URL joins the image path, the density folder and index.png with
            // File.separator, so path P and folder D give P/D/index.png; the local icon for the
            // transaction type is shown while it loads.
            Glide.with(getContext()).load(transaction.mImagePath + File.separator + Utils.getDensityFolder(getContext()) + File.separator + "index.png")
                    .apply(RequestOptions.placeholderOf(ContextCompat.getDrawable(getContext(), Utils.getTransactionIconRes(transaction)))).into(imgIcon);
            // BBPS transactions make the badge visible, and only when a context is present.
            if (this.transaction.isBbpsTransaction)
                bbpsBadge.setVisibility(View.VISIBLE);

        }

        ((TextView) view.findViewById(ViewIds.transactionDate)).setText(Utils.formatTransactionDate(getContext(), transaction.createdAt));
        refreshLink = view.findViewById(ViewIds.refreshLink);
        refreshLink.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIdTable.resIdLowerN, 0);
        helpLink = view.findViewById(ViewIds.helpLink);
        webLink = view.findViewById(ViewIds.webLink);
        // A configured transaction web URL swaps the help and refresh links for the web link; the
        // refresh link may be hidden again below when there is no transaction id.
        if (OMSessionInfo.getInstance().getTransactionWebUrl() != null && !OMSessionInfo.getInstance().getTransactionWebUrl().isEmpty()) {
            helpLink.setVisibility(View.GONE);
            refreshLink.setVisibility(View.GONE);
            webLink.setVisibility(View.VISIBLE);
        } else {
            helpLink.setVisibility(View.VISIBLE);
            refreshLink.setVisibility(View.VISIBLE);
            webLink.setVisibility(View.GONE);
        }
        helpLink.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIdTable.resIdLowerN, 0);
        // status row is left untouched when no status is known
        if (transaction.transactionDetails != null && transaction.transactionDetails.status != null) {
            // An empty status hides both status views. Any other value is matched
            // case-insensitively: "completed" shows Success, "failed" shows Failed, and anything
            // else, for example "processing", shows Pending.
            if (transaction.transactionDetails != null && transaction.transactionDetails.status != null && TextUtils.isEmpty(transaction.transactionDetails.status)) {
                view.findViewById(ViewIds.statusLabel).setVisibility(View.GONE);
                view.findViewById(ViewIds.statusValue).setVisibility(View.GONE);
            } else {
                view.findViewById(ViewIds.statusLabel).setVisibility(View.VISIBLE);
                TextView tv_status = (TextView) view.findViewById(ViewIds.statusValue);
                tv_status.setVisibility(View.VISIBLE);
                if (transaction.transactionDetails != null) {
                    if (transaction.transactionDetails.status == null) {

                        tv_status.setText(STATUS_PENDING);
                    } else if (transaction.transactionDetails.status.equalsIgnoreCase("completed"))
                        tv_status.setText(STATUS_SUCCESS);
                    else if (transaction.transactionDetails.status.equalsIgnoreCase("failed"))
                        tv_status.setText(STATUS_FAILED);
                    else
                        tv_status.setText(STATUS_PENDING);
                } else {
                    tv_status.setText(STATUS_PENDING);
                }

            }
        }
        // Without a transaction id, the id and extra-detail rows are hidden, and so is the refresh
        // link, since refresh fetches by that id.
        if (TextUtils.isEmpty(transaction.transactionId)) {
            view.findViewById(ViewIds.transactionIdLabel).setVisibility(View.GONE);
            view.findViewById(ViewIds.transactionIdValue).setVisibility(View.GONE);
            view.findViewById(ViewIds.extraDetailLabel).setVisibility(View.GONE);
            view.findViewById(ViewIds.extraDetailValue).setVisibility(View.GONE);
            refreshLink.setVisibility(View.GONE);
        } else {
            TextView tv_transId = (TextView) view.findViewById(ViewIds.transactionIdValue);
            // For p2p transactions the id row is hidden, but its text is still set.
            if ("p2p".equalsIgnoreCase(transaction.childTransaction)) {
                view.findViewById(ViewIds.transactionIdLabel).setVisibility(View.GONE);
                tv_transId.setVisibility(View.GONE);
            }
            tv_transId.setText(transaction.transactionId);
        }
        // The extra-detail rows and the divider end up hidden whichever branch ran above.
        view.findViewById(ViewIds.extraDetailLabel).setVisibility(View.GONE);
        view.findViewById(ViewIds.extraDetailValue).setVisibility(View.GONE);
        view.findViewById(ViewIds.extraDetailDivider).setVisibility(View.GONE);
        TextView tv_transDesc = (TextView) view.findViewById(ViewIds.transactionDescription);
        tv_transDesc.setText(transaction.transactionDescription);
        // Credit transactions get a distinct description colour; other types keep the layout's
        // colour.
        if ("credit".equalsIgnoreCase(transaction.transactionType)) {
            tv_transDesc.setTextColor(Color.parseColor("#00762b"));
        }

        KeyValuePair[] splitTransactionDetails = transaction.split;
        // More than one split entry shows the split container, with one inflated row per entry and
        // a total amount pushed down by splitTopMargin. Exactly one entry shows only the total
        // plus that entry's key as a description. A null or empty split shows neither.
        if (splitTransactionDetails != null && splitTransactionDetails.length > 1) {
            ViewGroup splitTransactionGroup = view.findViewById(ViewIds.splitContainer);
            splitTransactionGroup.setVisibility(View.VISIBLE);
            TextView totalAmount = view.findViewById(ViewIds.totalAmount);
            ((ViewGroup.MarginLayoutParams) totalAmount.getLayoutParams()).topMargin = (int) getResources().getDimension(DimenRes.splitTopMargin);
            totalAmount.setText(Utils.getTransactionAmount(getContext(), transaction));
            totalAmount.setVisibility(View.VISIBLE);
            View splitItemView;
            TextView label;
            TextView value;
            for (KeyValuePair keyValuePair : splitTransactionDetails) {
                splitItemView = inflater.inflate(LayoutIds.splitItem, splitTransactionGroup, false);
                label = splitItemView.findViewById(ViewIds.splitLabel);
                value = splitItemView.findViewById(ViewIds.splitValue);
                value.setText(getString(StringIds.amountFormat, Utils.formatDecimalString(keyValuePair.value)));
                label.setText(keyValuePair.key);
                splitTransactionGroup.addView(splitItemView);
            }
        } else if (splitTransactionDetails != null && splitTransactionDetails.length == 1) {
            TextView totalAmount = view.findViewById(ViewIds.totalAmount);
            totalAmount.setText(Utils.getTransactionAmount(getContext(), transaction));
            totalAmount.setVisibility(View.VISIBLE);
            TextView description = view.findViewById(ViewIds.splitDescription);
            description.setVisibility(View.VISIBLE);
            description.setText(transaction.split[0].key);
        }
        refreshLink.setOnClickListener(clickListener);
        helpLink.setOnClickListener(clickListener);
        webLink.setOnClickListener(clickListener);
    }

    /**
     * Posts a LabelValueEvent on the default EventBus, with the transaction id as label and the
     * given action as value. For p2p transactions the id gets "-" and the creation time appended,
     * so id T1 created at 1000 gives "T1-1000". The help sheet's report button sends
     * "unauthorized", and refresh responses send null.
     */
    private void notifyTransactionAction(String action) {
        String transactionId = transaction.transactionId;
        if ("p2p".equalsIgnoreCase(transaction.childTransaction)) {
            transactionId = transactionId + "-" + transaction.createdAt;
        }
        EventBus.getDefault().post(new LabelValueEvent(transactionId, action));
    }

    /**
     * One dispatcher, chosen by view id, for every clickable view of this screen and of the help
     * sheet; ids not listed here are ignored.
     */
    private void handleClick(View view) {
        int vid = view.getId();
        if (vid == ViewIds.backButton) {
            if (getActivity() != null)
                getActivity().onBackPressed();
        } else if (vid == ViewIds.refreshLink) {
            // The dialog is shown only if it exists and is not already up; onSuccess or onFailure
            // dismisses it when the response's which is 716.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            OlaClient.getInstance(getContext()).fetchByStringSimple(this, transaction.transactionId);
        } else if (vid == ViewIds.webLink) {
            // The map handed to the web view holds the transaction's string form, its id, type and
            // merchant id; it is also logged together with the web URL.
            HashMap<String, String> map = new HashMap<>();
            map.put("TransactionData", transaction.toString());
            map.put("transactionId", transaction.transactionId);
            map.put("transactionType", transaction.transactionType.toString());

            map.put("merchantId", (String) ObjectUtils.firstNonNull(transaction.transactionDetails.merchantId, ""));
            Log.e("Transaction_detail", map.toString() + OMSessionInfo.getInstance().getTransactionWebUrl());
            // The web view opens only when a transaction web URL is configured; that URL is
            // appended to a fixed base, and 306 is passed as the request code for the result.
            if (OMSessionInfo.getInstance().getTransactionWebUrl() != null && !OMSessionInfo.getInstance().getTransactionWebUrl().isEmpty()) {
                Utils.openWebViewForResult(requireActivity(), this, "https://transactions.wallet.example" + OMSessionInfo.getInstance().getTransactionWebUrl(), map, 306);

            }
        } else if (vid == ViewIds.helpLink) {
            // The help sheet view is built once and reused. The first tap only creates the dialog
            // through createModalDialog, and later taps call show() on the cached dialog. The
            // report button is wired to clickListener, so its tap comes back here as
            // sheetReportButton.
            if (bottomSheetView == null) {
                bottomSheetView = CommonUtils.createBottomSheetView(getContext(), new BottomSheetViewBuilder().setHeader(getString(StringIds.helpSheetHeader)).
                        setMessage(getString(StringIds.helpSheetMessage)).setButton(getString(StringIds.helpSheetButton), false).addButton(getString(StringIds.helpSheetReportButton), true));
            }
            if (bottomSheetView != null) {
                if (bottomSheetDialog == null)
                    bottomSheetDialog = CommonUtils.createModalDialog(getContext(), bottomSheetView, bottomSheetView.findViewById(ViewIds.sheetDismissButton), null, bottomSheetView.findViewById(ViewIds.sheetReportButton), clickListener, null);
                else
                    bottomSheetDialog.show();
            }
        } else if (vid == ViewIds.sheetReportButton) {
            notifyTransactionAction("unauthorized");
        } else if (vid == ViewIds.complaintButton) {
            complaintButton.startLoading();
            // A complaint is allowed only once the configured window after creation has passed:
            // for a transaction created at T with a window W, taps from T + W onwards open the
            // complaint screen, and earlier taps show the too-early sheet.
            if (transaction.createdAt + OMSessionInfo.getInstance().getMillisForComplaintRegistration() <= System.currentTimeMillis()) {
                // The complaint screen receives the payment reference, unique bill id, transaction
                // id and operator id as extras.
                Intent intent = new Intent(requireActivity(), TransactionComplaintActivity.class);
                intent.putExtra("paymentRefNo", transaction.paymentRefNo);
                intent.putExtra("uniqueBillId", transaction.transactionDetails.uniqueBillId);
                intent.putExtra("transaction_id", transaction.transactionId);
                intent.putExtra("operator_id", transaction.transactionDetails.operatorId);
                startActivity(intent);
            } else {
                // The window is shown in hours by dividing its milliseconds by 3600000, so
                // 86400000 ms shows as 24.
                BBPSUtils.Companion.showErrorBottomSheet(getContext(),
                        getResources().getString(StringIds.complaintTooEarlyTitle),
                        String.format(getResources().getString(StringIds.complaintTooEarlyMessage),
                                OMSessionInfo.getInstance().getMillisForComplaintRegistration() / 3600000));
            }
            // Loading stops before the handler returns in either branch, so the button stays in
            // its loading state only while this click is handled.
            complaintButton.stopLoading();
        }
    }


    /**
     * The extras must hold the transaction as JSON under "txn", which onCreate parses.
     */
    public static OMTransactionDetailFragment newInstance(Bundle extras) {
        OMTransactionDetailFragment fragment = new OMTransactionDetailFragment();
        fragment.setArguments(extras);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE on the host window blocks screenshots and display on non-secure screens.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Gson maps the JSON string stored under "txn" onto an OMTransaction.
        if (this.getArguments() != null)
            transaction = new Gson().fromJson(getArguments().getString("txn"), OMTransaction.class);
        Bundle bundle = new Bundle();
        bundle.putString("transactionId", transaction.transactionId);
        bundle.putString("txndetail", transaction.transactionDetails.toString());
        P2PTransferFragment fragment = new P2PTransferFragment();
        fragment.setArguments(bundle);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.transactionDetailLayout, container, false);

        // The user cannot cancel the dialog, so it stays up until a refresh response dismisses it.
        progressDialog = new ProgressDialog(getContext(),
                StyleRes.progressDialogTheme);
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(requireContext(), ResourceIdTable.resIdLowerP1));
        progressDialog.setCancelable(false);
        complaintButton = view.findViewById(ViewIds.complaintButton);
        complaintButton.setOnClickListener(clickListener);
        bbpsBadge = view.findViewById(ViewIds.bbpsBadge);

        // The complaint button stays visible only for BBPS transactions whose status is
        // "completed", compared case-insensitively; all other transactions hide it.
        if (null != transaction && (!transaction.isBbpsTransaction ||
                !"completed".equalsIgnoreCase(transaction.transactionDetails.status))) {
            complaintButton.setVisibility(View.GONE);
        }
        populateDetails(view, transaction);
        view.findViewById(ViewIds.backButton).setOnClickListener(clickListener);
        return view;
    }


    @Override
    public void onFailure(OlaResponse response) {
        // Only responses whose which is 716 are handled, and only while the fragment is attached.
        // A failure dismisses the dialog and posts the event with a null action.
        if (isAdded() && response.which == 716) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            notifyTransactionAction(null);
        }

    }

    /**
     * A single listener shared by every clickable view, including the help sheet's buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            handleClick(view);
        }
    };

    @Override
    public void onSuccess(OlaResponse response) {
        // A success also needs a SupportDirectionResponse body. An internal_web action with a
        // non-empty target opens an in-app web view; anything else posts the event with a null
        // action.
        if (isAdded() && response.which == 716 && response.data instanceof SupportDirectionResponse) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            SupportDirectionResponse data = (SupportDirectionResponse) response.data;
            if ("internal_web".equalsIgnoreCase(data.actionType) && !TextUtils.isEmpty(data.action))
                Utils.openWebView(getContext(), null, null, data.action, data.attr, -1);
            else
                notifyTransactionAction(null);
        }
    }

}

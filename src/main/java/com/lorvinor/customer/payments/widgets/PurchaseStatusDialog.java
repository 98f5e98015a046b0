/*
 * Shows a non-cancelable dialog with the outcome of a payment. The caller obtains it from
 * `createDialog`, which stores the data manager in a static field, and supplies arguments with
 * "is_success" and a wrapped TransactionItem under "PARCEL". `onCreateView` reads these arguments
 * and binds the views, then `onViewCreated` fills in the content. Title and subtitle prefer server
 * text and fall back to success or failure strings. The icon, support link and button label switch
 * on the outcome, and any label/value rows are listed. The button notifies an optional listener
 * before dismissing, and the support link opens a self-serve page built with device and user data.
 */
package com.lorvinor.customer.payments.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.payments.models.BasePurchaseStatusResponse;
import com.lorvinor.customer.ui.utils.SelfServeHelper;

import java.util.HashMap;

import org.parceler.Parcels;

import yoda.utils.ObjectsUtils;

public class PurchaseStatusDialog extends DialogFragment {
    private boolean isSuccess;
    private BasePurchaseStatusResponse.TransactionItem transactionItem;
    /**
     * Static, so it is shared by every instance and overwritten by each createDialog call.
     * openSelfServeSupport depends on createDialog having run at least once.
     */
    private static DataManager dataManager;
    private GotItListener listener;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView headerImage;
    private TextView contactSupportView;
    private Button gotItButton;

    /**
     * Expects transactionItem to be non-null, since its title is read directly. An empty or null
     * title falls back to the string for the current outcome.
     */
    private String getTitleText() {
        return ObjectsUtils.isNotEmpty(transactionItem.title) ? transactionItem.title : getString(isSuccess ? R.string.payment_successful : R.string.payment_failed);
    }

    private String getSubtitleText() {
        return ObjectsUtils.isNotEmpty(transactionItem.sub_title) ? transactionItem.sub_title : getString(isSuccess ? R.string.payment_successful_subtext : R.string.payment_failed_dialog_text);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.purchase_title);
        subtitleView = view.findViewById(R.id.purchase_subtitle);
        headerImage = view.findViewById(R.id.dialog_header_img);
        contactSupportView = view.findViewById(R.id.contact_support);
        contactSupportView.setOnClickListener(this::openSupport);
        gotItButton = view.findViewById(R.id.button_got_it);
        gotItButton.setOnClickListener(this::onGotItClicked);
        // Back presses and outside touches will not close the dialog, so the button is the way to
        // dismiss it.
        setCancelable(false);
    }

    private void openSupport(View view) {
        openSelfServeSupport();
    }

    /**
     * The listener, when set through setGotItListener, is called before dismiss.
     */
    private void onGotItClicked(View view) {
        if (listener != null) {
            listener.onGotIt();
        }
        dismiss();
    }

    /**
     * Theme 0 with STYLE_NO_TITLE keeps the default dialog theme without a title bar. The caller
     * still has to set the "is_success" and "PARCEL" arguments before showing, because
     * onCreateView reads them.
     */
    public static PurchaseStatusDialog createDialog(Context context) {
        PurchaseStatusDialog dialog = new PurchaseStatusDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dataManager = ((OlaApp) context.getApplicationContext()).getDataManager2();
        return dialog;
    }

    private void openSelfServeSupport() {
        // The map starts empty and the helper fills it with device and user entries from the
        // shared data manager. It is then passed with the page key "payment_options_support".
        HashMap<String, String> data = new HashMap<>();
        SelfServeHelper selfServeHelper = new SelfServeHelper();
        selfServeHelper.addDeviceInfo(dataManager, data);
        selfServeHelper.addUserInfo(dataManager, data);
        selfServeHelper.openPage(getActivity(), "payment_options_support", data);
    }

    public void setGotItListener(GotItListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null here; a missing "is_success" reads as false, so the
        // failure layout is shown. The PARCEL value is expected to have been wrapped with
        // Parcels.wrap, which Parcels.unwrap reverses.
        View view = inflater.inflate(R.layout.dialog_purchase_status, null, false);
        Bundle bundle = getArguments();
        isSuccess = getArguments().getBoolean("is_success");
        transactionItem = (BasePurchaseStatusResponse.TransactionItem) Parcels.unwrap(bundle.getParcelable("PARCEL"));
        // Binds the view fields here so that onViewCreated, which runs after this returns, can
        // fill them.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(getTitleText());
        subtitleView.setText(getSubtitleText());
        // On success the support link is hidden and the button reads "done". On failure the
        // support link is shown and the button reads "got it".
        if (isSuccess) {
            headerImage.setImageResource(R.drawable.success_drawable);
            contactSupportView.setVisibility(View.GONE);
            gotItButton.setText(R.string.text_done_caps);
        } else {
            headerImage.setImageResource(R.drawable.white_marker_cab_target_expired);
            contactSupportView.setVisibility(View.VISIBLE);
            gotItButton.setText(R.string.got_it);
        }
        LinearLayout rulesParent = view.findViewById(R.id.rules_parent);
        LayoutInflater lInflater = LayoutInflater.from(getContext());
        // Rows are rebuilt only when items exist. Clearing first drops whatever the layout
        // inflated into rules_parent, so an empty list leaves that inflated content untouched.
        if (transactionItem != null && transactionItem.items != null && transactionItem.items.size() != 0) {
            rulesParent.removeAllViews();
            for (BasePurchaseStatusResponse.TransactionItem.DisplayItem item : transactionItem.items) {
                // The parent is passed only so the row gets correct layout params. attachToRoot is
                // false because the row is added explicitly below.
                RelativeLayout itemView = (RelativeLayout) lInflater.inflate(R.layout.payment_transaction_items, rulesParent, false);
                TextView titleView = itemView.findViewById(R.id.title);
                TextView valueView = itemView.findViewById(R.id.value);
                titleView.setText(item.label);
                valueView.setText(item.value);
                rulesParent.addView(itemView);
            }
        }

    }

    /**
     * Called when the user taps the button, before the dialog is dismissed.
     */
    public interface GotItListener {
        void onGotIt();
    }
}

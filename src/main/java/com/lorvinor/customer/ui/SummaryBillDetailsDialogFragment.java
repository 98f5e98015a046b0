/*
 * Bottom sheet that shows a bill: a header, a list of breakup rows and an optional payment
 * section. Callers build it with newInstance and pass data through setBillDetails before it is
 * shown. onViewCreated binds the views and then fills them, or closes the sheet when no details
 * were set. The payment section is hidden unless payment details, their header and their breakup
 * are all valid; the single payment breakup is wrapped in a one-item list for the adapter.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.BillDetails;
import com.lorvinor.customer.model.BreakupDetails;
import com.lorvinor.customer.model.PaymentDetails;

import java.util.ArrayList;

import yoda.utils.StringUtils;

public class SummaryBillDetailsDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Held only in this field and not saved to instance state.
     */
    private BillDetails billDetails;

    private AppCompatTextView headerView;

    private AppCompatTextView paymentHeaderView;

    private AppCompatTextView doneButton;

    private RecyclerView billDetailsList;

    private RecyclerView paymentDetailsList;

    /**
     * Needs bindViews to have run first, since it writes into the bound views.
     */
    private void bindBillDetails() {
        headerView.setText(billDetails.header());
        // Without a valid breakup list, the bill list gets no adapter and stays empty.
        if (StringUtils.isValid(billDetails.billDetailsBreakupList())) {
            BillBreakupAdapter paymentsAdapter = new BillBreakupAdapter(billDetails.billDetailsBreakupList());
            billDetailsList.setAdapter(paymentsAdapter);
        }

        PaymentDetails paymentDetails = billDetails.paymentDetails();
        // If any of the three checks fails, both the payment header and its list are hidden and
        // binding stops.
        if (!StringUtils.isValid(paymentDetails)
                || !StringUtils.isValidString(paymentDetails.header())
                || !StringUtils.isValid(paymentDetails.breakUpDetails())) {
            paymentHeaderView.setVisibility(View.GONE);
            paymentDetailsList.setVisibility(View.GONE);
            return;
        }

        paymentHeaderView.setText(paymentDetails.header());
        ArrayList<BreakupDetails> breakupDetails = new ArrayList<>();
        // One BreakupDetails is wrapped in a list so the same adapter type serves both lists.
        breakupDetails.add(paymentDetails.breakUpDetails());
        BillBreakupAdapter breakupAdapter = new BillBreakupAdapter(breakupDetails);
        paymentDetailsList.setAdapter(breakupAdapter);
    }

    /**
     * Applies the bottom sheet style before the dialog is created.
     */
    public static SummaryBillDetailsDialogFragment newInstance() {
        SummaryBillDetailsDialogFragment fragment = new SummaryBillDetailsDialogFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.bottomSheetDialogStyle);
        return fragment;
    }

    /**
     * Both lists use vertical linear layouts, and the done button is routed to onClick.
     */
    private void bindViews(View rootView) {
        headerView = rootView.findViewById(R.id.headerText);
        paymentHeaderView = rootView.findViewById(R.id.payment_header);
        doneButton = rootView.findViewById(R.id.btn_done);
        billDetailsList = rootView.findViewById(R.id.recycler_bill_details);
        paymentDetailsList = rootView.findViewById(R.id.recycler_payment_details);
        LinearLayoutManager billDetailsListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        billDetailsList.setLayoutManager(billDetailsListLayoutManager);
        LinearLayoutManager paymentDetailsListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        paymentDetailsList.setLayoutManager(paymentDetailsListLayoutManager);
        doneButton.setOnClickListener(this);
    }

    /**
     * Must be called before the view is created, or onViewCreated dismisses the sheet.
     */
    public void setBillDetails(BillDetails billDetails) {
        this.billDetails = billDetails;
    }

    @Override
    public void onClick(View v) {
        // Only the done button is registered here, and it closes the sheet.
        if (v.getId() == R.id.btn_done) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_summary_bill_details, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Recreated by the system, the sheet gets no setBillDetails call and closes.
        if (billDetails == null) {
            dismiss();
            return;
        }
        bindBillDetails();
    }
}

/*
 * Holds direct references to the six receipt views, found once when the layout is inflated.
 * inflate creates the view, optionally attaches it, and mapBindings walks the tree into a
 * seven-slot array that the constructor casts into final fields. With no variables or observed
 * fields, the binding methods do nothing.
 */
package com.lorvinor.olamoneyrest.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;

/**
 * The views of a paid bill's receipt (bill_receipt): the summary and transaction id, and the download, done, status
 * action and close buttons. It has no variables; the receipt screen sets the texts itself.
 */
public class BillReceiptBinding extends ViewDataBinding {
    /**
     * Keys are view ids and values are slots in the mapBindings array. Slot 0 is the root, so
     * views start at 1. A new view needs a slot here, a read in the constructor and a larger count
     * in inflate.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.receiptSummaryText, 1);
        sViewsWithIds.put(ViewIds.transactionIdText, 2);
        sViewsWithIds.put(ViewIds.downloadReceipt, 3);
        sViewsWithIds.put(ViewIds.done, 4);
        sViewsWithIds.put(ViewIds.statusAction, 5);
        sViewsWithIds.put(ViewIds.close, 6);
    }

    @NonNull
    public final TextView receiptSummaryText;
    @NonNull
    public final TextView transactionIdText;
    @NonNull
    public final View downloadReceiptButton;
    @NonNull
    public final View doneButton;
    @NonNull
    public final View statusActionButton;
    @NonNull
    public final View closeButton;

    private BillReceiptBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed fields; onFieldChange ignores every change.
        super(bindingComponent, root, 0);
        receiptSummaryText = (TextView) bindings[1];
        transactionIdText = (TextView) bindings[2];
        downloadReceiptButton = (View) bindings[3];
        doneButton = (View) bindings[4];
        statusActionButton = (View) bindings[5];
        closeButton = (View) bindings[6];
        setRootTag(root);
    }

    @NonNull
    public static BillReceiptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                             boolean attachToRoot) {
        // Inflated unattached so the view exists before it is added by hand; a non-null root still
        // supplies its layout params.
        View view = inflater.inflate(LayoutIds.bill_receipt, root, false);
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        return new BillReceiptBinding(component, view, mapBindings(component, view, 7, null, sViewsWithIds));
    }

    @Override
    public void invalidateAll() {
        // The requested pass runs the empty executeBindings, so no view changes.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}

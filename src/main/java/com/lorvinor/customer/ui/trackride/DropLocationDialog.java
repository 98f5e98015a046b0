/*
 * Shows a bottom sheet that cannot be cancelled, with a header, a description, a positive button
 * and an optional negative button, sub header and sub description. The constructor inflates the
 * layout, wraps it in the dialog and looks up each view once. bind copies a UiModel into those
 * views and shows or hides the optional parts, while show and dismiss only forward to the dialog.
 * Rebinding updates the same views.
 */
package com.lorvinor.customer.ui.trackride;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.R;

import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class DropLocationDialog {

    private final View contentView;
    private AppCompatTextView headerText;
    private AppCompatTextView subHeaderText;
    private AppCompatTextView descriptionText;
    private AppCompatTextView subDescriptionText;
    private AppCompatButton positiveButton;
    private AppCompatButton negativeButton;

    private BottomSheetDialog dialog;

    public DropLocationDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(getLayoutId(), null, false);
        dialog = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        dialog.setContentView(contentView);
        // Back presses and touches outside the sheet do not close it; only dismiss does.
        dialog.setCancelable(false);
        initViews();
    }

    public static int getLayoutId() {
        return R.layout.dialog_drop_updated;
    }

    private void initViews() {
        headerText = contentView.findViewById(R.id.tv_header);
        descriptionText = contentView.findViewById(R.id.tv_description);
        subHeaderText = contentView.findViewById(R.id.tv_sub_header);
        subDescriptionText = contentView.findViewById(R.id.tv_sub_description);
        positiveButton = contentView.findViewById(R.id.btn_positive);
        negativeButton = contentView.findViewById(R.id.btn_negative);
        // The optional parts start hidden, so a dialog shown without bind has only the header, the
        // description and the positive button.
        negativeButton.setVisibility(View.GONE);
        subHeaderText.setVisibility(View.GONE);
        subDescriptionText.setVisibility(View.GONE);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    /**
     * A null model leaves every view as it was. Positive text prefers the string over the resource
     * id; with neither, the button keeps its current text. The positive listener is set even when
     * it is null, which removes any earlier one.
     */
    public void bind(UiModel uiModel) {
        if (uiModel != null) {
            headerText.setText(uiModel.title);
            descriptionText.setText(uiModel.description);

            if (ObjectsUtils.isNotEmpty(uiModel.positiveText)) {
                positiveButton.setText(uiModel.positiveText);
            } else if (uiModel.positiveTextRes > 0) {
                positiveButton.setText(uiModel.positiveTextRes);
            }
            positiveButton.setOnClickListener(uiModel.positiveListener);

            // The negative button appears when either a string or a resource id above zero is
            // given, and the string wins. Otherwise the button is hidden and its listener cleared,
            // so a rebind cannot leave a stale action.
            if (Utils.isStringNotEmpty(uiModel.negativeText) || uiModel.negativeTextRes > 0) {
                negativeButton.setVisibility(View.VISIBLE);
                if (Utils.isStringNotEmpty(uiModel.negativeText)) {
                    negativeButton.setText(uiModel.negativeText);
                } else {
                    negativeButton.setText(uiModel.negativeTextRes);
                }
                negativeButton.setOnClickListener(uiModel.negativeListener);
            } else {
                negativeButton.setVisibility(View.GONE);
                negativeButton.setOnClickListener(null);
            }

            // Sub header and sub description each show only for non-empty text, so rebinding with
            // an empty value hides one that was shown before.
            if (ObjectsUtils.isNotEmpty(uiModel.subHeader)) {
                subHeaderText.setText(uiModel.subHeader);
                subHeaderText.setVisibility(View.VISIBLE);
            } else {
                subHeaderText.setVisibility(View.GONE);
            }

            if (ObjectsUtils.isNotEmpty(uiModel.subDescription)) {
                subDescriptionText.setText(uiModel.subDescription);
                subDescriptionText.setVisibility(View.VISIBLE);
            } else {
                subDescriptionText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plain holder filled by callers; a text resource id of zero or less counts as unset.
     */
    public static class UiModel {

        public String title;
        public String description;
        public String subHeader;
        public String subDescription;

        public String positiveText;
        public String negativeText;
        public int positiveTextRes;
        public int negativeTextRes;
        public DebounceClickListener positiveListener;
        public DebounceClickListener negativeListener;
    }
}

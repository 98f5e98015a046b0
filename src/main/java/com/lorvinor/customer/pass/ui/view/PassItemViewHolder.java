package com.lorvinor.customer.pass.ui.view;

import android.view.View;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.share.models.PassModel;

import yoda.utils.StringUtils;

/**
 * The views of one pass card: the card itself, its content block and the texts a pass fills in
 * (title, subtitle, rides left and validity). A text the pass leaves empty is hidden.
 */
public class PassItemViewHolder {

    public final View passCard;
    public final View passContent;
    private final TextView headerText;
    private final TextView subHeaderText;
    private final TextView ridesLeftText;
    private final TextView validityText;

    public PassItemViewHolder(View view) {
        passCard = view.findViewById(R.id.pass_card);
        passContent = view.findViewById(R.id.pass_content);
        headerText = view.findViewById(R.id.header);
        subHeaderText = view.findViewById(R.id.sub_header);
        ridesLeftText = view.findViewById(R.id.ridesLeft);
        validityText = view.findViewById(R.id.validityInfo);
    }

    public void bind(PassModel pass) {
        setText(headerText, pass.header);
        setText(subHeaderText, pass.subHeader);
        setText(ridesLeftText, pass.ridesLeftDetails);
        setText(validityText, StringUtils.isNotEmpty(pass.validTill) ? pass.validTill : pass.validity);
    }

    private static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);
    }
}

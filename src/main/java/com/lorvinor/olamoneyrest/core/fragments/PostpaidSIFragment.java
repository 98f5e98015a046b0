/*
 * Shows a card's logo, its details and a list of messages from an SISection passed in the
 * arguments, plus a link that opens an info bottom sheet. Whether the user has dues picks the
 * sheet content and what its primary button does. With dues, the button closes the sheet and
 * starts a payment in the host activity. Without dues, it locks the sheet in a loading state and
 * asks the host to refresh the account. Those calls need the host to be an OMPostpaidActivity, and
 * the host can close the last shown sheet through dismissBottomSheet.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.DrawableIds;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetSection;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.SISection;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

public class PostpaidSIFragment extends Fragment {

    public static final String TAG = "PostpaidSIFragment";

    /**
     * Read from the arguments; it selects the dues or no-dues sheet and the primary button's
     * action.
     */
    private boolean hasDues;
    private SISection section;
    /**
     * Holds the last sheet shown by showInfoSheet. Each new sheet replaces the reference, so
     * dismissBottomSheet reaches only the latest one.
     */
    private BottomSheetDialog bottomSheetDialog;

    private View.OnClickListener clickListener = v -> handleClick(v);

    /**
     * Returns null when there is no context or no content view. Buttons are looked up by id inside
     * the content, and either may be absent, in which case it simply gets no listener.
     */
    private BottomSheetDialog createBottomSheet(View sheetContent, boolean showSecondaryButton) {
        if (getContext() == null || sheetContent == null) {
            return null;
        }

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), StyleRes.bottom_sheet_dialog_theme);
        bottomSheetDialog.setContentView(sheetContent);

        ProgressButton primaryButton = bottomSheetDialog.findViewById(ViewIds.primary_button);
        TextView secondaryButton = bottomSheetDialog.findViewById(ViewIds.secondary_button);

        if (primaryButton != null) {
            primaryButton.setOnClickListener(v -> onPrimaryButtonClicked(bottomSheetDialog, primaryButton, secondaryButton, v));
        }
        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(v -> onSecondaryButtonClicked(bottomSheetDialog, showSecondaryButton, v));
        }
        return bottomSheetDialog;
    }

    private void onPrimaryButtonClicked(BottomSheetDialog bottomSheetDialog, ProgressButton primaryButton, TextView secondaryButton, View v) {
        if (getActivity() == null) {
            return;
        }

        // With dues, the sheet closes before payment starts. Without dues, it stays open with the
        // secondary button disabled, and back or an outside touch cannot cancel it until something
        // dismisses it, such as dismissBottomSheet.
        if (hasDues) {
            bottomSheetDialog.dismiss();
            ((OMPostpaidActivity) getActivity()).startPayment(true, "delete si");
        } else {
            primaryButton.startLoading();
            if (secondaryButton != null) {
                secondaryButton.setEnabled(false);
            }
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            ((OMPostpaidActivity) getActivity()).refreshAccount();
        }
    }

    private void onSecondaryButtonClicked(BottomSheetDialog bottomSheetDialog, boolean showSecondaryButton, View v) {
        bottomSheetDialog.dismiss();
        // The sheet always closes, but further action happens only for a dues sheet opened with
        // its secondary button active. That sheet either chains to the no-dues sheet or leaves the
        // screen. The no-dues sheet opens with showSecondaryButton false, so its secondary button
        // just closes it.
        if (hasDues && showSecondaryButton) {
            if (section.blockForSkipDelete && section.noDuesInfoSection != null) {
                showInfoSheet(section.noDuesInfoSection, false);
            } else if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    private void handleClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.back_button) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (viewId == ViewIds.info_link) {
            EventTagger.trackSiDeleteClicked(hasDues);
            // When the section for the current case is null, showInfoSheet returns without showing
            // anything.
            BottomSheetSection sheetSection = hasDues ? section.duesInfoSection : section.noDuesInfoSection;
            showInfoSheet(sheetSection, true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            section = bundle.getParcelable("si_section_detail");
            hasDues = bundle.getBoolean("user_has_dues", false);
        }

        // Without a section the screen cannot be drawn, so it goes back and returns the base view
        // instead of inflating the layout.
        if (section == null) {
            if (getActivity() != null) getActivity().onBackPressed();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View rootView = inflater.inflate(LayoutIds.fragment_postpaid_si, container, false);
        rootView.findViewById(ViewIds.back_button).setOnClickListener(clickListener);

        ImageView imageView = rootView.findViewById(ViewIds.card_brand_image);
        TextView cardInfo = rootView.findViewById(ViewIds.card_info_text);
        LinearLayout layout = rootView.findViewById(ViewIds.messages_container);
        TextView infoLink = rootView.findViewById(ViewIds.info_link);
        infoLink.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.ic_link_arrow, 0);

        Utils.setCardBrandLogo(section.card.cardBrand, imageView);
        // Builds the card info string from the formatted card type and the card number through a
        // format resource.
        cardInfo.setText(getString(StringIds.card_info_format, Utils.formatCardType(section.card.cardType), section.card.cardNumber));

        if (section.messages != null) {
            for (int i = 0; i < section.messages.length; i++) {
                AppCompatTextView messageView = (AppCompatTextView) inflater.inflate(LayoutIds.item_si_message, layout, false);
                messageView.setTypeface(Typeface.SANS_SERIF);
                // Every message except the last gets a bottom margin, so spacing sits only between
                // messages; with three messages, indices 0 and 1 get it.
                if (i != section.messages.length - 1) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageView.getLayoutParams();
                    layoutParams.bottomMargin = (int) getResources().getDimension(DimenRes.message_spacing);
                    messageView.setLayoutParams(layoutParams);
                }
                Utils.setMessageText(messageView, section.messages[i]);
                layout.addView(messageView);
            }
        }
        infoLink.setOnClickListener(clickListener);
        return rootView;
    }

    public static PostpaidSIFragment newInstance(SISection section, boolean hasDues) {
        PostpaidSIFragment postpaidSIFragment = new PostpaidSIFragment();
        Bundle args = new Bundle();
        args.putParcelable("si_section_detail", section);
        args.putBoolean("user_has_dues", hasDues);
        postpaidSIFragment.setArguments(args);
        return postpaidSIFragment;
    }

    private void showInfoSheet(BottomSheetSection section, boolean showSecondaryButton) {
        if (section == null)
            return;

        // The sheet image is fixed, while the header, messages and buttons come from the given
        // section.
        View bottomSheetView = CommonUtils.createBottomSheetView(getContext(), new BottomSheetViewBuilder()
                .setHeader(section.header)
                .setMessages(section.messages)
                .setButtons(section.buttons)
                .setImageResource(DrawableIds.si_sheet_image));
        if (bottomSheetView != null) {
            bottomSheetDialog = createBottomSheet(bottomSheetView, showSecondaryButton);
            if (bottomSheetDialog != null) {
                bottomSheetDialog.show();
            }
        }
    }

    public void dismissBottomSheet() {
        // Does nothing when no sheet was created or the sheet is already closed.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

}

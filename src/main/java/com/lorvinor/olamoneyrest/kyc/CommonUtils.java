/*
 * Builds bottom-sheet content views and shows them in Material BottomSheetDialogs. The view
 * builders inflate a layout and fill it from a BottomSheetViewBuilder: a header, an optional image
 * (a remote URL through Glide, else a drawable resource, else hidden), message rows, detail rows
 * and up to two buttons. They return the root view. The dialog methods take such a view plus
 * button views, wire click listeners that clear the dismiss listener before closing or starting a
 * loading state, and show the sheet fully expanded. Every method is static and no state is kept
 * between calls.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoneyrest.DimenRes;
import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ResourceIdTable;
import com.lorvinor.olamoneyrest.StringIds;
import com.lorvinor.olamoneyrest.StyleRes;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.List;

public class CommonUtils {
    /**
     * Appends one inflated messageItem row per string, in list order. A null list adds nothing.
     * When an image is shown, only the first row gets a right margin of iconSpacing; later rows
     * keep the layout's default margins.
     */
    public static void addMessages(LayoutInflater inflater, LinearLayout container, List<String> messages, boolean isImageShown) {
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                // Inflating against container with attachToRoot false gives the row
                // LinearLayout.LayoutParams without attaching it, which the cast below relies on.
                // The row is added explicitly at the end of the loop.
                TextView messageItem = (TextView) inflater.inflate(LayoutIds.messageItem, container, false);
                messageItem.setTypeface(Typeface.SANS_SERIF);
                if (i == 0 && isImageShown) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageItem.getLayoutParams();
                    params.rightMargin = (int) inflater.getContext().getResources().getDimension(DimenRes.iconSpacing);
                    messageItem.setLayoutParams(params);
                }
                Utils.setText(messageItem, messages.get(i));
                container.addView(messageItem);
            }
        }
    }


    /**
     * Replaces any null or empty header, message or button text with a string resource. It picks
     * the alternate default message when Utils.isIndiaUser is true. It then builds a one-button
     * sheet with messageSheetImage, so details are never shown here. Returns null for a null
     * context.
     */
    public static View createMessageSheet(Context context, String header, String message, String buttonText) {
        if (context == null) {return null;}

        if (TextUtils.isEmpty(header)) {header = context.getResources().getString(StringIds.defaultHeader);}
        if (TextUtils.isEmpty(message)) {
            if (Utils.isIndiaUser(context)) {
                message = context.getResources().getString(StringIds.defaultMessageAlt);
            } else {
                message = context.getResources().getString(StringIds.defaultMessage);
            }
        }
        if (TextUtils.isEmpty(buttonText)) {buttonText = context.getResources().getString(StringIds.defaultButtonText);}
        return createBottomSheetView(context, new BottomSheetViewBuilder().setHeader(header).setMessage(message)
                .setButton(buttonText, true).setImageResource(ResourceIdTable.messageSheetImage));
    }

    /**
     * Stacks one numbered stepItem per string under the title in a RelativeLayout, numbering from
     * 1, then stretches the footer view alongside the steps. Returns null for a null context. A
     * null steps array leaves only the image and title filled.
     */
    public static View createStepsSheet(Context context, String[] steps, String headerText) {
        if (context == null) {return null;}

        View root = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        root = (ViewGroup) inflater.inflate(LayoutIds.stepsSheet, null, false);
        ViewGroup container = root.findViewById(ViewIds.sheetContainer);
        ImageView stepsImage = container.findViewById(ViewIds.sheetImage);
        stepsImage.setImageResource(ResourceIdTable.stepsSheetImage);
        TextView stepsTitle = container.findViewById(ViewIds.stepsTitle);
        stepsTitle.setText(headerText);
        // Chains the BELOW rules: the first step goes under the title, and each later step goes
        // under the step added just before it.
        int previousStepId = ViewIds.stepsTitle;
        // Generated before the loop and kept, so the footer can align its top to the first step
        // after the loop has moved on.
        int firstStepId = ViewCompat.generateViewId();
        int stepId = firstStepId;
        if (steps != null) {
            int i = 1;
            for (String stepText : steps) {
                View stepContainer = inflater.inflate(LayoutIds.stepItem, container,false);
                stepContainer.setId(stepId);
                TextView stepNumber = stepContainer.findViewById(ViewIds.stepNumber);
                TextView stepContent = stepContainer.findViewById(ViewIds.stepText);
                stepNumber.setText(String.valueOf(i));
                stepContent.setText(stepText);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each step gets fresh RelativeLayout params, replacing the inflated ones, so only
                // this BELOW rule and the sheetTopMargin top margin position it.
                params.addRule(RelativeLayout.BELOW, previousStepId);
                params.setMargins(0, (int) context.getResources().getDimension(DimenRes.sheetTopMargin), 0, 0);
                stepContainer.setLayoutParams(params);
                container.addView(stepContainer);
                previousStepId = stepContainer.getId();
                // A new id is generated only after the current step is added, so each step owns a
                // distinct id for the next BELOW rule.
                stepId = ViewCompat.generateViewId();
                i++;
            }

            // The last step is measured now, before any layout pass, with the screen width as an
            // AT_MOST bound and unbounded height. This gives its height for the footer's bottom
            // margin.
            View last = container.findViewById(previousStepId);
            last.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Stretch the footer from the first step down to the last one
            RelativeLayout.LayoutParams separatorParams = null;
            separatorParams = (RelativeLayout.LayoutParams) container.findViewById(ViewIds.stepsFooter).getLayoutParams();
            separatorParams.addRule(RelativeLayout.ALIGN_TOP, firstStepId);
            separatorParams.addRule(RelativeLayout.ALIGN_BOTTOM, previousStepId);
            // With ALIGN_BOTTOM on the last step, a bottom margin of its height minus 2 puts the
            // footer's bottom 2 px below that step's top. For example, a 48 px step gives a margin
            // of 46.
            separatorParams.setMargins((int) context.getResources().getDimension(DimenRes.stepsStartMargin),
                    (int) context.getResources().getDimension(DimenRes.sheetTopMargin), 0,
                            last.getMeasuredHeight() - 2);
            container.findViewById(ViewIds.stepsFooter).setLayoutParams(separatorParams);
        }
        return root;
    }

    /**
     * Fills the bottomSheet layout from the builder in a fixed order: header, image, top margin,
     * messages, details, then buttons. Returns null for a null context. The builder must be
     * non-null.
     */
    public static View createBottomSheetView(Context context, BottomSheetViewBuilder builder) {
        if (context == null) {return null;}
        View root = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        root = (ViewGroup) inflater.inflate(LayoutIds.bottomSheet, null, false);
        TextView header = root.findViewById(ViewIds.headerText);
        Utils.setText(header, builder.getHeader());

        ImageView image = root.findViewById(ViewIds.sheetImage);
        // An image URL wins over a resource id, and Glide shows defaultSheetImage while loading.
        // With neither, the image is set GONE, and that visibility drives the margin, message and
        // detail choices below.
        if (!TextUtils.isEmpty(builder.getImageUrl())) {
            Glide.with(context)
                    .load(builder.getImageUrl())
                    .apply(RequestOptions.placeholderOf(ResourceIdTable.defaultSheetImage))
                    .into(image);
        } else if (Utils.isValidResource(builder.getImageResource())) {
            image.setImageResource(builder.getImageResource());
        } else {
            image.setVisibility(View.GONE);
        }

        LinearLayout container = root.findViewById(ViewIds.sheetContainer);
        if (image.getVisibility() == View.GONE) {
            // The cast assumes the container's parent is a ConstraintLayout. Without an image the
            // container's top margin is set to sheetTopMargin.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) container.getLayoutParams();
            params.topMargin = (int) context.getResources().getDimension(DimenRes.sheetTopMargin);
            container.setLayoutParams(params);
        }
        addMessages(inflater, container, builder.getMessages(), image.getVisibility() == View.VISIBLE);

        // Title/value detail rows are added only when no image is shown. With an image, any
        // details in the builder are left out.
        if (builder.getDetails() != null && image.getVisibility() == View.GONE) {
            for (Pair<String, String> item : builder.getDetails()) {
                View detailItem = inflater.inflate(LayoutIds.detailItem, container, false);
                TextView detailTitle = detailItem.findViewById(ViewIds.detailTitle);
                TextView detailValue = detailItem.findViewById(ViewIds.detailValue);
                detailTitle.setText(item.first);
                detailValue.setText(item.second);
                container.addView(detailItem);
            }
        }

        // A null button list leaves both button views as inflated.
        if (builder.getButtons() != null) {
            bindButtons(context, root, builder.getButtons());
        }

        return root;
    }

    /**
     * Follows createBottomSheetView on the bottomSheetWithFooter layout, with two differences: it
     * has no detail rows, and it shows an optional bottomMessage. Buttons are bound through
     * bindButtonsWithState. clickedState is unboxed there, so it must be non-null whenever the
     * builder has buttons.
     */
    public static View createBottomSheetViewWithFooter(Context context, BottomSheetViewBuilder builder, Boolean clickedState) {
        if (context == null) {return null;}
        View root = null;
        LayoutInflater inflater = LayoutInflater.from(context);
            root = (ViewGroup) inflater.inflate(LayoutIds.bottomSheetWithFooter, null, false);
            TextView header = root.findViewById(ViewIds.headerText);
            Utils.setText(header, builder.getHeader());

            ImageView image = root.findViewById(ViewIds.sheetImage);
            if (!TextUtils.isEmpty(builder.getImageUrl())) {
                Glide.with(context)
                        .load(builder.getImageUrl())
                        .apply(RequestOptions.placeholderOf(ResourceIdTable.defaultSheetImage))
                        .into(image);
            } else if (Utils.isValidResource(builder.getImageResource())) {
                image.setImageResource(builder.getImageResource());
            } else {
                image.setVisibility(View.GONE);
            }

            LinearLayout container = root.findViewById(ViewIds.sheetContainer);
            if (image.getVisibility() == View.GONE) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) container.getLayoutParams();
                params.topMargin = (int) context.getResources().getDimension(DimenRes.sheetTopMargin);
                container.setLayoutParams(params);
            }
            addMessages(inflater, container, builder.getMessages(), image.getVisibility() == View.VISIBLE);

            // Any non-null bottom message, even an empty one, makes the view VISIBLE.
            if (builder.getBottomMessage() != null) {
                AppCompatTextView bottomMessage = root.findViewById(ViewIds.bottomMessage);
                bottomMessage.setText(builder.getBottomMessage());
                bottomMessage.setVisibility(View.VISIBLE);
            }

            if (builder.getButtons() != null) {
                bindButtonsWithState(root, builder.getButtons(), clickedState);
            }


        return root;
    }


    /**
     * Clearing the dismiss listener first keeps onDismiss from firing for a button-driven close.
     * Dismissable dialogs are closed; others stay open, and a ProgressButton starts its loading
     * state. The caller's listener then runs with the clicked view.
     */
    private static void dismissAndNotify(BottomSheetDialog dialog, boolean shouldDismiss, View.OnClickListener listener, View button) {
        dialog.setOnDismissListener(null);
        if (shouldDismiss) {
            dialog.dismiss();
        } else if (button instanceof ProgressButton){
            ((ProgressButton) button).startLoading();
        }

        if (listener != null) {
            listener.onClick(button);
        }
    }

    /**
     * Same steps as dismissAndNotify, applied to the secondary button.
     */
    private static void dismissAndNotifySecondary(BottomSheetDialog dialog, boolean shouldDismiss, View.OnClickListener listener, View button) {
        dialog.setOnDismissListener(null);
        if (shouldDismiss) {
            dialog.dismiss();
        } else if (button instanceof ProgressButton){
            ((ProgressButton) button).startLoading();
        }

        if (listener != null) {
            listener.onClick(button);
        }
    }

    /**
     * Runs from the show listener. It finds the sheet's FrameLayout by bottomSheetFrame and forces
     * its BottomSheetBehavior to STATE_EXPANDED, so the sheet opens fully. The DialogInterface
     * argument is unused.
     */
    private static void expandOnShow(BottomSheetDialog dialog, DialogInterface d) {
        if (dialog.isShowing()) {
            FrameLayout bottomSheet = dialog.findViewById(ViewIds.bottomSheetFrame);
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * One-button, dismissable shortcut for showSheetWithButtons.
     */
    public static void showSheet(BottomSheetDialog dialog, View sheetContent, View button,
                          View.OnClickListener listener, DialogInterface.OnDismissListener onDismiss) {
        showSheetWithButtons(dialog, sheetContent, button, listener, null, null, onDismiss, true);
    }

    /**
     * Sets the content and dismiss listener, wires the primary and optional secondary buttons,
     * installs the expand-on-show hook and shows the dialog. A null dialog returns early. button
     * must be non-null, since its listener is set unconditionally.
     */
    public static void showSheetWithButtons(BottomSheetDialog dialog, View sheetContent, View button,
                                             View.OnClickListener listener, View secondaryButton,
                                             View.OnClickListener secondaryListener, DialogInterface.OnDismissListener onDismiss,
                                             boolean isDismissable) {
        if (dialog == null) {return;}

        dialog.setContentView(sheetContent);
        // Set before showing, so closes not caused by the buttons reach onDismiss. The button
        // handlers clear it before they close the dialog.
        dialog.setOnDismissListener(onDismiss);

        button.setOnClickListener((View v) -> dismissAndNotify(dialog, isDismissable, listener, v));
        if (secondaryButton != null) {
            secondaryButton.setOnClickListener((View v) ->
                    dismissAndNotifySecondary(dialog, isDismissable, secondaryListener, v));
        }

        // The show listener has to be in place before show() so it fires for this showing.
        dialog.setOnShowListener((dialogInterface) -> expandOnShow(dialog, dialogInterface));
        dialog.show();
    }

    /**
     * Maps NetworkButtons onto two fixed views: selected ones go to buttonOne, others to
     * buttonTwo. With two or more buttons, a later entry with the same flag overwrites an earlier
     * one's text. An empty list changes nothing. The list must be non-null.
     */
    public static void bindButtons(Context context, View root, List<NetworkButton> buttons) {
        if (buttons.size() == 1) {
            Guideline guideline = root.findViewById(ViewIds.buttonGuideline);
            // A percent of -1 turns off percent positioning, so the pixel begin or end offset set
            // next takes effect. A selected button pins the guideline at guidelineBegin and hides
            // buttonTwo. An unselected one uses guidelineEnd and hides buttonOne, and the spacer
            // goes INVISIBLE, keeping its space.
            guideline.setGuidelinePercent(-1.0f);
            NetworkButton button = buttons.get(0);
            if (button.selected) {
                guideline.setGuidelineBegin((int) context.getResources().getDimension(DimenRes.guidelineBegin));
                root.findViewById(ViewIds.buttonTwo).setVisibility(View.GONE);
                ((TextView) root.findViewById(ViewIds.buttonOne)).setText(button.text);
            } else {
                guideline.setGuidelineEnd((int) context.getResources().getDimension(DimenRes.guidelineEnd));
                root.findViewById(ViewIds.buttonOne).setVisibility(View.GONE);
                root.findViewById(ViewIds.buttonSpacer).setVisibility(View.INVISIBLE);
                ((TextView) root.findViewById(ViewIds.buttonTwo)).setText(button.text);
            }
        } else {
            for (NetworkButton button : buttons) {
                if (button.selected) {
                    ((TextView) root.findViewById(ViewIds.buttonOne)).setText(button.text);
                } else {
                    ((TextView) root.findViewById(ViewIds.buttonTwo)).setText(button.text);
                }
            }
        }

    }

    /**
     * When clickedState is true, only a one-button list is handled. buttonTwo is hidden either
     * way, and buttonOne's text is set only for a selected button. Lists of other sizes change
     * nothing. When false, a single button hides the opposite view without touching any text.
     * Other sizes are written as in bindButtons.
     */
    private static void bindButtonsWithState(View root, List<NetworkButton> buttons, boolean clickedState) {
        if(clickedState == true) {
            if (buttons.size() == 1) {
                NetworkButton button = buttons.get(0);
                if (button.selected == true) {
                    ((TextView) root.findViewById(ViewIds.buttonOne)).setText(button.text);
                    root.findViewById(ViewIds.buttonTwo).setVisibility(View.GONE);
                } else {
                    root.findViewById(ViewIds.buttonTwo).setVisibility(View.GONE);
                }
            }
        } else {
            if (buttons.size() == 1) {
                NetworkButton button = buttons.get(0);
                if (button.selected == true) {
                    root.findViewById(ViewIds.buttonTwo).setVisibility(View.GONE);
                } else {
                    root.findViewById(ViewIds.buttonOne).setVisibility(View.GONE);
                }
            } else {
                for (NetworkButton button : buttons) {
                    if (button.selected) {
                        ((TextView) root.findViewById(ViewIds.buttonOne)).setText(button.text);
                    } else {
                        ((TextView) root.findViewById(ViewIds.buttonTwo)).setText(button.text);
                    }
                }
            }
        }



    }

    /**
     * Shortcut with no click listener; the button still closes the dialog.
     */
    public static BottomSheetDialog createDialog(Context context, View sheetContent, View button,
                                        DialogInterface.OnDismissListener onDismiss) {
        return createDialogWithClick(context, sheetContent, button, null, onDismiss);
    }

    /**
     * Dismissable dialog with one button and its listener.
     */
    public static BottomSheetDialog createDialogWithClick(Context context, View sheetContent, View button,
                                                 View.OnClickListener listener, DialogInterface.OnDismissListener onDismiss) {
        return createModalDialog(context, sheetContent, button, listener, null, null, onDismiss);
    }

    /**
     * Builds a BottomSheetDialog with bottomSheetStyle, shows it at once and returns the showing
     * dialog. If context or button is null it returns null and nothing is shown.
     */
    public static BottomSheetDialog createModalDialog(Context context, View sheetContent, View button,
                                                    View.OnClickListener listener, View secondaryButton, View.OnClickListener secondaryListener,
                                                     DialogInterface.OnDismissListener onDismiss) {
        if (context == null || button == null) {return null;}
        BottomSheetDialog dialog = new BottomSheetDialog(context, StyleRes.bottomSheetStyle);
        showSheetWithButtons(dialog, sheetContent, button, listener, secondaryButton, secondaryListener, onDismiss, true);
        return dialog;
    }

    /**
     * Same as createModalDialog but with isDismissable false. Button taps leave the sheet open,
     * and a ProgressButton starts loading instead.
     */
    public static BottomSheetDialog createNonDismissableDialog(Context context, View sheetContent, View button,
                                                      View.OnClickListener listener, View secondaryButton, View.OnClickListener secondaryListener,
                                                      DialogInterface.OnDismissListener onDismiss) {
        if (context == null || button == null) {return null;}
        BottomSheetDialog dialog = new BottomSheetDialog(context, StyleRes.bottomSheetStyle);
        showSheetWithButtons(dialog, sheetContent, button, listener, secondaryButton, secondaryListener, onDismiss, false);
        return dialog;
    }
}

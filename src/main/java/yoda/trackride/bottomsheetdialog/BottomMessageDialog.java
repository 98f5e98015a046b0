/*
 * Builds and shows a bottom sheet with a title, a subtitle, an optional image and either one
 * button or two, and reports taps through ActionCallback or ChoiceCallback. Each public show
 * method forwards to showInfoDialog (one button plus an optional extra info row) or
 * showMessageDialog (positive and negative buttons). Both inflate a fresh layout, fill it and show
 * the sheet as non-cancelable. The click handlers read the listeners at tap time, so a listener
 * must be set before the user taps. The constructor used decides whether showMessageDialog
 * inflates the vertical layout, and both constructors run hideContent when the sheet is dismissed.
 */
package yoda.trackride.bottomsheetdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;

public class BottomMessageDialog {

    /**
     * Hidden by hideContent; while it is null, hideContent does nothing.
     */
    private ConstraintLayout contentLayout;
    private ConstraintSet constraintSet;
    private Context context;
    private View dialogView;
    private BottomSheetDialog dialog;

    private ActionCallback actionListener;
    private ChoiceCallback choiceListener;
    /**
     * Checked before dismissing on single-button and positive taps.
     */
    private boolean dismissed;
    /**
     * Set only by the two-argument constructor; it makes showMessageDialog inflate
     * bottom_message_dialog_vertical.
     */
    private boolean verticalLayout;

    public interface ChoiceCallback {
        void onNegativeAction();
        void onPositiveAction();
    }

    public interface ActionCallback {
        void onDismissed();
    }

    /**
     * verticalLayout stays false here, so two-button dialogs use the standard layout.
     */
    public BottomMessageDialog(Context context) {
        constraintSet = new ConstraintSet();
        this.context = context;
        dialog = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDismissListenerDefault(dialogInterface);
            }
        });
    }

    public BottomMessageDialog(Context context, boolean verticalLayout) {
        constraintSet = new ConstraintSet();
        this.context = context;
        this.verticalLayout = verticalLayout;
        dialog = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDismissListenerVertical(dialogInterface);
            }
        });
    }

    private void onDismissListenerDefault(DialogInterface dialogInterface) {
        hideContent();
    }

    private void onDismissListenerVertical(DialogInterface dialogInterface) {
        hideContent();
    }

    /**
     * Dismisses first and then fires the action listener, so the callback runs after the sheet has
     * been told to close; the listener still fires if the sheet was already gone.
     */
    private void onSingleButtonClick(View view) {
        if (dialog != null && !dismissed) {
            dialog.dismiss();
        }
        fireActionListener();
    }

    private void onPositiveClick(View view) {
        if (dialog != null && !dismissed) {
            dialog.dismiss();
        }
        fireChoiceListener(1);
    }

    private void onNegativeClick(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        fireChoiceListener(2);
    }

    /**
     * actionListener is cleared after firing, so it runs at most once per setActionListener call;
     * a later show needs it set again.
     */
    private void fireActionListener() {
        if (actionListener == null) {
            return;
        }
        actionListener.onDismissed();
        actionListener = null;
    }

    // 1 = positive button, 2 = negative button
    private void fireChoiceListener(int i) {
        if (choiceListener == null) {
            return;
        }
        // Any other code is ignored; choiceListener is not cleared, so it fires again on later
        // taps.
        if (i == 1) {
            choiceListener.onPositiveAction();
        } else if (i == 2) {
            choiceListener.onNegativeAction();
        }
    }

    /**
     * Only hideContent calls this; enabling outside-touch cancel lets an outside tap close a sheet
     * whose content is hidden.
     */
    private BottomMessageDialog setTouchOutsideCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Empty title, subtitle or button text fall back to the generic failure header, the generic
     * failure description and OK, so showOk("", "") still shows a complete error message. Any
     * existing content is replaced, because a new view is inflated and set on each call.
     */
    private BottomMessageDialog showInfoDialog(String title, String subTitle, String positiveText, String imageUrl, int imageResId, String extraText, String extraTextColor, String extraImageUrl) {
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.generic_failure_header);
        }
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = context.getString(R.string.generic_failure_desc);
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = context.getString(R.string.ok);
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // Inflated with no parent because setContentView makes the bottom sheet its parent.
            dialogView = layoutInflater.inflate(R.layout.bottom_message_dialog, null, false);
            if (dialogView != null) {
                dialog.setContentView(dialogView);
                if (dialog != null) {
                    ((AppCompatTextView) dialogView.findViewById(R.id.dialog_title)).setText(title);
                    ((AppCompatTextView) dialogView.findViewById(R.id.dialog_sub_title)).setText(subTitle);
                    AppCompatImageView appCompatImageView = dialogView.findViewById(R.id.dialog_image);
                    LinearLayout linearLayout = dialogView.findViewById(R.id.info_layout);
                    AppCompatTextView extraMessage = dialogView.findViewById(R.id.info_text);
                    AppCompatImageView infoImageView = dialogView.findViewById(R.id.info_img);
                    // Image priority: a positive imageResId wins, then an http or https imageUrl
                    // loaded through GlideHelper; otherwise the image view is hidden.
                    // showOkWithIcon passes its icon id, which beats any URL, while
                    // showWithImageUrl passes 0, so the URL decides.
                    if (imageResId > 0) {
                        appCompatImageView.setVisibility(View.VISIBLE);
                        appCompatImageView.setImageDrawable(ContextCompat.getDrawable(context, imageResId));
                    } else if (URLUtil.isNetworkUrl(imageUrl)) {
                        GlideHelper.withContext(context).load(imageUrl).into(appCompatImageView);
                        appCompatImageView.setVisibility(View.VISIBLE);
                    } else {
                        appCompatImageView.setVisibility(View.GONE);
                    }
                    // The extra row appears only when extraText is non-empty; the color and the
                    // extra image are applied only inside this case, so a color without text has
                    // no effect. Color.parseColor throws IllegalArgumentException for a string it
                    // can't parse, such as anything other than a #RRGGBB or #AARRGGBB form.
                    if (!TextUtils.isEmpty(extraText)) {
                        linearLayout.setVisibility(View.VISIBLE);
                        extraMessage.setVisibility(View.VISIBLE);
                        extraMessage.setText(extraText);
                        if (!TextUtils.isEmpty(extraTextColor)) {
                            extraMessage.setTextColor(Color.parseColor(extraTextColor));
                        }
                        if (!TextUtils.isEmpty(extraImageUrl)) {
                            infoImageView.setVisibility(View.VISIBLE);
                            GlideHelper.withContext(context).load(extraImageUrl).into(infoImageView);
                        }
                    }
                    AppCompatTextView positiveButton = dialogView.findViewById(R.id.positive_cta);
                    positiveButton.setText(positiveText);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onSingleButtonClick(view);
                        }
                    });
                    // Back presses and outside touches can't close the sheet, so it closes through
                    // its button or an explicit dismiss() call.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
        return this;
    }

    /**
     * Unlike showInfoDialog, this applies no default to positiveText or negativeText, so callers
     * must pass both labels.
     */
    private BottomMessageDialog showMessageDialog(String title, String subTitle, String positiveText, String negativeText, String imageUrl, int imageResId) {
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.generic_failure_header);
        }
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = context.getString(R.string.generic_failure_desc);
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            // verticalLayout only changes which layout file is inflated; both layouts must provide
            // the view ids looked up below.
            if (verticalLayout) {
                dialogView = layoutInflater.inflate(R.layout.bottom_message_dialog_vertical, null, false);
            } else {
                dialogView = layoutInflater.inflate(R.layout.bottom_message_dialog, null, false);
            }
            if (dialogView != null) {
                dialog.setContentView(dialogView);
                if (dialog != null) {
                    ((AppCompatTextView) dialogView.findViewById(R.id.dialog_title)).setText(title);
                    ((AppCompatTextView) dialogView.findViewById(R.id.dialog_sub_title)).setText(subTitle);
                    AppCompatImageView imageView = dialogView.findViewById(R.id.dialog_image);
                    if (imageResId > 0) {
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, imageResId));
                        imageView.setVisibility(View.VISIBLE);
                    } else if (URLUtil.isNetworkUrl(imageUrl)) {
                        GlideHelper.withContext(context).load(imageUrl).into(imageView);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    AppCompatTextView positiveButton = dialogView.findViewById(R.id.positive_cta);
                    positiveButton.setText(positiveText);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onPositiveClick(view);
                        }
                    });
                    AppCompatTextView negativeButton = dialogView.findViewById(R.id.negative_cta);
                    // Set visible here because showInfoDialog leaves the negative button as the
                    // layout defines it.
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(negativeText);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onNegativeClick(view);
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
        return this;
    }

    /**
     * i is an image resource id; a value of 0 or less hides the image, since the imageUrl passed
     * is empty.
     */
    public BottomMessageDialog showMessageWithIcon(String title, String subTitle, String positiveText, String negativeText, int i) {
        return showMessageDialog(title, subTitle, positiveText, negativeText, "", i);
    }

    /**
     * The dismiss listener is cleared first so hideContent doesn't run for this dismissal; it
     * stays cleared for any later dismissal of this sheet.
     */
    public void dismiss() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    public void hideContent() {
        ConstraintLayout constraintLayout = this.contentLayout;
        if (constraintLayout != null) {
            constraintLayout.setVisibility(View.GONE);
            setTouchOutsideCancelable(true);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Returns this so calls chain, for example new
     * BottomMessageDialog(ctx).setActionListener(cb).showOk(title, text).
     */
    public BottomMessageDialog setActionListener(ActionCallback actionCallback) {
        actionListener = actionCallback;
        return this;
    }

    /**
     * Set before a two-button dialog is tapped; it is kept across taps and shows.
     */
    public BottomMessageDialog setChoiceListener(ChoiceCallback choiceCallback) {
        choiceListener = choiceCallback;
        return this;
    }

    /**
     * An empty imageUrl and an icon of 0 mean no image is shown, and the null extras mean no info
     * row.
     */
    public BottomMessageDialog showOk(String title, String subTitle) {
        return showInfoDialog(title, subTitle, context.getString(R.string.text_ok_caps), "", 0, (String) null, (String) null, (String) null);
    }

    public BottomMessageDialog showOkWithIcon(String title, String content, int icon) {
        return showInfoDialog(title, content, context.getString(R.string.text_ok_caps), "", icon, (String) null, (String) null, (String) null);
    }

    public BottomMessageDialog showWithButton(String title, String subTitle, String cta) {
        return showInfoDialog(title, subTitle, cta, "", 0, (String) null, (String) null, (String) null);
    }

    public BottomMessageDialog showWithButtonAndIcon(String title, String subTitle, String cta, int icon) {
        return showInfoDialog(title, subTitle, cta, "", icon, (String) null, (String) null, (String) null);
    }

    public BottomMessageDialog showWithImageUrl(String title, String subTitle, String cta, String imageUrl) {
        return showInfoDialog(title, subTitle, cta, imageUrl, 0, (String) null, (String) null, (String) null);
    }

    /**
     * The only entry point that fills the extra info row; imageUrl shows only if it is an http or
     * https URL.
     */
    public BottomMessageDialog showWithInfo(String title, String content, String cta, String imageUrl, String extraText, String extraTextColor, String extraImageUrl) {
        return showInfoDialog(title, content, cta, imageUrl, 0, extraText, extraTextColor, extraImageUrl);
    }

    /**
     * Two-button form with no image.
     */
    public BottomMessageDialog showDialogWithButtons(String title, String subTitle, String positiveText, String negativeText) {
        return showMessageDialog(title, subTitle, positiveText, negativeText, "", 0);
    }
}

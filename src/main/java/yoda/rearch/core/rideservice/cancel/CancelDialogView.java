/*
 * Drives a cancel sheet built from an inflated layout: bind fills the texts, the driver and car
 * images and a two-column reason grid from a UiModel, then sizes the sheet. Picking or clearing a
 * reason in ReasonAdapter calls back into onReasonSelected, which shows or hides the comment box,
 * decides whether the cancel button is enabled, and resizes the scroll view and the popup through
 * sheetController. That callback and the text watcher share enteredText and isTextRequired. The
 * two buttons hand the outcome to CancelActionListener, together with the chosen reason text and
 * any comment.
 */
package yoda.rearch.core.rideservice.cancel;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.model.CancelReasonContent;
import com.lorvinor.customer.model.ReasonList;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import daltetia.utils.AccessibilityKt;

import yoda.ui.BouncingDotsDrawable;
import yoda.utils.ObjectsUtils;
import yoda.utils.KeyboardAwarePopupWindow;

import quanolor.clicklistener.DebounceClickListener;

public class CancelDialogView {

    private NestedScrollView scrollView;
    private AppCompatEditText commentsEditText;
    private AppCompatTextView headerText;
    private AppCompatTextView subHeaderText;
    private AppCompatTextView descriptionText;
    private AppCompatTextView staticText;
    private AppCompatImageView driverImage;
    private AppCompatImageView carImage;
    private AppCompatTextView cancelButton;
    private AppCompatTextView dontCancelButton;
    private ReasonAdapter reasonAdapter;
    private View rootView;
    private final CancelActionListener actionListener;
    private UiModel uiModel;
    private RecyclerView reasonsRecyclerView;
    private ProgressBar loader;
    private final View loaderView;
    /**
     * True only while the selected reason demands text; the text watcher then re-checks the cancel
     * button on every edit.
     */
    private boolean isTextRequired = false;
    /**
     * Trimmed box text; it survives the box being hidden so it can be restored when an open-text
     * reason is picked again, and either button clears it.
     */
    private String enteredText;
    private KeyboardAwarePopupWindow sheetController;
    private ConstraintLayout cancelDialogLayout;
    private ConstraintLayout mainLayout;

    /**
     * Handed to ReasonAdapter, which keeps it in a static field and calls it with whether any
     * reason is selected.
     */
    private ReasonSelectionListener reasonListener = this::onReasonSelected;

    /**
     * rootView must be inflated from getLayoutId(), since every child view is looked up by its id
     * there.
     */
    public CancelDialogView(View rootView, CancelActionListener actionListener,
            KeyboardAwarePopupWindow sheetController) {
        this.rootView = rootView;
        this.sheetController = sheetController;
        headerText = rootView.findViewById(R.id.tv_header);
        subHeaderText = rootView.findViewById(R.id.tv_sub_header);
        descriptionText = rootView.findViewById(R.id.tv_description);
        staticText = rootView.findViewById(R.id.tv_static_text);
        carImage = rootView.findViewById(R.id.img_car);
        driverImage = rootView.findViewById(R.id.img_driver);
        scrollView = rootView.findViewById(R.id.scroll);
        mainLayout = rootView.findViewById(com.razorpay.R.id.main_layout);
        cancelDialogLayout = rootView.findViewById(R.id.cancel_dialog_layout);

        commentsEditText = rootView.findViewById(R.id.et_comments);
        commentsEditText.setHint("Enter your reason");
        // The watcher reads cancelButton only on later edits, so assigning it further down this
        // constructor is enough.
        commentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Gets called just before the text of editText changes.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Gets called when text is changing within the edittext.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty: "  " becomes "" and keeps a
                // mandatory-text cancel disabled.
                enteredText = s.toString().trim();
                if (isTextRequired)
                    cancelButton.setEnabled(ObjectsUtils.isNotEmpty(enteredText));
            }
        });

        cancelButton = rootView.findViewById(R.id.tv_cancel);
        dontCancelButton = rootView.findViewById(R.id.tv_dont_cancel);
        loaderView = rootView.findViewById(R.id.loader_view);
        loader = rootView.findViewById(R.id.loader);
        loader.setIndeterminateDrawable(new BouncingDotsDrawable(
                rootView.getContext().getResources().getDimensionPixelSize(R.dimen.dk_margin_3),
                rootView.getContext().getResources().getColor(R.color.dk_white)));
        this.actionListener = actionListener;
        reasonsRecyclerView = rootView.findViewById(R.id.rv_list);
        reasonsRecyclerView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 2));
        // The loader starts hidden and is shown only by a confirmed cancel.
        hideLoader();
    }

    /**
     * Static package-level access so ExpandRunnable and CollapseRunnable can scroll this dialog.
     */
    static NestedScrollView getScrollView(CancelDialogView view) {
        return view.scrollView;
    }

    public static int getLayoutId() {
        return R.layout.cancel_view;
    }

    /**
     * Returns null while the box is hidden, so text typed for an earlier open-text reason is not
     * sent with a reason that has no box.
     */
    private String getCommentText() {
        if (commentsEditText.getVisibility() == View.VISIBLE)
            return enteredText;
        else
            return null;
    }

    /**
     * Screen height in pixels times fraction, truncated: 2340 px at 1.0 gives 2340.
     */
    private int getDialogHeight(Context context, double fraction) {
        return (int) (context.getResources().getDisplayMetrics().heightPixels * fraction);
    }

    private void hideLoader() {
        loaderView.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
    }

    /**
     * Receives selection changes from ReasonAdapter. The first branch runs only when a reason is
     * selected and that reason allows open text; anything else, including a cleared selection,
     * takes the second branch.
     */
    private void onReasonSelected(boolean isReasonSelected) {
        if (isReasonSelected && reasonAdapter != null && reasonAdapter.isOpenTextEnabled()) {
            commentsEditText.setVisibility(View.VISIBLE);
            updateDialogHeight();

            // Restores earlier text and puts the cursor after it; "late" puts the cursor at index
            // 4.
            if (ObjectsUtils.isNotEmpty(enteredText)) {
                commentsEditText.setText(enteredText);
                commentsEditText.setSelection(enteredText.length());
            }

            if (commentsEditText.getVisibility() == View.VISIBLE) {
                sheetController.show();
            }

            // Scrolls to the bottom 400 ms later, bringing the shown box into view.
            scrollView.postDelayed(new ExpandRunnable(this), 400);
            // With mandatory text, cancel stays disabled until the trimmed text is non-empty;
            // otherwise a selected reason is enough.
            isTextRequired = reasonAdapter.isOpenTextMandatory();
            if (isTextRequired)
                cancelButton.setEnabled(ObjectsUtils.isNotEmpty(enteredText));
            else
                cancelButton.setEnabled(isReasonSelected);
        } else {
            // Clearing isTextRequired stops the text watcher from toggling the button.
            isTextRequired = false;
            cancelButton.setEnabled(isReasonSelected);

            if (commentsEditText.getVisibility() == View.VISIBLE) {
                commentsEditText.setVisibility(View.GONE);
                // Scrolls back to the top 400 ms after the box is hidden.
                scrollView.postDelayed(new CollapseRunnable(this), 400);
            }

            // Re-measured after hiding, so the sheet shrinks to the remaining content.
            updateDialogHeight();

            if (commentsEditText.getVisibility() == View.GONE) {
                hideKeyboard();
            }
        }
    }

    /**
     * Acts only once the adapter exists, that is after a non-null bind. The listener receives the
     * reason text, which is empty when none is selected, and the comment or null.
     */
    private void onCancelClicked(UiModel uiModel, View v) {
        if (actionListener != null && reasonAdapter != null) {
            showLoader();

            // Analytics fire only when driver details are shown.
            if (!uiModel.hideDriver) {
                CancelAnalytics.trackCancelYes();
            }

            actionListener.onCancelConfirmed(reasonAdapter.getReasonText(), getCommentText());
            // Cleared so that no remembered comment is restored on a later open-text selection.
            enteredText = null;
            hideKeyboard();
        }
    }

    private void onDontCancelClicked(UiModel uiModel, View v) {
        if (actionListener != null) {
            if (!uiModel.hideDriver) {
                CancelAnalytics.trackCancelDontCancel();
            }
            // The keyboard is hidden before the listener runs here, whereas the cancel path hides
            // it afterwards.
            hideKeyboard();
            actionListener.onDontCancel();
            enteredText = null;
        }
    }

    private void scrollDown() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void onCommentClicked(View v) {
        if (commentsEditText.getVisibility() == View.VISIBLE) {
            // Scrolls to the bottom 300 ms after a tap on the visible box.
            scrollView.postDelayed(() -> scrollDown(), 300);
        }
    }

    /**
     * Fits the scroll view and the popup to the content, capped at screen height minus margin_120.
     * measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's full natural
     * height, to which margin_26 is added.
     */
    private void updateDialogHeight() {
        scrollView.measure(0, 0);

        final int measuredHeight = scrollView.getMeasuredHeight() + rootView.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.margin_26);

        // Bottomsheet height: full screen height.
        int bottomSheetHeight = getDialogHeight(rootView.getContext(), 1);

        // Bottomsheet height minus margins on top and bottom
        int maxScrollViewHeight = bottomSheetHeight - rootView.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.margin_120);

        // Example: on a 2000 px screen with margin_120 at 300 px the cap is 1700, so content
        // measuring 1900 is capped and scrolls, while 900 is used as is. The bottomSheetHeight
        // check skips the cap when the screen reports zero height.
        if (bottomSheetHeight > 0 && measuredHeight > maxScrollViewHeight) {
            // Plain LayoutParams replace whatever params the scroll view had.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, maxScrollViewHeight);
            scrollView.setLayoutParams(layoutParams);
            sheetController.configure(maxScrollViewHeight, true);
        } else {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight);
            scrollView.setLayoutParams(layoutParams);
            sheetController.configure(measuredHeight, true);
        }
    }

    /**
     * Text is parsed as HTML with flags 0 (legacy mode); null or empty text hides the view.
     */
    private void bindText(AppCompatTextView textView, String text) {
        if (ObjectsUtils.isNotEmpty(text)) {
            textView.setText(Html.fromHtml(text, 0));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void showLoader() {
        loaderView.setVisibility(View.VISIBLE);
        loader.setVisibility(View.VISIBLE);
    }

    public View getView() {
        return rootView;
    }

    public void hideKeyboard() {
        commentsEditText.clearFocus();
        rootView.clearFocus();
        StringUtils.hideKeyboard(commentsEditText);
    }

    /**
     * A null model is stored but leaves every view unchanged. Listeners are reattached on each
     * call and capture the newest model, and the height is recomputed last so it reflects the new
     * content.
     */
    public void bind(UiModel uiModel) {
        this.uiModel = uiModel;
        if (uiModel != null) {
            // The title is set as plain text and is never hidden, unlike the subtitle and the
            // static text.
            headerText.setText(uiModel.title);
            AccessibilityKt.setAppCompatTextViewHeading(headerText);
            bindText(subHeaderText, uiModel.subtitle);
            bindText(staticText, uiModel.staticText);
            RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(),
                    new RoundedCorners((int) rootView.getContext().getResources().getDimension(R.dimen.dk_margin_25)));

            if (uiModel.hideDriver) {
                driverImage.setVisibility(View.GONE);
                carImage.setVisibility(View.GONE);
            } else {
                GlideHelper.withView(driverImage).load(uiModel.driverImageUrl).apply(requestOptions)
                        .placeholder(R.drawable.icr_driver_default_image).into(driverImage);

                GlideHelper.withView(carImage).load(uiModel.carImageUrl).placeholder(R.drawable.icr_cab_sedan)
                        .into(carImage);
            }

            // The description follows the model-wide openTextEnabled flag, not the flag of the
            // selected reason.
            if (uiModel.openTextEnabled) {
                descriptionText.setText(uiModel.description);
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.GONE);
            }

            // Button labels change only for non-empty values; otherwise the layout defaults
            // remain.
            if (ObjectsUtils.isNotEmpty(uiModel.cancelText))
                cancelButton.setText(uiModel.cancelText);
            if (ObjectsUtils.isNotEmpty(uiModel.dontCancelText))
                dontCancelButton.setText(uiModel.dontCancelText);
            cancelButton.setOnClickListener((DebounceClickListener) v -> onCancelClicked(uiModel, v));
            dontCancelButton.setOnClickListener((DebounceClickListener) v -> onDontCancelClicked(uiModel, v));

            // The adapter is built once; later binds swap its data and keep a selection that is
            // still in range.
            if (reasonAdapter == null) {
                reasonAdapter = new ReasonAdapter(actionListener, uiModel.reasons, uiModel.reasonDetails,
                        reasonListener);
                reasonsRecyclerView.setAdapter(reasonAdapter);
            } else if (reasonAdapter != null) {
                reasonAdapter.updateReasons(uiModel.reasons, uiModel.reasonDetails);
            }

            commentsEditText.setOnClickListener(this::onCommentClicked);
            updateDialogHeight();
        }
    }

    /**
     * Filled by the caller; bind and the click handlers read its public fields directly.
     */
    public static class UiModel {
        public String title;
        public String subtitle;
        public String description;
        public String staticText;
        public String driverImageUrl;
        public String carImageUrl;
        public List<ReasonList> reasons;
        public HashMap<String, CancelReasonContent> reasonDetails;
        public boolean openTextEnabled;
        public boolean showDivider;
        public CancelReasonContent defaultReason;
        public boolean hideDriver;
        public String cancelText;
        public String dontCancelText;
    }

    /**
     * onCancelConfirmed gets the selected reason text first and, second, the comment, or null when
     * the box is hidden.
     */
    public interface CancelActionListener {

        void onCancelConfirmed(String reason, String reasonText);

        void onDontCancel();
    }

    /**
     * Called with true when any reason is selected and with false when the selection is cleared.
     */
    public interface ReasonSelectionListener {
        void onReasonSelectionChanged(boolean isReasonSelected);
    }
}

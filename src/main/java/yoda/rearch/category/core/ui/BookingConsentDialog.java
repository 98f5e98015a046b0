/*
 * Shows one consent or blocker sheet, or a queue of them, in a bottom sheet and reports the user's
 * choice to a ConsentListener. The caller first calls show() to inflate the layout and bind the
 * current blocker, then showDialog() to attach that view and display it; getContentView lets a
 * host show the same view itself. With a list, the constructor picks the first unshown blocker.
 * Each untyped confirm or cancel goes through advanceOrFinish, which rebinds the same views to the
 * next blocker until onFlowComplete fires. Blockers with a type instead send the choice through
 * rideService.updateConsent and leave the tapped button loading.
 */
package yoda.rearch.category.core.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.utils.PaymentUtils;

import daltetia.buttons.LoaderButton;
import daltetia.utils.AccessibilityKt;

import java.util.List;

import yoda.rearch.analytics.ConsentAnalytics;
import yoda.rearch.category.CustomerBookingConsentAnalytics;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

/**
 * Serves as the debounced click listener for both CTA buttons, and deBounceOnClick tells them
 * apart by view id.
 */
public class BookingConsentDialog implements DebounceClickListener {

    public interface ConsentListener {
        void onConsentAccepted();
        void onConsentDismissed();
        void onFlowComplete(boolean accepted);
    }

    /**
     * Queue used by the multi-sheet constructor, and null with the single-sheet one. Each entry's
     * shown flag is set when it is displayed, so an entry already marked shown is skipped.
     */
    private List<BookingBlockerSheetData> blockers;
    private BookingBlockerSheetData currentBlocker;
    /**
     * Counts the blockers this instance has marked shown; advanceOrFinish compares it with the
     * list size to decide when the flow is over.
     */
    private int shownCount;
    private Context context;
    private String source;
    private LoaderButton confirmButton, cancelButton;
    private ConsentListener listener;
    private BottomSheetDialog dialog;
    /**
     * Picks between the new and old untyped layouts and is ignored when the current blocker has a
     * type.
     */
    private boolean useNewLayout;
    private TextView headerText;
    private WebView bodyWebView;
    private AppCompatImageView iconView;
    /**
     * Inflated sheet content, which stays null until show() runs; showDialog does nothing while it
     * is null.
     */
    private View view;
    private String flow;
    private RideServiceViewModel rideService;
    /**
     * Set by either CTA click and never cleared here, so wasCtaClicked tells a dismiss handler
     * whether a button closed the sheet rather than back or an outside touch.
     */
    private boolean ctaClicked;

    public BookingConsentDialog(Context context, boolean useNewLayout, BookingBlockerSheetData blockerSheetData, ConsentListener listener, String source) {
        this.context = context;
        this.listener = listener;
        this.useNewLayout = useNewLayout;
        this.currentBlocker = blockerSheetData;
        this.dialog = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        this.source = source;
    }

    public BookingConsentDialog(Context context, boolean useNewLayout,
                                List<BookingBlockerSheetData> blockers,
                                ConsentListener listener,
                                RideServiceViewModel rideService, String source, String flow) {
        this.context = context;
        this.listener = listener;
        this.useNewLayout = useNewLayout;
        this.dialog = new BottomSheetDialog(context, R.style.bottomSheetDialogStyle);
        this.blockers = blockers;
        // This runs before source, flow and rideService are assigned, which works because
        // showNextBlocker reads only blockers and shownCount. If every entry is already shown,
        // currentBlocker stays null and showDialog later displays nothing.
        showNextBlocker();
        this.source = source;
        this.flow = flow;
        this.rideService = rideService;
    }

    /**
     * Disables the button wrapper, its inner view and its clicks while the loader spins, so a
     * second tap can't send another consent update; resetButtons undoes this for both buttons.
     */
    private void setButtonLoading(LoaderButton button) {
        button.setEnabled(false);
        button.getView().setEnabled(false);
        button.setClickable(false);
        button.setLoading(true);
        button.setLoaderColor(button.getResources().getColor(R.color.dk_white));
    }

    /**
     * Converts HTML text to a Spanned; null gives empty text.
     */
    private static Spanned htmlToSpanned(final String text) {
        if (text == null) {
            return new SpannableString("");
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Takes the first blocker in list order whose shown flag is false, marks it shown and counts
     * it. It returns false when the list is null or has no unshown entry. For example, with three
     * blockers and the first already shown, it selects index 1.
     */
    private boolean showNextBlocker() {
        if (null != blockers) {
            for (int i = 0; i < blockers.size(); i++) {
                if (!blockers.get(i).isShown()) {
                    currentBlocker = blockers.get(i);
                    currentBlocker.setShown(true);
                    shownCount += 1;
                    return true;
                }
            }
        }
        return false;
    }

    private void inflateLayout(LayoutInflater inflater) {

        // A typed blocker always gets the terms layout, and only untyped ones consult
        // useNewLayout. The choice is made once, from the blocker current at show(), and later
        // blockers reuse this view.
        if (currentBlocker != null && ObjectsUtils.isNotEmpty(currentBlocker.getType())) {
            view = inflater.inflate(R.layout.customer_booking_consent_layout_tnc, null);
        } else {
            if (useNewLayout) {
                view = inflater.inflate(R.layout.customer_booking_consent_layout, null);
            } else {
                view = inflater.inflate(R.layout.customer_booking_consent_layout_old, null);
            }
        }
        headerText = view.findViewById(R.id.header_txt);
        bodyWebView = view.findViewById(R.id.body_txt);
        iconView = view.findViewById(R.id.image_view);
        cancelButton = view.findViewById(R.id.cancel_cta);
        confirmButton = view.findViewById(R.id.confirm_cta);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        AccessibilityKt.setTextViewHeading(headerText);
        populateViews();
    }

    /**
     * Rebinds the shared views to currentBlocker; advanceOrFinish calls it again for each next
     * blocker without re-inflating.
     */
    private void populateViews() {
        if (currentBlocker != null) {
            // Hides everything first, so an element the previous blocker showed stays hidden
            // unless the new blocker supplies it.
            headerText.setVisibility(View.GONE);
            bodyWebView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

            // These fallback labels are set on the buttons even when the buttons stay hidden.
            String cancelCTA = "Cancel";
            String confirmCTA = "Confirm";

            if (currentBlocker.getHeader() != null) {
                // The header is HTML, and trailing newlines left by the conversion are cut so the
                // header ends at its last line of text.
                headerText.setText((trimTrailingNewlines(htmlToSpanned(currentBlocker.getHeader()))));
                headerText.setVisibility(View.VISIBLE);
                if (ObjectsUtils.isNotEmpty(currentBlocker.getType())) {
                    headerText.setTextAppearance(context, R.style.heading_medium_24_black_86);
                }
            }
            if (null != currentBlocker.getText()) {
                bodyWebView.setVisibility(View.VISIBLE);
                bodyWebView.getSettings().setJavaScriptEnabled(true);
                bodyWebView.loadDataWithBaseURL(null, currentBlocker.getText(), "text/html", "utf-8", null);
                bodyWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (ObjectsUtils.isNonNull(currentBlocker) && ObjectsUtils.isNotEmpty(currentBlocker.getType())) {
                            ConsentAnalytics.trackTermsLinkClicked(flow, currentBlocker.getBlockerType(), currentBlocker.getType());
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(i);
                        return true;
                    }
                });
            }
            if (ObjectsUtils.isNotEmpty(currentBlocker.getIcon())) {
                iconView.setVisibility(View.VISIBLE);
                // Glide shows the same fill drawable both while loading and on failure.
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.background_fill_new)
                        .error(R.drawable.background_fill_new);
                Glide.with(context).load(currentBlocker.getIcon()).apply(requestOptions).into(iconView);
            }

            List<String> ctaList = currentBlocker.getCtaList();

            // With a CTA list, index 0 labels cancel and index 1 labels confirm, and each button
            // is shown only if its entry is non-empty. For example, ["Later", "Agree"] shows both
            // buttons and ["", "Agree"] shows only confirm. Without a list, primaryCTA labels
            // confirm and secondaryCTA labels cancel.
            if (null != ctaList && ctaList.size() > 0) {
                if (ObjectsUtils.isNotEmpty(ctaList.get(0))) {
                    cancelCTA = ctaList.get(0);
                    cancelButton.setVisibility(View.VISIBLE);
                }
                if (ctaList.size() > 1) {
                    if (ObjectsUtils.isNotEmpty(ctaList.get(1))) {
                        confirmCTA = ctaList.get(1);
                        confirmButton.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (currentBlocker.getPrimaryCTA() != null) {
                    confirmCTA = currentBlocker.getPrimaryCTA();
                    confirmButton.setVisibility(View.VISIBLE);
                }
                if (currentBlocker.getSecondaryCTA() != null) {
                    cancelCTA = currentBlocker.getSecondaryCTA();
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }

            cancelButton.setButtonText(cancelCTA);
            confirmButton.setButtonText(confirmCTA);
        }


    }

    /**
     * Drops trailing '\n' characters one at a time: "Hi\n\n" becomes "Hi", text made only of
     * newlines becomes empty, and null or empty input is returned unchanged.
     */
    public static CharSequence trimTrailingNewlines(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int len = text.length() - 1;
        while (len >= 0 && text.charAt(len) == '\n') {
            text = text.subSequence(0, len);
            len = text.length() - 1;
        }
        return text;
    }

    /**
     * Ends the flow once every blocker has been shown or none is left unshown; otherwise it binds
     * the next one in place. With three fresh blockers the constructor leaves shownCount at 1. Two
     * calls show the second and third, and the third call sees 3 == 3, dismisses and fires
     * onFlowComplete with the latest choice.
     */
    public void advanceOrFinish(boolean accepted) {
        // A null or empty list gives a total of 0.
        int total = ObjectsUtils.isNotEmptyList(blockers) ? blockers.size() : 0;
        ConsentAnalytics.trackNextBlocker(String.valueOf(shownCount), String.valueOf(total), flow);
        // When the counts differ, showNextBlocker runs and, if it succeeds, moves currentBlocker
        // on as a side effect.
        if (shownCount == total || !showNextBlocker()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onFlowComplete(accepted);
        } else {
            populateViews();
        }
    }

    @Override
    public void deBounceOnClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_cta) {
            ctaClicked = true;
            // For typed blockers this method neither advances the sheet nor calls the listener.
            // The choice goes to updateConsent and the cancel button stays loading.
            if (ObjectsUtils.isNonNull(currentBlocker) && ObjectsUtils.isNotEmpty(currentBlocker.getType())) {
                ConsentAnalytics.trackTermsLaterClicked(flow, currentBlocker.getBlockerType(), currentBlocker.getType());
                setButtonLoading(cancelButton);
                if (ObjectsUtils.isNonNull(rideService)) {
                    rideService.updateConsent(currentBlocker.getType(), false, mapFlowToSource(flow));
                }
            } else {
                // An untyped cancel steps the queue, or ends a single-sheet dialog at once with
                // false.
                if (ObjectsUtils.isNotEmptyList(blockers)) {
                    advanceOrFinish(false);
                } else {
                    listener.onFlowComplete(false);
                }
                // onFlowComplete has already fired by this point, so the host sees it before
                // onConsentDismissed.
                listener.onConsentDismissed();
            }

        } else if (id == R.id.confirm_cta) {
            ctaClicked = true;
            // The accepted flag is written onto the blocker data itself, for typed and untyped
            // blockers alike, before the branch.
            currentBlocker.setAccepted(true);
            if (ObjectsUtils.isNotEmpty(currentBlocker.getType())) {
                ConsentAnalytics.trackTermsAcceptClicked(flow, currentBlocker.getBlockerType(), currentBlocker.getType());
                setButtonLoading(confirmButton);
                if (ObjectsUtils.isNonNull(rideService)) {
                    rideService.updateConsent(currentBlocker.getType(), true, mapFlowToSource(flow));
                }
            } else {
                // Same split as cancel: a non-empty queue advances, otherwise the flow completes
                // with true.
                if (blockers != null && blockers.size() > 0) {
                    advanceOrFinish(true);
                } else {
                    listener.onFlowComplete(true);
                }
                // As with cancel, onFlowComplete comes before onConsentAccepted.
                listener.onConsentAccepted();
            }
        }

    }

    /**
     * Returns both buttons to an idle, clickable state after setButtonLoading. It needs show() to
     * have run first, because the buttons come from the inflated view.
     */
    public void resetButtons() {
        //Confirm Button
        confirmButton.setEnabled(true);
        confirmButton.getView().setEnabled(true);
        confirmButton.setLoading(false);
        confirmButton.setClickable(true);
        //Cancel Button
        cancelButton.setEnabled(true);
        cancelButton.getView().setEnabled(true);
        cancelButton.setLoading(false);
        cancelButton.setClickable(true);
    }

    public BookingBlockerSheetData getCurrentBlocker() {
        return currentBlocker;
    }

    /**
     * Matches without regard to case, so "ON_BOOK_NOW" gives "availability"; every other flow,
     * null included, gives "app_launch".
     */
    public String mapFlowToSource(String flow) {
        if ("on_book_now".equalsIgnoreCase(flow)) {
            return "availability";
        }
        return "app_launch";
    }

    public boolean wasCtaClicked() {
        return ctaClicked;
    }

    /** The sheet's view once show() has inflated it (null before), for a host that shows it in its own sheet. */
    public View getContentView() {
        return view;
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Only inflates and binds the views; nothing is displayed until showDialog is called.
     */
    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflateLayout(inflater);
        }
    }

    /**
     * Clearing the listener first keeps this dismissal from reaching the callback that was passed
     * to showDialog.
     */
    public void dismissSilently() {
        dialog.setOnDismissListener(null);
        dialog.dismiss();
    }

    public void showDialog(DialogInterface.OnDismissListener dismissListener) {
        if (view != null && currentBlocker != null) {
            // The view may still sit in a host's container after getContentView. A view can have
            // only one parent, so it is detached before setContentView.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            // Typed blockers log a terms-shown event with the flow and both types, and untyped
            // ones log the generic consent event; the source is logged in both cases.
            if (ObjectsUtils.isNotEmpty(currentBlocker.getType())) {
                ConsentAnalytics.trackTermsShown(flow, currentBlocker.getBlockerType(), currentBlocker.getType());
            } else {
                CustomerBookingConsentAnalytics.trackConsentShown();
            }
            CustomerBookingConsentAnalytics.trackConsentSource(source);

            dialog.setOnDismissListener(dismissListener);
            dialog.setContentView(view);

            // A "hard" blocker, in any letter case, can't be closed by back or an outside touch,
            // only by its buttons; every other blocker can.
            if (currentBlocker.getBlockerType() != null && currentBlocker.getBlockerType().equalsIgnoreCase("hard")) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            } else {
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
            }

            dialog.show();
            PaymentUtils.expandBottomSheet(view);
        }
    }
}

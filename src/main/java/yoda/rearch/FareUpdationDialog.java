/*
 * Builds the fare-update prompt as a detachable view. The constructor stores texts, image URL and
 * listener; show() inflates and binds them, and the caller places getView() in its own container.
 * Three buttons report to the listener: the positive one calls onPositiveAction, and both the
 * negative and failure buttons call onNegativeAction. Public setters then switch the dialog
 * between states, such as loading with the shimmer shown, loaded once setSubtitle hides the
 * shimmer, and the failure-or-upsell choice made by setUpsellVisible. All setters dereference
 * views bound in createView, so show() must have built the view first.
 */
package yoda.rearch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;

import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class FareUpdationDialog {
    private String title;
    private String subtitle;
    private String positiveLabel;
    private String negativeLabel;
    private String imageUrl;

    private Context context;
    private View inflatedView;
    private TextView negativeCta;
    private TextView positiveCta;
    private TextView subtitleView;
    private TextView failureCta;
    private TextView fareTitle;
    private TextView titleView;
    private AppCompatImageView imageView;

    private FareUpdationListener listener;
    private LinearLayout upsellLayout;
    private View shimmerLoader;
    private ConstraintLayout ctaLayout;

    public FareUpdationDialog(Context context, FareUpdationListener listener, String title, String subtitle,
                              String positiveLabel, String negativeLabel, String imageUrl) {
        this.context = context;
        this.listener = listener;

        this.imageUrl = imageUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
    }

    private void createView(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the caller that attaches getView() owns its
        // layout parameters.
        this.inflatedView = inflater.inflate(R.layout.fare_updation_dialog, null);
        titleView = inflatedView.findViewById(R.id.dialog_title);
        shimmerLoader = inflatedView.findViewById(R.id.sub_text_shimmer_loader);
        fareTitle = inflatedView.findViewById(R.id.fare_title);
        subtitleView = inflatedView.findViewById(R.id.dialog_sub_title);
        imageView = inflatedView.findViewById(R.id.dialog_image);
        upsellLayout = inflatedView.findViewById(R.id.upsell_cta_layout);

        positiveCta = inflatedView.findViewById(R.id.positive_cta);
        positiveCta.setOnClickListener((DebounceClickListener) (view) -> onPositiveClick(view));
        // Enabled by default; setPositiveEnabled can change it later.
        setPositiveEnabled(true);

        // Set up the negative button listener
        negativeCta = inflatedView.findViewById(R.id.negative_cta);
        negativeCta.setOnClickListener((DebounceClickListener) (view) -> onNegativeClick(view));

        failureCta = inflatedView.findViewById(R.id.failure_cta);
        // The failure button has no callback of its own and reports the same onNegativeAction as
        // the negative button, so the listener cannot tell them apart.
        failureCta.setOnClickListener((DebounceClickListener) (view) -> onFailureClick(view));

        // Top title is optional hide if not set..
        if (TextUtils.isEmpty(title)) {
            // An empty or null title hides the title row, and a later setTitle sets its text but
            // does not make it visible again.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        positiveCta.setText(positiveLabel);
        negativeCta.setText(negativeLabel);
        negativeCta.setVisibility(View.VISIBLE);

        imageView.setVisibility(View.VISIBLE);
        ctaLayout = inflatedView.findViewById(R.id.cta_layout);

        // With no URL the image view keeps the layout's drawable unless setImageResource supplies
        // one; a failed load shows the mock drawable.
        if (ObjectsUtils.isNotEmpty(imageUrl)) {
            GlideHelper.withContext(imageView.getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.drawable_mock_image)
                    .error(R.drawable.drawable_mock_image) // show this image when given url fails
                    .into(imageView);
        }
    }

    private void onPositiveClick(View view) {
        listener.onPositiveAction();
    }

    private void onNegativeClick(View view) {
        listener.onNegativeAction();
    }

    private void onFailureClick(View view) {
        listener.onNegativeAction();
    }

    public void setCtaLayoutVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the button area's space reserved, so hiding the buttons
        // does not shift the rest of the dialog.
        ctaLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setNegativeEnabled(boolean enabled) {
        negativeCta.setEnabled(enabled);
    }

    public void setPositiveEnabled(boolean enabled) {
        positiveCta.setEnabled(enabled);
    }

    public View getView() {
        return inflatedView;
    }

    /**
     * After any call exactly one of the failure button and the upsell layout is visible: true
     * shows the upsell options, false shows the failure button.
     */
    public void setUpsellVisible(boolean isUpsellVisible) {
        if (isUpsellVisible) {
            failureCta.setVisibility(View.GONE);
            upsellLayout.setVisibility(View.VISIBLE);
        } else {
            failureCta.setVisibility(View.VISIBLE);
            upsellLayout.setVisibility(View.GONE);
        }
    }

    public void setPrimaryButtonVisible(boolean visible) {
        positiveCta.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSecondaryButtonVisible(boolean visible) {
        negativeCta.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageVisible(boolean visible) {
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The shimmer in the subtitle slot, shown while the fare loads.
     */
    public void setLoaderVisible(boolean visible) {
        shimmerLoader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBodyVisible(boolean visible) {
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            createView(inflater);
        }

    }

    public void setImageResource(int drawableId) {
        // Resolves the drawable through the constructor's context rather than the image view's,
        // and replaces the image view's current drawable.
        imageView.setImageDrawable(ContextCompat.getDrawable(context, drawableId));
    }

    public void setFailureText(String failureText) {
        failureCta.setText(failureText);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Each call also applies the heading text style.
        titleView.setTextAppearance(context, R.style.heading_medium_24_black_86);
    }

    public void setNegativeText(String text) {
        negativeCta.setText(text);
    }

    public void setPositiveText(String text) {
        positiveCta.setText(text);
    }

    public void setSubtitle(String subTitle) {
        // The shimmer occupies the subtitle slot, so any subtitle update ends loading; an empty
        // subtitle then hides the slot entirely, e.g. setSubtitle("") leaves neither shimmer nor
        // text.
        shimmerLoader.setVisibility(View.GONE);
        if (ObjectsUtils.isNotEmpty(subTitle)) {
            this.subtitleView.setText(subTitle);
            this.subtitleView.setVisibility(View.VISIBLE);
        } else {
            this.subtitleView.setVisibility(View.GONE);
        }
    }

    public interface FareUpdationListener {
        void onPositiveAction();

        void onNegativeAction();
    }
}

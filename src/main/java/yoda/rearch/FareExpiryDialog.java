/*
 * Builds the fare-expiry prompt as a plain view rather than a window. The constructor only stores
 * the texts, image URL and listener; show() inflates the layout and binds them, and the caller
 * hosts whatever getView() returns. The two buttons forward to the listener's positive and
 * negative callbacks. Later calls to setFareTitle replace the shimmer placeholder with the fare
 * text, or hide both. Every setter touches views found in createView, so show() must run first; if
 * the inflater service is unavailable, no view is built and getView() returns null.
 */
package yoda.rearch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lorvinor.customer.GlideHelper;
import com.lorvinor.customer.R;

import yoda.utils.ObjectsUtils;

import quanolor.clicklistener.DebounceClickListener;

public class FareExpiryDialog {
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
    private TextView fareTitle;
    private TextView titleView;
    private AppCompatImageView imageView;

    private FareExpiryListener listener;
    private View shimmerLoader;

    public FareExpiryDialog(Context context, FareExpiryListener listener, String title, String subtitle,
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
        // Inflating with a null parent means the layout's root layout attributes are not applied,
        // so the host that adds getView() decides how it is laid out.
        this.inflatedView = inflater.inflate(R.layout.fare_expiry_dialog, null);
        titleView = inflatedView.findViewById(R.id.dialog_title);
        shimmerLoader = inflatedView.findViewById(R.id.shimmer_loader);
        fareTitle = inflatedView.findViewById(R.id.fare_title);
        subtitleView = inflatedView.findViewById(R.id.dialog_sub_title);
        imageView = inflatedView.findViewById(R.id.dialog_image);

        positiveCta = inflatedView.findViewById(R.id.positive_cta);
        positiveCta.setOnClickListener((DebounceClickListener) (view) -> onPositiveClick(view));
        // The positive button starts enabled, and onFareQuoteReceived later sets the same state
        // again.
        setPositiveEnabled(true);

        // Set up the negative button listener
        negativeCta = inflatedView.findViewById(R.id.negative_cta);
        negativeCta.setOnClickListener((DebounceClickListener) (view) -> onNegativeClick(view));

        // The subtitle is set as given, even when null or empty, unlike the title below, which is
        // hidden when empty.
        setSubtitle(subtitle);
        // Top title is optional hide if not set..
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        positiveCta.setText(positiveLabel);
        negativeCta.setText(negativeLabel);
        negativeCta.setVisibility(View.VISIBLE);

        // The image view is always shown. With an empty URL nothing is loaded, so it keeps
        // whatever the layout gives it, and a failed load falls back to the same mock drawable as
        // the placeholder.
        imageView.setVisibility(View.VISIBLE);
        if (ObjectsUtils.isNotEmpty(imageUrl)) {
            GlideHelper.withContext(imageView.getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.drawable_mock_image)
                    .error(R.drawable.drawable_mock_image) // show this image when given url fails
                    .into(imageView);
        }
    }

    private void onPositiveClick(View view) {
        listener.onPositiveClick();
    }

    private void onNegativeClick(View view) {
        listener.onNegativeClick();
    }

    // Once the fare quote is in, the positive button can accept it.
    public void onFareQuoteReceived() {
        setPositiveEnabled(true);
    }

    public void setPositiveEnabled(boolean enabled) {
        positiveCta.setEnabled(enabled);
    }

    public View getView() {
        return inflatedView;
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            createView(inflater);
        }

    }

    public void setFareTitle(String fareTitle) {
        // The shimmer is hidden on every call, so passing an empty fare title ends the loading
        // state with neither shimmer nor fare text visible.
        shimmerLoader.setVisibility(View.GONE);
        if (ObjectsUtils.isNotEmpty(fareTitle)) {
            this.fareTitle.setText(fareTitle);
            this.fareTitle.setVisibility(View.VISIBLE);
        } else {
            this.fareTitle.setVisibility(View.GONE);
        }

    }

    public void setSubtitle(String subTitle) {
        this.subtitleView.setText(subTitle);
    }

    public interface FareExpiryListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}

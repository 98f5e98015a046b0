/*
 * Shows a bottom sheet for an out-of-service error card, with an image, two texts and a single
 * button. A tap on the button goes to a listener and then closes the sheet. Callers use create to
 * set the card and listener and then call show, which inflates the layout, binds it and logs the
 * shown event with the session ids captured at construction.
 */
package yoda.rearch.core.rideservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.models.ErrorCards;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class NoServiceModal extends BottomSheetDialog implements DebounceClickListener {

    private AppCompatTextView header;
    private AppCompatTextView subHeader;
    private AppCompatTextView ctaButton;
    private AppCompatImageView locationImage;
    private ErrorCards card;
    private NoServiceModalListener listener;
    private CustomerSession userConfig;

    /**
     * Reads the session once; deepLinkId and pushRequestId return null when it was absent at that
     * moment.
     */
    private NoServiceModal(@NonNull Context context) {
        super(context, R.style.bottomSheetDialogStyle);
        userConfig = BookingRepository.getInstance().getDetailsLive().getValue();
    }

    /**
     * Matches without regard to case, so any casing of "ARRIVING_SHORTLY" picks the arriving
     * image; every other key, null included, gets the default no-service drawable.
     */
    private void setImage (String imageName) {
        if ("ARRIVING_SHORTLY".equalsIgnoreCase(imageName)) {
            locationImage.setImageResource(R.drawable.ic_arriving_shortly);
        } else {
            locationImage.setImageResource(R.drawable.no_service_with_shadow);
        }
    }

    private void bindViews(View view) {
        ctaButton = view.findViewById(R.id.change_location_btn);
        header = view.findViewById(R.id.header);
        subHeader = view.findViewById(R.id.sub_header);
        locationImage = view.findViewById(R.id.location_image);
        ctaButton.setOnClickListener(this);
    }

    public static NoServiceModal create(Context context, ErrorCards card, NoServiceModalListener listener) {
        NoServiceModal fragment = new NoServiceModal(context);
        fragment.card = card;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * A null card leaves the layout's own texts and image in place.
     */
    private void bindCard(ErrorCards card) {
        if(!ObjectsUtils.isNonNull(card)) return;
        setImage(card.getImageKey());
        header.setText(card.getHeader());
        subHeader.setText(card.getBody());
        ctaButton.setText(card.getCtaText());
    }

    @Override
    public void deBounceOnClick(View v) {
        if (v.getId() == R.id.change_location_btn) {
            if (listener != null) {
                listener.onCtaClick(card);
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        showLayout();
        super.show();
        DiscoveryAnalytics.trackOutOfServiceCardShown(
            card != null ? card.getImageKey() : "",
            pushRequestId(),
            deepLinkId(),
            "home"
        );
    }

    public String deepLinkId() {
        return ObjectsUtils.isNonNull(userConfig) ? userConfig.getDeepLinkId() : null;
    }

    public String pushRequestId() {
        return ObjectsUtils.isNonNull(userConfig) ? userConfig.getPushRequestId() : null;
    }

    public void showLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_no_service_modal, null, false);
        setContentView(v);
        bindViews(v);
        bindCard(card);
    }

    public interface NoServiceModalListener {
        void onCtaClick(ErrorCards card);
    }

}

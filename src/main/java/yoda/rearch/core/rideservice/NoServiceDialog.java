/*
 * Shows a bottom sheet for an out-of-service or outstation-upsell error card and passes button
 * taps to a listener. Callers build it with create, which stores the card, drop location and
 * listener, and then call show. show inflates the layout, binds the views and card text and logs
 * analytics, so those fields must be set before show runs. The session snapshot read at
 * construction supplies the deep link and push request ids for the shown event. A card type of
 * "OUTSTATION_UPSELL" changes both how the card is bound and what the primary button does.
 */
package yoda.rearch.core.rideservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.squareup.phrase.Phrase;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.models.ErrorCards;
import yoda.utils.ObjectsUtils;
import quanolor.clicklistener.DebounceClickListener;

public class NoServiceDialog extends BottomSheetDialog implements DebounceClickListener {

    private AppCompatTextView header;
    private AppCompatTextView subHeader;
    private AppCompatTextView primaryButton;
    private AppCompatTextView secondaryButton;

    private ErrorCards card;
    private LocationData location;
    private NoServiceDialogListener listener;
    private CustomerSession userConfig;

    /**
     * Private, so instances come only from create. Clearing FLAG_DIM_BEHIND leaves the screen
     * behind the sheet undimmed. The session is read once here, so later session changes never
     * reach deepLinkId or pushRequestId.
     */
    private NoServiceDialog(@NonNull Context context) {
        super(context, R.style.bottomSheetDialogStyle);
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        userConfig = BookingRepository.getInstance().getDetailsLive().getValue();
    }

    /**
     * With no card, the views keep whatever the layout defines. For upsell cards the header is a
     * Phrase pattern whose {drop} key takes the drop location name, or a string resource when the
     * location or its name is missing; Phrase rejects a pattern that lacks that key. The CTA texts
     * also shift for upsell cards: primaryCtaText goes on the primary button and ctaText moves to
     * the secondary button, which is made visible only here.
     */
    private void bindCard(ErrorCards card) {
        if (!ObjectsUtils.isNonNull(card)) return;
        String headerText = card.getHeader();
        subHeader.setText(card.getBody());
        primaryButton.setText(card.getCtaText());
        if("OUTSTATION_UPSELL".equals(card.getCardType())){
            primaryButton.setText(card.getPrimaryCtaText());
            secondaryButton.setText(card.getCtaText());
            secondaryButton.setVisibility(View.VISIBLE);
            String dropName = (this.location!=null && ObjectsUtils.isNotEmpty(this.location.mName))
                    ? this.location.mName
                    : getContext().getString(R.string.daily_to_outstation_header);
            headerText = Phrase.from(headerText).put("drop", dropName).format().toString();
        }
        header.setText(headerText);
    }

    private void showLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_no_service_dialog, null, false);
        setContentView(v);
        bindViews(v);
        bindCard(card);
        if (card != null && "OUTSTATION_UPSELL".equals(card.getCardType())) {
            trackUpsellShown();
        }
    }

    private void trackUpsellShown() {
        Analytics.logEvent("daily_panel_to_os_new_shown", new HashMap<>());
    }

    private String cardType() {
        return card != null ? card.getCardType() : null;
    }

    /**
     * Does nothing without a card type or a listener. Upsell cards log the book click and call
     * onPrimaryBookClick. Any other type sends the primary tap to onSecondaryClick, the same
     * callback the secondary button uses. The dialog does not dismiss itself.
     */
    private void onPrimaryClick() {
        String type = cardType();
        if (ObjectsUtils.isNotEmpty(type) && listener != null) {
            if (type.equals("OUTSTATION_UPSELL")) {
                trackEvent("daily_panel_to_book_os_click");
                listener.onPrimaryBookClick();
            } else {
                listener.onSecondaryClick(card);
            }
        }
    }

    private void bindViews(View view) {
        primaryButton = view.findViewById(R.id.button_primary);
        primaryButton.setOnClickListener(this);

        secondaryButton = view.findViewById(R.id.button_secondary);
        secondaryButton.setOnClickListener(this);

        header = view.findViewById(R.id.header);
        subHeader = view.findViewById(R.id.sub_header);
    }

    public static NoServiceDialog create(Context context, ErrorCards card, LocationData location, NoServiceDialogListener listener) {
        NoServiceDialog fragment = new NoServiceDialog(context);
        fragment.card = card;
        fragment.location = location;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * The "type" property is added only when a card is set, so calls without a card log the action
     * with empty properties.
     */
    public void trackEvent(String action) {
        Map<String, String> properties = new HashMap<>();
        if(card != null){
            properties.put("type", card.getCardType());
        }
        Analytics.logEvent(action, properties);
    }


    @Override
    public void deBounceOnClick(View v) {
        switch (v.getId()) {
            case R.id.button_primary:
                onPrimaryClick();
                break;
            case R.id.button_secondary:
                if (listener != null) {
                    listener.onSecondaryClick(card);
                }
                break;

        }
    }

    /**
     * Each call inflates and binds the layout again and logs the shown event again. An empty image
     * key is passed when no card is set.
     */
    @Override
    public void show() {
        showLayout();
        super.show();
        DiscoveryAnalytics.trackOutOfServiceCardShown(
            card != null ? card.getImageKey() : "",
            pushRequestId(),
            deepLinkId(),
            "category");
    }

    public String deepLinkId() {
        return ObjectsUtils.isNonNull(userConfig) ? userConfig.getDeepLinkId() : null;
    }

    public String pushRequestId() {
        return ObjectsUtils.isNonNull(userConfig) ? userConfig.getPushRequestId() : null;
    }

    public interface NoServiceDialogListener {
        void onSecondaryClick(ErrorCards card);
        void onPrimaryBookClick();
    }

}

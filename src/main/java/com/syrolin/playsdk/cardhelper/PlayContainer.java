/*
 * Feeds cards from a play card provider into an Epoxy-backed feed container. The constructor sets
 * up the shared PlaySdk and registers a CardObserver. That observer's add, update and remove
 * callbacks keep two parallel lists in step: the source cards, and the Epoxy models that
 * buildModel makes from them by switching on view type. Host lifecycle calls go to each
 * CardLifecycle the provider registers. bind passes trip text to the provider and, through the
 * state counter in buildCardParam, hands it a CardParam at most once; visibility events are mapped
 * back to cards by position for tracking.
 */
package com.syrolin.playsdk.cardhelper;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.w;

import com.airbnb.epoxy.EpoxyModel;
import com.syrolin.playsdk.OlaPlayViewProvider;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.models.CardParam;
import com.syrolin.playsdk.models.OlaPlayCardViewType;
import com.syrolin.playsdk.models.PlayCard;
import com.syrolin.playsdk.uidesign.tracking.CardTracker;
import com.syrolin.playsdk.uidesign.cards.AdLargeCardView;
import com.syrolin.playsdk.uidesign.cards.AdSmallCardView;
import com.syrolin.playsdk.uidesign.cards.BasicCardView;
import com.syrolin.playsdk.uidesign.cards.BrowseCardView;
import com.syrolin.playsdk.uidesign.cards.BtCardView;
import com.syrolin.playsdk.uidesign.cards.CarouselCardView;
import com.syrolin.playsdk.uidesign.cards.MediaCardView;
import com.syrolin.playsdk.uidesign.cards.NetworkCardView;
import com.syrolin.playsdk.uidesign.cards.WifiCardView;
import com.syrolin.playsdk.utils.MediaUtils;

import garvoro.contracts.ContainerWithImpression;
import garvoro.contracts.FeedParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cardsdk.feed.core.model.ViewCard;
import cardsdk.feed.core.callback.CardLifecycle;
import cardsdk.feed.core.callback.CardObserver;

import feedmodel.container.CardVisibleEvent;
import feedmodel.container.ContainerData;
import feedmodel.container.TrackEvent;

public class PlayContainer extends ContainerWithImpression {

    /**
     * Shared by all instances; built with impressions turned on and passed to the superclass.
     */
    private static final ImpressionConfig DEFAULT_CONFIG = ImpressionConfig.Companion.withImpressions(true).build();

    /**
     * Handed out as the live list by getModels, so later card callbacks change what the caller
     * already holds.
     */
    private final List<EpoxyModel<?>> models = Collections.synchronizedList(new ArrayList<>());
    private String tag = PlayContainer.class.getCanonicalName();
    /**
     * Filled by the provider through onLifecycleRegistered without duplicates; the forwarding
     * lifecycle methods notify entries in registration order.
     */
    private List<CardLifecycle> observers = new ArrayList<>();
    Context appContext;
    /**
     * Parallel to models: position i here belongs to position i there, which is why inserts,
     * replaces and removes use the same index on both lists. The synchronized wrapper guards
     * single calls, not sequences of calls.
     */
    private final List<ViewCard> cards = Collections.synchronizedList(new ArrayList<>());
    /**
     * bind passes a CardParam to the provider only while this is true; nothing in this class sets
     * it to false.
     */
    boolean enabled = true;
    private OlaPlayViewProvider viewProvider;
    /**
     * Counts calls to buildCardParam: 0 before any call, 1 after the first, 2 after any later
     * call.
     */
    int state = 0;
    /**
     * Assigned only in bind, so buildCardParam needs a prior bind.
     */
    private CardData cardParam;

    /**
     * The application context is kept rather than the passed one. The SDK receives the feed params
     * and is marked feed-enabled, and the provider is initialized before createCardProvider
     * registers the observer for the given card id.
     */
    public PlayContainer(w lifecycleOwner, Context context, int cardId, FeedParams feedParams) {
        super(lifecycleOwner, DEFAULT_CONFIG);
        appContext = context.getApplicationContext();
        PlaySdk.getInstance().setFeedParams(feedParams);
        viewProvider = new OlaPlayViewProvider(appContext, false);
        viewProvider.initialize();
        PlaySdk.getInstance().setFeedEnabled(true);
        viewProvider.createCardProvider(cardId, new CardObserver() {
            @Override
            public boolean onCardAdded(ViewCard ViewCard, int index) {
                Logger.debug(tag, "card added: " + ViewCard.getCardId());
                MediaUtils.refreshState();
                // Non-renderable cards are logged but never reach the lists, so a later update or
                // remove for them finds no index and does nothing; each callback returns true
                // either way.
                if (ViewCard.isRenderable()) {
                    addCard(ViewCard, index);
                }
                return true;
            }

            @Override
            public boolean onCardUpdated(ViewCard ViewCard) {
                Logger.debug(tag, "card updated :: " + ViewCard.getCardId());
                MediaUtils.refreshState();
                if (ViewCard.isRenderable()) {
                    updateCard(ViewCard);
                }
                return true;
            }

            @Override
            public boolean onCardRemoved(ViewCard ViewCard) {
                Logger.debug(tag, "card removed: " + ViewCard.getCardId());
                MediaUtils.refreshState();
                if (ViewCard.isRenderable()) {
                    removeCard(ViewCard);
                }
                return true;
            }

            @Override
            public void onLifecycleRegistered(CardLifecycle cardLifecycle) {
                MediaUtils.refreshState();
                // A lifecycle registered twice is stored once, so it is not notified twice per
                // event.
                if (!observers.contains(cardLifecycle)) {
                    observers.add(cardLifecycle);
                }
            }
        });
    }

    /**
     * Removes the entry from both lists at the same position to keep them aligned; a card not in
     * the list (index -1) is ignored, and no change notification is sent here.
     */
    private void removeCard(ViewCard ViewCard) {
        int index = indexOfCard(ViewCard);
        if (index != -1) {
            models.remove(index);
            cards.remove(index);
        }
    }

    /**
     * Rebuilds the model at the card's current position and asks the SDK's card observer to
     * refresh. The cards list keeps the entry that indexOf matched as equal, and when the SDK has
     * no observer the change is only logged.
     */
    private void updateCard(ViewCard ViewCard) {

        int index = indexOfCard(ViewCard);
        if (index != -1) {
            EpoxyModel<?> model = buildModel(ViewCard);
            models.set(index, model);
            if (PlaySdk.getInstance().getCardObserver() != null) {
                PlaySdk.getInstance().getCardObserver().notifyDataChanged();
            } else {
                Logger.info(tag, "getCardObserver is returning null");
            }
        }
    }

    /**
     * Copies the card's media fields onto the view; the fixed id "media" gives the same Epoxy
     * identity on every rebuild.
     */
    private EpoxyModel buildMediaModel(PlayCard card) {
        MediaCardView model = new MediaCardView();
        model.id("media");
        model.setCard(card);
        model.setMediaInfo(card.getMediaInfo());
        model.setPlaybackState(card.getPlaybackState());
        model.setTrackTitle(card.getTrackTitle());
        model.setArtwork(card.getArtwork());
        model.setArtistName(card.getArtistName());
        model.setAlbumName(card.getAlbumName());
        return model;
    }

    /**
     * Besides the card, the network view also receives this container's view provider.
     */
    private EpoxyModel buildNetworkModel(PlayCard card) {
        NetworkCardView model = new NetworkCardView();
        model.id("network");
        model.setCard(card);
        model.setViewProvider(viewProvider);
        return model;
    }

    private EpoxyModel buildWifiModel(PlayCard card) {
        WifiCardView model = new WifiCardView();
        model.id("wifi");
        model.setCard(card);
        return model;
    }

    /**
     * Only create, destroy, start and stop are forwarded to registered lifecycles; onPause and
     * onResume do nothing.
     */
    @Override
    public void onCreate() {
        for (CardLifecycle cardLifecycle : observers) {
            cardLifecycle.onCreate();
        }
    }

    @Override
    public void onDestroy() {
        for (CardLifecycle cardLifecycle : observers) {
            cardLifecycle.onDestroy();
        }
    }

    @Override
    public void onStart() {
        for (CardLifecycle cardLifecycle : observers) {
            cardLifecycle.onStart();
        }
    }

    @Override
    public void onStop() {
        for (CardLifecycle cardLifecycle : observers) {
            cardLifecycle.onStop();
        }
    }

    /**
     * Matches through the card's equals via List.indexOf and gives -1 when the card is absent.
     */
    private int indexOfCard(ViewCard ViewCard) {
        return cards.indexOf(ViewCard);
    }

    /**
     * An index already occupied is overwritten in both lists; otherwise the pair is inserted
     * there. Example: with three models, index 1 replaces the second entry and index 3 appends a
     * fourth. The model is null when buildModel has no case for the view type.
     */
    private void addCard(ViewCard ViewCard, int index) {
            EpoxyModel<?> model = buildModel(ViewCard);
                if (models.size() > index) {
                    models.set(index, model);
                    cards.set(index, ViewCard);
                } else {
                    models.add(index, model);
                    cards.add(index, ViewCard);
                }
    }

    /**
     * Time-suffixed ids change on every build, so Epoxy treats each rebuild of this card as a new
     * item rather than an update of the old one.
     */
    private EpoxyModel buildAdLargeModel(PlayCard card) {
        AdLargeCardView model = new AdLargeCardView();
        model.id("adLarge" + System.currentTimeMillis());
        model.setCard(card);
        return model;
    }

    private EpoxyModel buildAdSmallModel(PlayCard card) {
        AdSmallCardView model = new AdSmallCardView();
        model.id("adSmall" + System.currentTimeMillis());
        model.setCard(card);
        return model;
    }

    private EpoxyModel buildBasicModel(PlayCard card) {
        BasicCardView model = new BasicCardView();
        model.id("basic");
        model.setCard(card);
        return model;
    }

    private EpoxyModel buildBrowseModel(PlayCard card) {
        BrowseCardView model = new BrowseCardView();
        model.id("browse" + System.currentTimeMillis());
        model.setCard(card);
        // Categories and the click listener come from the SDK singleton at build time, not from
        // the card.
        model.setCategories(PlaySdk.getInstance().getBrowseCategories());
        model.setClickListener(PlaySdk.getInstance().getBrowseClickListener());
        return model;
    }

    private EpoxyModel buildCarouselModel(PlayCard card) {
        CarouselCardView model = new CarouselCardView();
        model.id("carousel" + System.currentTimeMillis());
        model.setCard(card);
        return model;
    }

    /**
     * True only right after the first call to buildCardParam, so card data is handed to the provider once.
     */
    private boolean isPending() {
        return state == 1;
    }

    /**
     * Advances state before anything else, even when the result turns out null. Returns null when
     * the bound data has no car id; otherwise copies the bound CardData fields into a new
     * CardParam.
     */
    public CardParam buildCardParam() {
        if (state == 1) {
            state = 2;
        } else if (state == 0) {
            state = 1;
        }
        return cardParam.getCarId() != null ? new CardParam.Builder()
                .userId(cardParam.getUserId())
                .bookingId(cardParam.getBookingId())
                .carId(cardParam.getCarId())
                .deviceId(cardParam.getDeviceId())
                .latitude(cardParam.getLatitude())
                .longitude(cardParam.getLongitude())
                .pickupAddress(cardParam.getPickupAddress())
                .dropAddress(cardParam.getDropAddress())
                .tripStatus(cardParam.getTripStatus())
                .serviceType(cardParam.getServiceType())
                .city(cardParam.getCity())
                .category(cardParam.getCategory())
                .build() : null;
    }

    /**
     * The cast means any ViewCard that is not a PlayCard throws ClassCastException. The view type
     * picks the builder, and a type without a case yields null.
     */
    private EpoxyModel<?> buildModel(ViewCard ViewCard) {
        EpoxyModel<?> model = null;
        PlayCard component = (PlayCard) ViewCard;
        switch (component.getViewType()) {
            case PLAY_BROWSE_CARD:
                Logger.debug(tag, "Browse card");
                model = buildBrowseModel(component);
                break;
            case CAROUSEL:
                Logger.debug(tag, "Carousel card");
                model = buildCarouselModel(component);
                break;
            case BT_CARD:
                Logger.debug(tag, "BT card");
                model = buildBtModel(component);
                break;
            case AD_SMALL:
                Logger.debug(tag, "Small ad");
                model = buildAdSmallModel(component);
                break;
            case AD_LARGE:
                Logger.debug(tag, "Large ad");
                model = buildAdLargeModel(component);
                break;
            case ON_BOARDING:
                Logger.debug(tag, "basic card");
                model = buildBasicModel(component);
                break;
            case FREE_WIFI:
                Logger.debug(tag, "wifi card");
                model = buildWifiModel(component);
                break;
            case MEDIA:
                Logger.debug(tag, "Media card");
                model = buildMediaModel(component);
                break;
            case NETWORK:
                Logger.debug(tag, "Network card");
                model = buildNetworkModel(component);
                break;
            default:
                Logger.debug(tag, "unknown card");
                model = null;
                break;
        }
        return model;
    }

    /**
     * The id is the card name followed by the build time in milliseconds, e.g. name "bt" at 1000
     * gives "bt1000".
     */
    private EpoxyModel buildBtModel(PlayCard card) {
        BtCardView model = new BtCardView();
        model.id(card.getCardName() + System.currentTimeMillis());
        model.setCard(card);
        return model;
    }


    /**
     * Both binders pass their values straight to the view provider.
     */
    public void bindCard(int cardType, String cardId) {
        viewProvider.setSessionConfig(cardType, cardId);
    }

    public void bindCardText(String text1, String text2){
        viewProvider.setCarAndTrip(text1, text2);
    }

    @Override
    public List<EpoxyModel<?>> getModels() {
        Logger.info("models ", "Received epoxy models");
        return models;
    }

    /**
     * Requires the ContainerData to be a CardData. With an empty session nothing is sent and state
     * stays put. Otherwise both text pairs go to the provider in that order, then buildCardParam
     * advances state. The provider gets the param only if it is non-null, enabled is true and this
     * is the first buildCardParam call. Example: a first bind with a car id sends it, and a second
     * bind moves state to 2 and sends nothing. A first bind without a car id also uses up that one
     * chance.
     */
    @Override
    public void bind(ContainerData containerData) {
        Logger.info("PlayContainer", "update() called");
        cardParam = (CardData)containerData;
            if (!TextUtils.isEmpty(cardParam.getCardSession())){
                bindCardText(cardParam.getCarType(), cardParam.getTripId());
                bindCardText(cardParam.getCarNumber(), cardParam.getTripSource());
                CardParam param = buildCardParam();
                if (param != null && enabled) {
                    Logger.debug(tag, "CardParam is not null");
                    if (isPending()) {
                        viewProvider.handleCardData(param);
                    }
                }
                else if(param == null)
                {
                    Logger.debug(tag,"CardParam is null");
                }
            } else {
                Logger.debug(tag, "data not received in playContainer");
            }


    }

    /**
     * Returns the decimal string of the number, e.g. 7 gives "7".
     */
    @Override
    public String getCardId(int cardId) {
        Logger.debug(tag, "PlayContainer cardId: " + cardId);
        return String.valueOf(cardId);
    }

    @Override
    public void onTrackEvent(TrackEvent trackEvent) {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * The event id must be a decimal position in cards, since parseInt throws on anything else;
     * positions at or past the list size are ignored. A PlayCard found there gets a "view" event,
     * and a carousel card is also reported as a carousel view.
     */
    @Override
    public void trackCardVisible(CardVisibleEvent cardVisibleEvent) {


        Logger.debug(tag, "PlayContainer trackCardVisible ");
        int index = Integer.parseInt(cardVisibleEvent.getId());

        if (this.cards != null && this.cards.size() > 0 && index < this.cards.size()) {
            ViewCard viewCard = this.cards.get(index);
            if(viewCard != null && viewCard instanceof PlayCard)
            {
                Logger.debug(tag, "PlayContainer trackCardVisible play card");
                CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(appContext);
                PlayCard playCard = (PlayCard) viewCard;
                cardTracker.trackEvent(playCard, "view", null);
                if(playCard.getViewType() != null && playCard.getViewType() == OlaPlayCardViewType.CAROUSEL)
                {
                    PlaySdk.getInstance().getCardTracker(appContext).trackCarouselView(playCard);
                }
            }
        }
    }
}

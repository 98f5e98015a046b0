/*
 * Builds Epoxy inbox cards from communication-hub campaigns and reports render, view,
 * impression-cap and click analytics for them. setCampaigns stores the campaigns and a shared map
 * of sent impressions, then asks the contract to refresh. getModels rebuilds the card list by
 * template code and records which request id sits at each built position. getImpressionKey turns a
 * position into that request id, and bindImpression uses it to find the campaign again through
 * campaignsByRequestId. Click handlers call a weakly held CardActionListener or ConnectCtaHandler,
 * then log the click through sendClickEvent and DiscoveryAnalytics.
 */
package yoda.rearch.core.rideservice.discovery;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.google.gson.Gson;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.CommunicationHubTracker;
import com.lorvinor.communicationhub.models.CommunicationItem;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.commhub.CommunicationHubUtils;
import com.lorvinor.customer.model.FeedbackMetaData;
import com.lorvinor.customer.model.RidesPayloadDetails;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.communication_hub.CampaignAttributes;
import com.lorvinor.customer.model.communication_hub.CampaignButton;
import com.lorvinor.customer.model.communication_hub.CampaignMultiImagesProFeed;
import com.lorvinor.customer.model.communication_hub.ImpressionTrack;
import com.lorvinor.customer.model.communication_hub.MakeImpressionCall;
import com.lorvinor.customer.model.communication_hub.PaymentDetailsInbox;
import com.lorvinor.customer.model.CampaignPayload;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.garvoro.contracts.Container;
import com.lorvinor.garvoro.contracts.ContainerWithImpression;
import com.lorvinor.garvoro.models.ContainerData;
import com.lorvinor.garvoro.models.ContainerItem;
import com.lorvinor.garvoro.models.ImpressionData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import yoda.connect.ConnectCtaHandler;
import yoda.extensions.ActionDispatcher;
import yoda.oe.prebook.cards.InboxTemplate16Card;
import yoda.oe.prebook.cards.InboxTemplate16Card_;
import yoda.oe.prebook.cards.InboxTemplate17Card;
import yoda.oe.prebook.cards.InboxTemplate17Card_;
import yoda.payment.model.Instrument;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.core.rideservice.discovery.cards.InboxCategoryCard;
import yoda.rearch.core.rideservice.discovery.cards.InboxCategoryCard_;
import yoda.rearch.core.rideservice.discovery.cards.InboxFeedbackCard;
import yoda.rearch.core.rideservice.discovery.cards.InboxFeedbackCard_;
import yoda.rearch.core.rideservice.discovery.cards.InboxPendingPaymentCard;
import yoda.rearch.core.rideservice.discovery.cards.InboxPendingPaymentCard_;
import yoda.rearch.core.rideservice.discovery.cards.InboxReferralCard;
import yoda.rearch.core.rideservice.discovery.cards.InboxReferralCard_;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate10Card;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate10Card_;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate1Card;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate1Card_;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate22Card;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate22Card_;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate2Card;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate2Card_;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate5Card;
import yoda.rearch.core.rideservice.discovery.cards.InboxTemplate5Card_;
import yoda.rearch.core.rideservice.discovery.cards.InboxWorkflowCard_;
import yoda.rearch.interfaces.ChildCountProvider;
import yoda.rearch.models.RideActionRequest;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.rearch.models.inboxcards.PendingPaymentInbox;
import yoda.rearch.utils.InboxUtils;
import yoda.utils.ObjectsUtils;

/**
 * Serves as both the card source and the impression handler. getModels must run before
 * getImpressionKey and bindImpression can resolve keys, because both depend on the lists and map
 * that getModels fills.
 */
public class InboxContainer extends ContainerWithImpression {

    /**
     * Host contract. setCampaigns calls its notifyDataChanged after storing new data.
     */
    private final Container contract;
    /**
     * Campaigns in display order, stored as passed in. Null or empty gives no cards, no rendered
     * events and no impressions.
     */
    protected ArrayList<CommunicationItem<Campaign>> campaigns;
    protected String source;
    /**
     * Maps a request id to its campaign item for bindImpression. getModels adds an entry for every
     * campaign, including those that build no card. This class only adds entries, so ids from
     * earlier lists stay. A duplicate request id keeps the later item.
     */
    protected HashMap<String, CommunicationItem<Campaign>> campaignsByRequestId;
    protected List<EpoxyModel<?>> models = new ArrayList<>();
    /**
     * Weak, so the container does not keep the listener alive. Each card click reads it again when
     * the click happens.
     */
    public WeakReference<CardActionListener> listenerRef;
    private DataManager dataManager;
    /**
     * Campaign id to sent flag, shared with the caller through setCampaigns. bindImpression reads
     * and writes it so each campaign's tracking URL is called once per map. It must be non-null
     * before a matching impression arrives.
     */
    private HashMap<String, Boolean> impressionSent;
    /**
     * Request id of each card actually built, in model order, so index i matches the model at
     * position i. Campaigns that build no card are left out, which keeps the positions aligned.
     */
    private final List<String> modelRequestIds = new ArrayList<>();
    /** Reports how many card models the container currently holds. */
    protected ChildCountProvider childCountProvider = new ChildCountProvider() {
        @Override
        public int getChildCount() {
            // Reads the live list, so a card that asks after the build gets the final card count.
            // Only t2 and t12 cards are given this provider.
            return models.size();
        }
    };


    /**
     * Callbacks from card clicks to the host. Every dispatched click handler calls exactly one of
     * these and then logs a click event.
     */
    public interface CardActionListener {
        void onReferralShared();

        void onFeedbackSubmitted(FeedbackInbox feedbackInbox, float rating);

        void onWorkflowClicked(String ctaUrl, Campaign campaign);

        void openWebView(String url);

        void onPendingPaymentClicked(PendingPaymentInbox inbox);

        void onRideAction(RideActionRequest req);

        void onLinkTapped(String url);

        void onCategoryCtaClicked(String ctaUrl);

    }

    /**
     * The second super argument is null. source stays null with this constructor, and only t2 and
     * t12 cards read it.
     */
    public InboxContainer(LifecycleOwner lifecycleOwner,
                          Container contract) {
        super(lifecycleOwner, null);
        this.contract = contract;
        this.campaignsByRequestId = new HashMap<>();
    }

    /**
     * source is passed to t2 and t12 cards. The other templates use fixed strings such as "home"
     * or "side menu" instead.
     */
    public InboxContainer(LifecycleOwner lifecycleOwner,
                          Container contract, String source) {
        this(lifecycleOwner, contract);
        this.source = source;
    }

    /**
     * Both references are kept as given, not copied. Cards are rebuilt only when getModels runs
     * again, not here.
     */
    public void setCampaigns(ArrayList<CommunicationItem<Campaign>> campaigns, HashMap<String, Boolean> impressionSent) {
        this.campaigns = campaigns;
        this.impressionSent = impressionSent;
        contract.notifyDataChanged();
    }

    public void setListener(WeakReference<CardActionListener> listener) {
        listenerRef = listener;
    }

    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * An empty override. Campaign data arrives through setCampaigns instead.
     */
    @Override
    public void bindData(ContainerData data) {
    }

    /**
     * Starts from the params that CommunicationHubUtils builds for the item, then sets source to
     * "home" and adds the current session id. The source is "home" even for t16 cards, which are
     * built with "side menu".
     */
    protected void sendClickEvent(CommunicationItem<Campaign> item) {
        HashMap<String, String> event_params = CommunicationHubUtils.buildEventParams(item);
        event_params.put("source", "home");
        event_params.put("session_id", CustomerSession.getSessionId());
        CommunicationHub.logEvent("clicked", event_params);
    }

    /**
     * The lifecycle overrides below are empty, so this container does nothing on lifecycle
     * changes.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public List<EpoxyModel<?>> getModels() {
        // Rebuilds the same list instance on every call. A caller holding the list returned
        // earlier sees it cleared and refilled.
        models.clear();
        modelRequestIds.clear();
        if (campaigns != null && !campaigns.isEmpty()) {
            for (CommunicationItem<Campaign> item : campaigns) {
                Campaign campaign = item.getData();
                // Compared after the branch to tell whether this campaign added a card. Invalid t6
                // and t7 inboxes, t22 campaigns without a rides payload and unknown template codes
                // add none.
                int modelCountBefore = models.size();
                // Template codes are matched without regard to case. t1, t3 and t9 share one card
                // type.
                if ("t1".equalsIgnoreCase(campaign.template) || "t3".equalsIgnoreCase(campaign.template) || "t9".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate1Card.UiModel model = new InboxTemplate1Card.UiModel();
                    model.item = item;
                    model.title = campaign.title;
                    model.imageUrl = campaign.imageUrl;
                    model.source = "home";
                    model.bottomNavigationId = campaign.bottomNavigationId;
                    // Only the first button is used, and only when the list has items. Among t1,
                    // t2 and t10 cards, only t1 copies ctaRedirection.
                    if (ObjectsUtils.hasItems(campaign.buttons)) {
                        model.buttonTitle = campaign.buttons.get(0).title;
                        model.ctaUrl = campaign.buttons.get(0).ctaUrl;
                        model.ctaRedirection = campaign.buttons.get(0).ctaRedirection;
                        model.httpMethod = campaign.buttons.get(0).httpMethod;
                        model.toolbarTitle = campaign.buttons.get(0).toolbarTitle;
                        if (ObjectsUtils.isNotNull(campaign.buttons.get(0).postCallParams)) {
                            model.postCallParams = campaign.buttons.get(0).postCallParams;
                        }
                    }
                    // Rank is the 1-based position among built cards, not among campaigns. For
                    // campaigns [t1, invalid t6, t5], t1 gets 1, t6 builds nothing and t5 gets 2.
                    model.rank = models.size() + 1;
                    InboxTemplate1Card_ modelImageCard1_ = new InboxTemplate1Card_().id(campaign.campaignId);
                    modelImageCard1_.uiModel(model);
                    models.add(modelImageCard1_);
                } else if ("t2".equalsIgnoreCase(campaign.template) || "t4".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate2Card.UiModel model = new InboxTemplate2Card.UiModel();
                    model.item = item;
                    model.title = campaign.title;
                    model.shortDescription = campaign.shortDescription;
                    model.imageUrl = campaign.imageUrl;
                    model.source = "home";
                    model.bottomNavigationId = campaign.bottomNavigationId;
                    if (ObjectsUtils.hasItems(campaign.buttons)) {
                        model.buttonTitle = campaign.buttons.get(0).title;
                        model.ctaUrl = campaign.buttons.get(0).ctaUrl;
                        model.httpMethod = campaign.buttons.get(0).httpMethod;
                        model.toolbarTitle = campaign.buttons.get(0).toolbarTitle;
                        if (ObjectsUtils.isNotNull(campaign.buttons.get(0).postCallParams)) {
                            model.postCallParams = campaign.buttons.get(0).postCallParams;
                        }
                    }
                    model.rank = models.size() + 1;
                    // Unlike most templates, this card gets the constructor's source and the
                    // shared child-count provider.
                    InboxTemplate2Card modelImageCard1_ = new InboxTemplate2Card_().id(campaign.campaignId).source(source).uiModel(model);
                    modelImageCard1_.childCountProvider = childCountProvider;
                    models.add(modelImageCard1_);
                } else if ("t5".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate5Card.UiModel model = new InboxTemplate5Card.UiModel();
                    model.item = item;
                    model.title = campaign.title;
                    model.shortDescription = campaign.shortDescription;
                    model.imageUrl = campaign.imageUrl;
                    model.source = "home";
                    model.rank = models.size() + 1;
                    InboxTemplate5Card_ modelImageCard1_ = new InboxTemplate5Card_().id(campaign.campaignId);
                    modelImageCard1_.uiModel(model);
                    models.add(modelImageCard1_);
                } else if ("t6".equalsIgnoreCase(campaign.template)) {
                    // Payment fields are copied only when both actionAttributes and its payload
                    // exist. Otherwise the inbox keeps its defaults and isValid decides whether a
                    // card is built.
                    PendingPaymentInbox inbox = new PendingPaymentInbox();
                    if (ObjectsUtils.isNotNull(campaign.actionAttributes) && ObjectsUtils.isNotNull(campaign.actionAttributes.payload)) {
                        CampaignPayload payload = campaign.actionAttributes.payload;
                        inbox.instrumentType = payload.getInstrumentType();
                        inbox.pendingTitle = payload.getPaymentPendingTitle();
                        inbox.pendingSubtitle = payload.getPaymentPendingSubtitle();
                        inbox.currency = payload.getCurrency();
                        inbox.campaignId = campaign.campaignId;
                        inbox.requestId = campaign.requestId;
                    }
                    if (inbox.isValid()) {
                        InboxPendingPaymentCard.UiModel model = new InboxPendingPaymentCard.UiModel();
                        model.item = item;
                        model.title = inbox.pendingTitle;
                        model.subtitle = inbox.pendingSubtitle;
                        model.iconRes = R.drawable.icr_failure_dialog_image;
                        // The lambda captures this campaign's inbox and model, so the click
                        // reports this card's own rank.
                        model.clickListener = v -> onPendingPaymentClick(inbox, item, model, v);
                        if (ObjectsUtils.hasItems(campaign.buttons)) {
                            model.buttonTitle = campaign.buttons.get(0).title;
                        }
                        model.rank = models.size() + 1;
                        InboxPendingPaymentCard_ modelImageCard1_ = new InboxPendingPaymentCard_().id(campaign.campaignId);
                        modelImageCard1_.uiModel(model);
                        models.add(modelImageCard1_);
                    }
                } else if ("t7".equalsIgnoreCase(campaign.template)) {
                    // t7 shares toFeedbackInbox with getFirstFeedbackInbox. An invalid inbox
                    // builds no card.
                    FeedbackInbox inbox = toFeedbackInbox(campaign);
                    if (inbox.isValid()) {
                        InboxFeedbackCard.UiModel model = new InboxFeedbackCard.UiModel();
                        model.item = item;
                        model.title = inbox.rateTitle;
                        model.subtitle = inbox.rateSubTitle;
                        model.driverUrl = inbox.driverUrl;
                        model.cabUrl = inbox.cabUrl;
                        model.rank = models.size() + 1;
                        model.rating = inbox.rating;
                        // Fires on a rating change rather than a tap, and passes the chosen rating
                        // on to the listener.
                        model.ratingListener = rating -> onFeedbackRated(inbox, item, model, rating);
                        InboxFeedbackCard_ modelImageCard1_ = new InboxFeedbackCard_().id(campaign.campaignId);
                        modelImageCard1_.uiModel(model);
                        models.add(modelImageCard1_);
                    }
                } else if ("t8".equalsIgnoreCase(campaign.template)) {
                    InboxReferralCard.UiModel model = new InboxReferralCard.UiModel();
                    model.item = item;
                    model.title = campaign.title;
                    model.referralCode = campaign.referralCode;
                    model.imageUrl = campaign.imageUrl;
                    model.clickListener = v -> onReferralClick(item, model, v);
                    if (ObjectsUtils.hasItems(campaign.buttons)) {
                        model.buttonTitle = campaign.buttons.get(0).title;
                    }
                    model.rank = models.size() + 1;
                    InboxReferralCard_ modelImageCard1_ = new InboxReferralCard_().id(campaign.campaignId);
                    modelImageCard1_.uiModel(model);
                    models.add(modelImageCard1_);
                } else if ("t10".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate10Card.UiModelData data = new InboxTemplate10Card.UiModelData();
                    data.setSource("home");
                    data.setItem(item);
                    data.setTitle(campaign.title);
                    data.setImageUrl(campaign.imageUrl);
                    data.setBottomNavigationId(campaign.bottomNavigationId);
                    if (ObjectsUtils.hasItems(campaign.buttons)) {
                        data.setButtonTitle(campaign.buttons.get(0).title);
                        data.setCtaUrl(campaign.buttons.get(0).ctaUrl);
                        data.setHttpMethod(campaign.buttons.get(0).httpMethod);
                        data.setToolbarTitle(campaign.buttons.get(0).toolbarTitle);
                        // A null postCallParams is not passed to the setter, so the data's default
                        // is kept. t16 and t17 pass it even when null.
                        if (ObjectsUtils.isNotNull(campaign.buttons.get(0).postCallParams)) {
                            data.setPostCallParams(campaign.buttons.get(0).postCallParams);
                        }
                    }
                    data.setRank(models.size() + 1);
                    InboxTemplate10Card_ modelImageCard1_ = new InboxTemplate10Card_().id(campaign.campaignId);
                    modelImageCard1_.uiModelData(data);
                    models.add(modelImageCard1_);
                } else if ("t12".equalsIgnoreCase(campaign.template)) {
                    // A card built directly with builder calls instead of a UiModel. Its fields
                    // are set on the card object itself.
                    InboxWorkflowCard_ card = new InboxWorkflowCard_().id(campaign.campaignId).title(campaign.title).source(source).imageUrl(campaign.imageUrl);
                    if (ObjectsUtils.hasItems(campaign.buttons)) {
                        card.buttonTitle = campaign.buttons.get(0).title;
                        card.ctaUrl = campaign.buttons.get(0).ctaUrl;
                    }
                    card.theme = InboxUtils.parseTheme(campaign.theme);
                    // Missing attributes and a missing workflow both give null. In that case no
                    // tier counts are set and no click listener is set, so the card is not
                    // clickable.
                    CampaignAttributes.Workflow workflow = ObjectsUtils.isNotNull(campaign.attributes) ? campaign.attributes.workflow : null;
                    if (ObjectsUtils.isNotNull(workflow)) {
                        card.totalTiers(workflow.totalTiers);
                        card.completedTiers(workflow.completedTiers);
                        card.clickListener = v -> onWorkflowClick(campaign, item, card, v);
                    }
                    card.childCountProvider = childCountProvider;
                    card.rank = models.size() + 1;
                    models.add(card);
                } else if ("t15".equalsIgnoreCase(campaign.template)) {
                    InboxCategoryCard.UiModel model = new InboxCategoryCard.UiModel();
                    // The category button is bound inside the dispatcher callback when the models
                    // are built, not when the button is clicked. The listener for the click is
                    // looked up through the weak reference at click time.
                    ActionDispatcher.dispatch(listenerRef, listener -> bindCategoryButton(campaign, model, item, listener));
                    model.title = campaign.title;
                    // The feed fields are copied only when multiImagesProFeed exists. A feed click
                    // listener is set only when it also has a webViewUrl.
                    if (ObjectsUtils.isNotNull(campaign.multiImagesProFeed)) {
                        CampaignMultiImagesProFeed multiImagesProFeed = campaign.multiImagesProFeed;
                        model.subTitle = multiImagesProFeed.subTitle;
                        model.rightIconUrl = multiImagesProFeed.rightIconUrl;
                        model.iconUrl = multiImagesProFeed.iconUrl;
                        model.imageUrls = multiImagesProFeed.imageUrls;
                        if (ObjectsUtils.hasText(multiImagesProFeed.webViewUrl)) {
                            model.feedClickListener = v -> onMultiImagesFeedClick(multiImagesProFeed, item, campaign, model, v);
                        }
                    }
                    model.rank = models.size() + 1;
                    InboxCategoryCard_ card = new InboxCategoryCard_().id(campaign.campaignId);
                    card.uiModel(model);
                    models.add(card);
                } else if ("t16".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate16Card.UiModelData data = new InboxTemplate16Card.UiModelData();
                    data.setItem(item);
                    data.setShortDescription(campaign.shortDescription);
                    data.setImageUrl(campaign.imageUrl);
                    data.setBannerUrl(campaign.bannerUrl);
                    // The only template built with source "side menu". The others use "home" or
                    // the constructor's source.
                    data.setSource("side menu");
                    if (ObjectsUtils.hasItems(campaign.buttons)) {
                        data.setCtaUrl(campaign.buttons.get(0).ctaUrl);
                        data.setIconUrl(campaign.buttons.get(0).iconUrl);
                        data.setCtaRedirection(campaign.buttons.get(0).ctaRedirection);
                        data.setPostCallParams(campaign.buttons.get(0).postCallParams);
                        data.setHttpMethod(campaign.buttons.get(0).httpMethod);
                    }
                    data.setRank(models.size() + 1);
                    // This click goes to onTemplate16Click, which calls ConnectCtaHandler directly
                    // and does not use the CardActionListener.
                    data.setClickListener(v -> onTemplate16Click(item, data, v));
                    InboxTemplate16Card_ modelImageCard1_ = new InboxTemplate16Card_().id(campaign.campaignId);
                    modelImageCard1_.uiModelData(data);
                    models.add(modelImageCard1_);
                } else if ("t17".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate17Card.UiModelData data = new InboxTemplate17Card.UiModelData();
                    data.setItem(item);
                    data.setTitle(campaign.title);
                    data.setShortDescription(campaign.shortDescription);
                    data.setImageUrl(campaign.imageUrl);
                    data.setSource("home");
                    // Unlike t1, t2 and t10, every field of the first button is copied, including
                    // a null postCallParams.
                    if (ObjectsUtils.hasItems(campaign.buttons)) {
                        data.setCtaUrl(campaign.buttons.get(0).ctaUrl);
                        data.setIconUrl(campaign.buttons.get(0).iconUrl);
                        data.setCtaRedirection(campaign.buttons.get(0).ctaRedirection);
                        data.setPostCallParams(campaign.buttons.get(0).postCallParams);
                        data.setHttpMethod(campaign.buttons.get(0).httpMethod);
                    }
                    data.setRank(models.size() + 1);
                    data.setClickListener(v -> onTemplate17Click(item, data, v));
                    InboxTemplate17Card_ modelImageCard1_ = new InboxTemplate17Card_().id(campaign.campaignId);
                    modelImageCard1_.uiModelData(data);
                    models.add(modelImageCard1_);
                } else if ("t22".equalsIgnoreCase(campaign.template)) {
                    // A t22 campaign builds a card only when actionAttributes carries a rides
                    // payload.
                    if (ObjectsUtils.isNotNull(campaign.actionAttributes) && ObjectsUtils.isNotNull(campaign.actionAttributes.ridesPayload)) {
                        RidesPayloadDetails ridesPayload = campaign.actionAttributes.ridesPayload;
                        // Stays "" unless a preferred instrument id in the payload matches an
                        // instrument in the session's payment details that has attributes. In that
                        // case it becomes that instrument's brand.
                        String cardInstrument = "";
                        // Dereferences dataManager, so setDataManager must run before getModels
                        // meets a t22 campaign.
                        CustomerSession sessionInfo = dataManager.getSessionInfo();
                        PaymentDetailsInbox paymentDetails = ridesPayload.getPaymentDetails();
                        if (sessionInfo != null
                                && paymentDetails != null
                                && paymentDetails.getPreferredInstrument() != null
                                && ObjectsUtils.hasText(paymentDetails.getPreferredInstrument().getInstrumentId())) {
                            Instrument instrument =
                                    PaymentUtils.findInstrument(sessionInfo.getPaymentDetails(),
                                            paymentDetails.getPreferredInstrument().getInstrumentId());
                            if (instrument != null && instrument.attributes != null) {
                                cardInstrument = instrument.attributes.brand;
                            }
                        }
                        InboxTemplate22Card.UiModel model = new InboxTemplate22Card.UiModel();
                        model.setItem(item);
                        model.setHeader(ridesPayload.getHeader());
                        model.setSubHeader(ridesPayload.getSubHeader());
                        model.setRideStatus(ridesPayload.getRideStatus());
                        model.setDriverDetails(ridesPayload.getDriverDetails());
                        model.setVehicleDetails(ridesPayload.getVehicleDetails());
                        model.setLocationDetails(ridesPayload.getLocationDetails());
                        model.setPaymentDetails(paymentDetails);
                        model.setCardBrand(cardInstrument);
                        model.setRank(models.size() + 1);
                        // Link taps and the main CTA go to separate listener methods. The link tap
                        // logs no click event, while the CTA also sends click analytics through
                        // submitRideAction.
                        model.setActionListener(new InboxTemplate22Card.ActionListener() {
                            @Override
                            public void onLinkClicked(String link) {
                                ActionDispatcher.dispatch(listenerRef, listener -> {
                                    listener.onLinkTapped(link);
                                    return Unit.INSTANCE;
                                });
                            }

                            @Override
                            public void onCtaClicked() {
                                ActionDispatcher.dispatch(listenerRef, listener ->
                                        submitRideAction(ridesPayload, item, model, listener));
                            }
                        });
                        InboxTemplate22Card_ card = new InboxTemplate22Card_().id(campaign.campaignId);
                        card.uiModel(model);
                        models.add(card);
                    }
                }
                // Runs for every campaign, whether or not it built a card, so bindImpression can
                // still look up campaigns that have no card.
                campaignsByRequestId.put(campaign.requestId, item);
                if (models.size() > modelCountBefore) {
                    // Keeps modelRequestIds in step with models. Example: campaigns with request
                    // ids [a, b, c], where b builds no card, give [a, c], so position 1 maps to c.
                    modelRequestIds.add(campaign.requestId);
                }
            }
        }
        return models;

    }

    /**
     * The key is looked up by position among the cards built. A position past the end, or no
     * cards, gives null.
     */
    @Override
    public String getImpressionKey(int position) {
        // Positions come from the latest getModels build. A negative position would throw
        // IndexOutOfBoundsException from the list.
        if (position < modelRequestIds.size()) {
            return modelRequestIds.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void bindItem(ContainerItem item) {
        if (ObjectsUtils.hasItems(campaigns)) {
            for (CommunicationItem<Campaign> campaignItem : campaigns) {
                Campaign campaign = campaignItem.getData();
                HashMap<String, String> event_params = new HashMap<>();
                event_params.put("requestId", campaign.requestId);
                event_params.put("campaign_id", campaign.campaignId);
                event_params.put("request_type", campaign.requestType);
                event_params.put("session_id", item.getSessionId());
                event_params.put("source", item.getSource());
                event_params.put("total_cards", String.valueOf(campaigns.size()));
                CommunicationHubTracker.trackEvent("rendered", event_params);
            }
        }
    }

    @Override
    public void bindImpression(ImpressionData impressionData) {

        // The key is expected to be a request id as returned by getImpressionKey. Unknown keys,
        // null keys and an empty campaign list do nothing.
        if (ObjectsUtils.hasItems(campaigns) && ObjectsUtils.hasEntries(campaignsByRequestId) && campaignsByRequestId.containsKey(impressionData.getKey())) {

            // Read before any tracking, so the "viewed" event and the cap check below use the same
            // count.
            int impressionCount = CommunicationHubTracker.getInstance().getImpressionCount(impressionData.getKey());
            Campaign campaign = campaignsByRequestId.get(impressionData.getKey()).getData();
            // The tracking URL is called at most once per campaign id while the shared map keeps
            // its entry. The flag is set only after a call starts, so a campaign without a URL is
            // checked again on each impression.
            if (campaign != null && ObjectsUtils.hasText(campaign.campaignId) && impressionSent.get(campaign.campaignId) == null) {
                ImpressionTrack impressionTrack = campaign.impressionTrack;
                if (impressionTrack != null && ObjectsUtils.hasText(impressionTrack.getUrl())) {
                    new MakeImpressionCall().run(campaign.impressionTrack.getUrl(), campaign.campaignId, dataManager);
                    impressionSent.put(campaign.campaignId, true);
                }
            }
            int maximumNumberOfShows;
            // The text must be a decimal integer, because Integer.valueOf throws
            // NumberFormatException otherwise. A missing value becomes -1.
            if (ObjectsUtils.hasText(campaign.maximumNumberOfShows)) {
                maximumNumberOfShows = Integer.valueOf(campaign.maximumNumberOfShows);
            } else {
                maximumNumberOfShows = -1;
            }

            HashMap<String, String> event_params = new HashMap<>();
            event_params.put("requestId", campaign.requestId);
            event_params.put("campaign_id", campaign.campaignId);
            event_params.put("request_type", campaign.requestType);
            event_params.put("session_id", impressionData.getSessionId());
            event_params.put("source", impressionData.getSource());
            event_params.put("total_cards", String.valueOf(campaigns.size()));
            // impressionData's position is 0-based, so it is shifted to match the 1-based rank
            // that cards carry.
            event_params.put("rank", String.valueOf(impressionData.getPosition() + 1));
            event_params.put("no_of_impressions", String.valueOf(impressionCount));

            CommunicationHubTracker.trackEvent("viewed", event_params);
            DiscoveryAnalytics.trackInboxImpression(event_params, campaign);

            // The cap applies only when it is positive, so -1 and 0 mean no cap. Example: with a
            // cap of "3", counts 1 and 2 only log "viewed", while a count of 3 or more also sends
            // both exceeded events and tells the tracker.
            if (maximumNumberOfShows > 0 && impressionCount >= maximumNumberOfShows) {
                HashMap<String, String> event_params1 = new HashMap<>();
                event_params1.put("request_type", campaign.requestType);
                event_params1.put("requestId", campaign.requestId);
                // The copy is taken before inbox_version, inbox_type and attributes are added. So
                // those fields go only into the payload event, while campaign_id, source, count
                // and session go only into the exceeded event.
                HashMap<String, String> event_params2 = new HashMap<>(event_params1);
                event_params2.put("campaign_id", campaign.campaignId);
                event_params2.put("source", impressionData.getSource());
                event_params2.put("no_of_impressions", String.valueOf(impressionCount));
                event_params2.put("session_id", impressionData.getSessionId());
                CommunicationHubTracker.trackEvent("impression_exceeded", event_params2);
                event_params1.put("inbox_version", campaign.template);
                event_params1.put("inbox_type", campaign.inboxType);

                if (ObjectsUtils.isNotNull(campaign.attributes)) {
                    // Attributes are sent as one JSON string made with Gson.
                    event_params1.put("attributes", new Gson().toJson(campaign.attributes));
                }
                CommunicationHubTracker.trackPayloadEvent("impression_exceeded_payload", event_params1);
                CommunicationHubTracker.getInstance().onImpressionsExceeded(impressionData.getKey());
            }


        }
    }

    /**
     * Returns a feedback inbox for the host outside the card flow. Null or empty campaigns give
     * null.
     */
    public FeedbackInbox getFirstFeedbackInbox() {
        if (campaigns == null || campaigns.isEmpty()) {
            return null;
        }
        Campaign campaign = null;
        // Only the first t7 campaign is used. If its inbox is invalid, the result is null and
        // later t7 campaigns are not tried.
        for (CommunicationItem<Campaign> item : campaigns) {
            if ("t7".equalsIgnoreCase(item.getData().template)) {
                campaign = item.getData();
                break;
            }
        }
        if (campaign != null) {
            FeedbackInbox feedbackInbox = toFeedbackInbox(campaign);
            if (feedbackInbox.isValid()) {
                return feedbackInbox;
            }
        }
        return null;
    }

    /**
     * Without actionAttributes, the inbox keeps its defaults, with no source and no campaign id.
     * With actionAttributes but no payload, only source and campaignId are set.
     */
    public FeedbackInbox toFeedbackInbox(Campaign campaign) {
        FeedbackInbox inbox = new FeedbackInbox();
        if (ObjectsUtils.isNotNull(campaign.actionAttributes)) {
            inbox = fillFeedbackInbox(inbox, campaign.actionAttributes.payload, "home_screen_feedcard");
            inbox.campaignId = campaign.campaignId;
        }
        return inbox;
    }

    /**
     * Static and shared by callers with their own source tag. It fills and returns the same inbox
     * object that was passed in.
     */
    public static FeedbackInbox fillFeedbackInbox(FeedbackInbox inbox, CampaignPayload payload, String source) {
        inbox.source = source;
        if (ObjectsUtils.isNotNull(payload)) {
            inbox.rateTitle = payload.getRideRatingTitle();
            inbox.rateSubTitle = payload.getRideRatingSubtitle();
            inbox.rateRideHeader = payload.getRideRatingHeader();
            inbox.rateRideSubHeader = payload.getRideRatingSubHeader();
            // Every payload field is copied as is, without null checks on the individual values.
            inbox.categoryId = payload.getCategoryId();
            inbox.bookingId = payload.getBookingId();
            inbox.crn = payload.getCrn();
            inbox.countryCode = payload.getCountryCode();
            inbox.emergencyInfo = payload.getEmergency();
            inbox.driverUrl = payload.getDriverPhoto();
            inbox.cabUrl = payload.getCabPhoto();
            inbox.driverTipping = payload.getDriverTippingDetails();
            inbox.vehicleDetails = payload.getVehicleDetails();
            FeedbackMetaData feedbackMetaData = payload.getFeedbackMetadata();
            inbox.feedbackMetadata = payload.getFeedbackMetadata();
            // Ride end time, the fullscreen pop-up flag and the rating come from metadata only.
            // Without metadata they keep their previous values.
            if (ObjectsUtils.isNotNull(feedbackMetaData)) {
                inbox.rideEndtime = feedbackMetaData.getRideEndTime();
                inbox.fullscreenPopUp = feedbackMetaData.getFullscreenPopUp();
                inbox.rating = feedbackMetaData.getRating();
            }
        }
        return inbox;
    }

    /**
     * True only when both the reference and the object it holds are non-null.
     */
    private boolean isListenerAttached() {
        return ObjectsUtils.isNotNull(listenerRef) && ObjectsUtils.isNotNull(listenerRef.get());
    }

    private void onReferralClick(CommunicationItem<Campaign> item, InboxReferralCard.UiModel model, View v) {
        ActionDispatcher.dispatch(listenerRef, listener -> shareReferral(item, model, listener));
    }

    /**
     * Follows the pattern used by every dispatched click: notify the listener, log "clicked"
     * through sendClickEvent, then record the click with the card's rank. An empty string is
     * passed where there is no CTA URL.
     */
    private Unit shareReferral(CommunicationItem<Campaign> item, InboxReferralCard.UiModel model, CardActionListener listener) {
        listener.onReferralShared();
        sendClickEvent(item);
        DiscoveryAnalytics.trackInboxClick(null, model.item.getData(), model.rank, "");
        return Unit.INSTANCE;
    }

    private void onWorkflowClick(Campaign campaign, CommunicationItem<Campaign> item, InboxWorkflowCard_ card, View v) {
        ActionDispatcher.dispatch(listenerRef, listener -> openWorkflowCta(campaign, item, card, listener));
    }

    /**
     * Does nothing, including analytics, when the campaign has no buttons. The first button's CTA
     * URL is both sent to the listener and tracked.
     */
    private Unit openWorkflowCta(Campaign campaign, CommunicationItem<Campaign> item, InboxWorkflowCard_ card, CardActionListener listener) {
        if (ObjectsUtils.hasItems(campaign.buttons)) {
            listener.onWorkflowClicked(campaign.buttons.get(0).ctaUrl, campaign);
            sendClickEvent(item);
            DiscoveryAnalytics.trackInboxClick(null, campaign, card.rank, campaign.buttons.get(0).ctaUrl);
        }
        return Unit.INSTANCE;
    }

    private void onFeedbackRated(FeedbackInbox feedbackInbox, CommunicationItem<Campaign> item, InboxFeedbackCard.UiModel model, float rating) {
        ActionDispatcher.dispatch(listenerRef, listener -> submitFeedbackRating(feedbackInbox, rating, item, model, listener));
    }

    /**
     * The rating comes from the card's rating listener. The feedback inbox is the one captured
     * when the card was built.
     */
    private Unit submitFeedbackRating(FeedbackInbox feedbackInbox, float rating, CommunicationItem<Campaign> item, InboxFeedbackCard.UiModel model, CardActionListener listener) {
        listener.onFeedbackSubmitted(feedbackInbox, rating);
        sendClickEvent(item);
        DiscoveryAnalytics.trackInboxClick(null, model.item.getData(), model.rank, "");
        return Unit.INSTANCE;
    }

    private Unit submitRideAction(RidesPayloadDetails ridesPayload, CommunicationItem<Campaign> item, InboxTemplate22Card.UiModel model, CardActionListener listener) {
        // Every field of the request is taken from the rides payload captured when the card was
        // built, except the fixed final argument.
        listener.onRideAction(new RideActionRequest(
                ridesPayload.getCtaAction(),
                ridesPayload.getCategoryId(),
                ridesPayload.getBookingId(),
                ridesPayload.getTenant(),
                false));
        sendClickEvent(item);
        DiscoveryAnalytics.trackInboxClick(null, item.getData(), model.getRank(), "");
        return Unit.INSTANCE;
    }

    /**
     * Runs without the CardActionListener. Null ctaUrl and ctaRedirection become "", and the CTA
     * is opened with the clicked view's context and the "t17" tag.
     */
    private void onTemplate17Click(CommunicationItem<Campaign> item, InboxTemplate17Card.UiModelData data, View v) {
        sendClickEvent(item);
        DiscoveryAnalytics.trackInboxClick(null, item.getData(), data.getRank(), data.getCtaUrl() != null ? data.getCtaUrl() : "");
        ConnectCtaHandler.handleCta(v.getContext(), data.getCtaUrl() != null ? data.getCtaUrl() : "", data.getCtaRedirection() != null ? data.getCtaRedirection() : "", data.getHttpMethod(), data.getPostCallParams(),"t17","",item.getData().campaignName,item.getData().bottomNavigationId);
    }

    /**
     * Same flow as the t17 click, except that ctaRedirection is passed through even when null and
     * the tag is "t16".
     */
    private void onTemplate16Click(CommunicationItem<Campaign> item, InboxTemplate16Card.UiModelData data, View v) {
        sendClickEvent(item);
        DiscoveryAnalytics.trackInboxClick(null, item.getData(), data.getRank(), data.getCtaUrl() != null ? data.getCtaUrl() : "");
        ConnectCtaHandler.handleCta(v.getContext(), data.getCtaUrl() != null ? data.getCtaUrl() : "", data.getCtaRedirection(), data.getHttpMethod(), data.getPostCallParams(),"t16","",item.getData().campaignName,item.getData().bottomNavigationId);
    }

    private void onPendingPaymentClick(PendingPaymentInbox inbox, CommunicationItem<Campaign> item, InboxPendingPaymentCard.UiModel model, View v) {
        ActionDispatcher.dispatch(listenerRef, listener -> openPendingPayment(inbox, item, model, listener));
    }

    /**
     * The pending-payment inbox passed on is the one already checked by isValid when the card was
     * built.
     */
    private Unit openPendingPayment(PendingPaymentInbox inbox, CommunicationItem<Campaign> item, InboxPendingPaymentCard.UiModel model, CardActionListener listener) {
        listener.onPendingPaymentClicked(inbox);
        sendClickEvent(item);
        DiscoveryAnalytics.trackInboxClick(null, model.item.getData(), model.rank, "");
        return Unit.INSTANCE;
    }

    /**
     * Needs a non-null first button. A button without a CTA URL gets a title but no click
     * listener.
     */
    private Unit bindCategoryButton(final Campaign campaign, final InboxCategoryCard.UiModel model, final CommunicationItem<Campaign> item, CardActionListener listener) {
        if (ObjectsUtils.hasItems(campaign.buttons) && ObjectsUtils.isNotNull(campaign.buttons.get(0))) {
            final CampaignButton button = campaign.buttons.get(0);
            model.buttonTitle = button.title;
            if (ObjectsUtils.hasText(button.ctaUrl)) {
                // The listener is read when the button is clicked. If no listener is attached at
                // that time, null is passed and onCategoryButtonClick checks attachment again.
                model.buttonClickListener = v -> onCategoryButtonClick(isListenerAttached() ? listenerRef.get() : null, button, item, campaign, model, v);
            }
        }
        return Unit.INSTANCE;
    }

    private void onCategoryButtonClick(CardActionListener listener, CampaignButton button, CommunicationItem<Campaign> item, Campaign campaign, InboxCategoryCard.UiModel model, View v) {
        // The check runs at click time against the current reference, and the listener that is
        // notified is the one read from it when the button was clicked.
        if(isListenerAttached()) {
            listener.onCategoryCtaClicked(button.ctaUrl);
            sendClickEvent(item);
            DiscoveryAnalytics.trackInboxClick(null, campaign, model.rank, button.ctaUrl);
        }
    }

    /**
     * Set only for feeds that have a webViewUrl, so the URL passed on is non-empty when the feed
     * is clicked.
     */
    private void onMultiImagesFeedClick(CampaignMultiImagesProFeed multiImagesProFeed, CommunicationItem<Campaign> item, Campaign
            campaign, InboxCategoryCard.UiModel model, View v) {
        ActionDispatcher.dispatch(listenerRef, listener -> openWebViewFeed(multiImagesProFeed, item, campaign, model, listener));
    }

    /**
     * The feed's URL is sent to the listener's web view and also tracked as the CTA URL, together
     * with the category card's rank.
     */
    private Unit openWebViewFeed(CampaignMultiImagesProFeed multiImagesProFeed, CommunicationItem<Campaign> item, Campaign campaign, InboxCategoryCard.UiModel model, CardActionListener listener) {
        listener.openWebView(multiImagesProFeed.webViewUrl);
        sendClickEvent(item);
        DiscoveryAnalytics.trackInboxClick(null, campaign, model.rank, multiImagesProFeed.webViewUrl);
        return Unit.INSTANCE;
    }
}

/*
 * Turns a list of parsed communication-hub campaigns into Epoxy card models for an inbox feed,
 * with one card per campaign whose template code it recognises, and reports clicks, renders and
 * views to analytics. updateCampaigns stores the campaigns and the impression map, then notifies
 * the contract listener. getModels then rebuilds the card list, the request-id lookup and the
 * per-card request ids from the stored campaigns. onCardVisible and getCardTitle read those
 * structures, so they only answer for campaigns that a getModels pass has already seen. Most click
 * handlers reach the host through the weak ActionListener reference at click time. The t16, t17
 * and t23 handlers go straight to ActionUrlHandler, and t22 campaigns need setDataManager to have
 * been called before the models are built.
 */
package yoda.rearch.core.rideservice.discovery;

import static yoda.utils.ObjectsUtils.isNonNull;
import static yoda.utils.ObjectsUtils.isNotEmpty;
import static yoda.utils.ObjectsUtils.isNotEmptyList;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.google.gson.Gson;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.HubManager;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.commhub.CommunicationHubUtils;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.FeedbackMetaData;
import com.lorvinor.customer.model.PayloadDetails;
import com.lorvinor.customer.model.RidesPayloadDetails;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.communication_hub.CampaignAttributes;
import com.lorvinor.customer.model.communication_hub.CampaignButton;
import com.lorvinor.customer.model.communication_hub.CampaignMultiImagesProFeed;
import com.lorvinor.customer.model.communication_hub.MakeImpressionCall;
import com.lorvinor.customer.model.communication_hub.PaymentDetailsInbox;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.garvoro.contracts.ContractListener;
import com.lorvinor.garvoro.contracts.FeedController;
import com.lorvinor.garvoro.models.ContainerData;
import com.lorvinor.garvoro.models.RenderedCardData;
import com.lorvinor.garvoro.models.VisibleCardData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

import yoda.connect.ActionUrlHandler;
import yoda.extensions.WeakReferenceExtensionsKt;
import yoda.oe.prebook.cards.InboxTemplate16Card;
import yoda.oe.prebook.cards.InboxTemplate16Card_;
import yoda.oe.prebook.cards.InboxTemplate17Card;
import yoda.oe.prebook.cards.InboxTemplate17Card_;
import yoda.oe.prebook.cards.InboxTemplate23Card;
import yoda.oe.prebook.cards.InboxTemplate23Card_;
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
import yoda.rearch.interfaces.ChildCounter;
import yoda.rearch.models.RideCard;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.rearch.models.inboxcards.PendingPaymentInbox;
import yoda.rearch.utils.InboxUtils;
import yoda.utils.ObjectsUtils;

/**
 * Feed controller for the inbox cards. The lifecycle overrides are empty, and the item count comes
 * from childCounter, which reports the size of the last built model list.
 */
public class InboxCardContainer extends FeedController {

    /**
     * Receives onEvent from updateCampaigns, which is the only signal this class sends that its
     * campaigns changed and the models should be rebuilt.
     */
    private final ContractListener contractListener;
    /**
     * Rebuilt from scratch by every getModels call and returned as the same list instance each
     * time. childCounter reads its size, so counts always reflect the most recent build.
     */
    protected List<EpoxyModel<?>> models = new ArrayList();
    /**
     * Request id to campaign, filled by getModels for every campaign it walks, including ones that
     * produced no card. getModels only adds entries and never clears them, so entries from earlier
     * campaign lists stay. A later campaign with the same request id replaces the earlier entry.
     */
    protected HashMap<String, ParsedCampaign<Campaign>> campaignsByRequestId;
    /**
     * Passed to the t2 and t12 cards through setAppScreens. It stays null when the two-argument
     * constructor is used.
     */
    protected String source;

    /**
     * Caller-owned map from campaign id to true, set in onCardVisible after the impression URL
     * call has been made for that campaign. It is null until updateCampaigns is called.
     */
    private HashMap<String, Boolean> impressionShown;
    /**
     * Card order follows the order of this list. It is null until updateCampaigns runs, and
     * getModels returns an empty list while it is null or empty.
     */
    protected ArrayList<ParsedCampaign<Campaign>> campaigns;
    /**
     * Kept index-aligned with models: each campaign whose branch added a card appends its request
     * id, and every branch adds at most one model, so entry i is the request id of card i.
     */
    private final List<String> modelRequestIds = new ArrayList<>();
    public WeakReference<ActionListener> listenerRef;
    /**
     * Passed into t2 and t12 cards as their carousel or container counter, so those cards see the
     * live size of models rather than a snapshot taken at build time.
     */
    protected ChildCounter childCounter = new ChildCounter() {
        @Override
        public int getChildCount() {
            return models.size();
        }
    };
    private DataManager dataManager;

    /**
     * The superclass gets null as its second argument. Campaigns stay unset here, so the container
     * produces no cards until updateCampaigns is called.
     */
    public InboxCardContainer(LifecycleOwner lifecycleOwner, ContractListener contractListener) {
        super(lifecycleOwner, null);
        this.contractListener = contractListener;
        campaignsByRequestId = new HashMap<>();
    }

    /**
     * Fills the inbox only when actionAttributes is present. Otherwise the returned object has no
     * fields set at all, not even source, and its isValid result decides whether callers use it.
     */
    public FeedbackInbox buildFeedbackInbox(Campaign campaign) {
        FeedbackInbox inboxObj = new FeedbackInbox();
        if (isNonNull(campaign.actionAttributes)) {
            inboxObj = populateFeedbackInbox(inboxObj, campaign.actionAttributes.payload, "home_screen_feedcard");
            inboxObj.campaignId = campaign.campaignId;
        }

        return inboxObj;
    }

    /**
     * Mutates and returns the same object it is given. The source is set even when the payload is
     * null. The ride-end time, fullscreen popup and rating are copied only when the payload
     * carries feedback metadata.
     */
    public static FeedbackInbox populateFeedbackInbox(FeedbackInbox inboxObj, PayloadDetails payload, String source) {
        inboxObj.source = source;
        if (isNonNull(payload)) {
            inboxObj.rateTitle = payload.getRideRatingTitle();
            inboxObj.rateSubTitle = payload.getRideRatingSubtitle();
            inboxObj.rateRideHeader = payload.getRideRatingHeader();
            inboxObj.rateRideSubHeader = payload.getRideRatingSubHeader();
            inboxObj.categoryId = payload.getCategoryId();
            inboxObj.bookingId = payload.getBookingId();
            inboxObj.crn = payload.getCrn();
            inboxObj.countryCode = payload.getCountryCode();
            inboxObj.emergencyInfo = payload.getEmergency();
            inboxObj.driverUrl = payload.getDriverPhoto();
            inboxObj.cabUrl = payload.getCabPhoto();
            inboxObj.driverTipping = payload.getDriverTippingDetails();
            inboxObj.vehicleDetails = payload.getVehicleDetails();
            inboxObj.bannerStrip = payload.getBannerStrip();
            FeedbackMetaData feedbackMetaData = payload.getFeedbackMetadata();
            inboxObj.feedbackMetadata = payload.getFeedbackMetadata();
            if (isNonNull(feedbackMetaData)) {
                inboxObj.rideEndtime = feedbackMetaData.getRideEndTime();
                inboxObj.fullscreenPopUp = feedbackMetaData.getFullscreenPopUp();
                inboxObj.rating = feedbackMetaData.getRating();
            }
        }
        return inboxObj;
    }

    /**
     * Host callbacks for card actions. Each handler reaches them through listenerRef via
     * runIfAlive or isListenerAvailable, so nothing is delivered once the host listener has been
     * collected.
     */
    public interface ActionListener {

        void onDeepLinkRequested(String deeplink);

        void onActionClicked(String ctaURL, Campaign campaign);

        void onWebViewRequested(String webViewURL);

        void onPaymentRequested(PendingPaymentInbox pendingPaymentInbox);

        void onFeedbackSubmitted(FeedbackInbox feedbackInbox, float rating);

        void onReferralRequested();

        void onRideCardClicked(RideCard rideCard);

        void onMobileNumberClicked(String contactNo);
    }

    /**
     * The feed's inbox events, for a host that follows the inbox cards as they load and are used.
     */
    public interface InboxCallback {

        void onInboxString(String string);

        void onInboxMessage(String messageId);

        void onFeedbackCard(FeedbackInbox feedbackInbox, float height);

        void onInboxEmpty();

        void onPendingPayment(PendingPaymentInbox pendingPayment);

        void onRideCard(RideCard rideCard);

        void onInboxCardClick(String string);

        void onCampaignClick(String deeplink, Campaign campaign);
    }

    /**
     * Delegates to the protected childCounter, which a subclass may replace. When it is null, the
     * count is 0 regardless of how many models were built.
     */
    @Override
    public int getItemCount() {
        ChildCounter childCounter = this.childCounter;
        if (childCounter != null) {
            return childCounter.getChildCount();
        }
        return 0;
    }

    /**
     * Walks the campaigns in order and builds at most one card per campaign by matching its
     * template code case-insensitively. Unrecognised templates and campaigns that fail a branch's
     * data check add no card. Every campaign is still recorded in campaignsByRequestId, but only
     * those that produced a card get an entry in modelRequestIds.
     */
    @Override
    public List<EpoxyModel<?>> getModels() {
        // Both lists are cleared together so that they stay index-aligned. campaignsByRequestId is
        // deliberately not cleared here.
        models.clear();
        modelRequestIds.clear();
        if (campaigns == null || campaigns.isEmpty()) {
            return models;
        } else {
            for (ParsedCampaign<Campaign> entry : campaigns) {
                final Campaign campaign = entry.getRuleCampaign();
                // The size before the branch runs is compared afterwards to tell whether this
                // campaign produced a card, which decides whether its request id joins
                // modelRequestIds.
                int modelCountBefore = models.size();

                // Three template codes share the template-1 card. equalsIgnoreCase also accepts
                // upper-case codes such as "T1".
                if ("t1".equalsIgnoreCase(campaign.template) || "t3".equalsIgnoreCase(campaign.template) || "t9".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate1Card.UiModel rowData = new InboxTemplate1Card.UiModel();
                    rowData.campaign = entry;
                    rowData.titleText = campaign.title;
                    rowData.subtitleText = campaign.imageUrl;
                    rowData.source = "home";
                    rowData.extraData = campaign.bottomNavigationId;
                    // Only the first button feeds the card; any further buttons are ignored by
                    // this template.
                    if (ObjectsUtils.isNotEmptyList(campaign.buttons)) {
                        rowData.descriptionText = campaign.buttons.get(0).title;
                        rowData.deepLink = campaign.buttons.get(0).ctaUrl;
                        rowData.iconUrl = campaign.buttons.get(0).ctaRedirection;
                        rowData.imageUrl = campaign.buttons.get(0).httpMethod;
                        rowData.screenName = campaign.buttons.get(0).toolbarTitle;
                        if (ObjectsUtils.isNonNull(campaign.buttons.get(0).postCallParams)) {
                            rowData.actionInfo = campaign.buttons.get(0).postCallParams;
                        }
                    }
                    // Position is the 1-based rank among cards built so far, not among campaigns.
                    // For example, if the first three campaigns produced two cards because one was
                    // skipped, this card gets position 3.
                    rowData.position = models.size() + 1;

                    InboxTemplate1Card_ template1Card_ = new InboxTemplate1Card_().withId(campaign.campaignId)
                            .setUiModel(rowData);
                    models.add(template1Card_);
                } else if ("t2".equalsIgnoreCase(campaign.template) || "t4".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate2Card.UiModel rowData = new InboxTemplate2Card.UiModel();
                    rowData.campaign = entry;
                    rowData.titleText = campaign.title;
                    rowData.subtitleText = campaign.shortDescription;
                    rowData.descriptionText = campaign.imageUrl;
                    rowData.source = "home";
                    rowData.extraData = campaign.bottomNavigationId;
                    if (ObjectsUtils.isNotEmptyList(campaign.buttons)) {
                        rowData.imageUrl = campaign.buttons.get(0).title;
                        rowData.deepLink = campaign.buttons.get(0).ctaUrl;
                        rowData.iconUrl = campaign.buttons.get(0).httpMethod;
                        rowData.screenName = campaign.buttons.get(0).toolbarTitle;
                        if (ObjectsUtils.isNonNull(campaign.buttons.get(0).postCallParams)) {
                            rowData.actionInfo = campaign.buttons.get(0).postCallParams;
                        }
                    }
                    rowData.position = models.size() + 1;

                    // Unlike template 1, this card also receives source and the shared child
                    // counter.
                    InboxTemplate2Card template2Card_ = new InboxTemplate2Card_().withId(campaign.campaignId)
                            .setAppScreens(source).setUiModel(rowData);
                    template2Card_.carousel = childCounter;
                    models.add(template2Card_);
                } else if ("t5".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate5Card.UiModel rowData = new InboxTemplate5Card.UiModel();
                    rowData.campaign = entry;
                    rowData.titleText = campaign.title;
                    rowData.subtitleText = campaign.shortDescription;
                    rowData.descriptionText = campaign.imageUrl;
                    rowData.source = "home";
                    rowData.position = models.size() + 1;

                    InboxTemplate5Card_ template5Card_ = new InboxTemplate5Card_().withId(campaign.campaignId)
                            .setUiModel(rowData);
                    models.add(template5Card_);
                } else if ("t6".equalsIgnoreCase(campaign.template)) {
                    // The payment fields stay at their defaults when actionAttributes or its
                    // payload is missing. The isValid check below then decides whether the
                    // campaign gets a card at all.
                    PendingPaymentInbox pendingPaymentInbox = new PendingPaymentInbox();
                    if (ObjectsUtils.isNonNull(campaign.actionAttributes) && ObjectsUtils.isNonNull(campaign.actionAttributes.payload)) {
                        PayloadDetails payloadDetails = campaign.actionAttributes.payload;
                        pendingPaymentInbox.instrumentType = payloadDetails.getInstrumentType();
                        pendingPaymentInbox.pendingTitle = payloadDetails.getPaymentPendingTitle();
                        pendingPaymentInbox.pendingSubtitle = payloadDetails.getPaymentPendingSubtitle();
                        pendingPaymentInbox.currency = payloadDetails.getCurrency();
                        pendingPaymentInbox.campaignId = campaign.campaignId;
                        pendingPaymentInbox.requestId = campaign.requestId;
                    }

                    if (pendingPaymentInbox.isValid()) {
                        InboxPendingPaymentCard.UiModel rowData = new InboxPendingPaymentCard.UiModel();
                        rowData.campaign = entry;
                        rowData.title = pendingPaymentInbox.pendingTitle;
                        rowData.subtitle = pendingPaymentInbox.pendingSubtitle;
                        rowData.amountType = R.drawable.icr_failure_dialog_image;
                        // The click is routed through onPendingPaymentClicked, which looks up the
                        // live listener at click time rather than capturing it now.
                        rowData.actionClickListener = view -> onPendingPaymentClicked(pendingPaymentInbox, entry, rowData, view);
                        if (ObjectsUtils.isNotEmptyList(campaign.buttons)) {
                            rowData.actionText = campaign.buttons.get(0).title;
                        }
                        // style carries the 1-based card position, which runPendingPaymentAction
                        // later reports to analytics as the clicked card's position.
                        rowData.style = models.size() + 1;

                        InboxPendingPaymentCard_ pendingPaymentCard_ = new InboxPendingPaymentCard_().setKey(campaign.campaignId)
                                .setUiModel(rowData);
                        models.add(pendingPaymentCard_);
                    }
                } else if ("t7".equalsIgnoreCase(campaign.template)) {
                    // Uses the same builder and validity check as findFirstFeedbackInbox and
                    // onCardVisible, so all three agree on which feedback campaigns count.
                    FeedbackInbox feedbackInbox = buildFeedbackInbox(campaign);
                    if (feedbackInbox.isValid()) {
                        InboxFeedbackCard.UiModel rowData = new InboxFeedbackCard.UiModel();
                        rowData.campaign = entry;
                        rowData.title = feedbackInbox.rateTitle;
                        rowData.subtitle = feedbackInbox.rateSubTitle;
                        rowData.question = feedbackInbox.driverUrl;
                        rowData.prompt = feedbackInbox.cabUrl;
                        // layoutType carries the 1-based card position reported by submitFeedback.
                        rowData.layoutType = models.size() + 1;
                        rowData.rating = feedbackInbox.rating;
                        // The banner values are copied only when the payload carried a banner
                        // strip. Otherwise those card fields stay unset.
                        if (feedbackInbox.bannerStrip != null) {
                            rowData.submitText = feedbackInbox.bannerStrip.getText();
                            rowData.ratingLabel = feedbackInbox.bannerStrip.getIconUrl();
                            rowData.footerText = feedbackInbox.bannerStrip.getTextColor();
                            rowData.helpText = feedbackInbox.bannerStrip.getBgColor();
                        }
                        // A rating goes through onFeedbackRated, which drops it if the host
                        // listener is gone at that moment.
                        rowData.ratingListener = rating -> onFeedbackRated(feedbackInbox, entry, rowData, rating);

                        InboxFeedbackCard_ feedbackCard_ = new InboxFeedbackCard_().setKey(campaign.campaignId)
                                .setUiModel(rowData);
                        models.add(feedbackCard_);
                    }

                } else if ("t8".equalsIgnoreCase(campaign.template)) {
                    InboxReferralCard.UiModel rowData = new InboxReferralCard.UiModel();
                    rowData.campaign = entry;
                    rowData.title = campaign.title;
                    rowData.message = campaign.referralCode;
                    rowData.code = campaign.imageUrl;
                    // Clicks go through onReferralClicked, and style below is the position that
                    // handleReferral reports.
                    rowData.clickListener = view -> onReferralClicked(entry, rowData, view);
                    if (ObjectsUtils.isNotEmptyList(campaign.buttons)) {
                        rowData.subtitle = campaign.buttons.get(0).title;
                    }
                    rowData.style = models.size() + 1;

                    InboxReferralCard_ template8Card_ = new InboxReferralCard_().setKey(campaign.campaignId)
                            .setUiModel(rowData);
                    models.add(template8Card_);
                } else if ("t10".equalsIgnoreCase(campaign.template)) {
                    // Template 10 uses a setter-based model, and its key is set through setKey
                    // rather than withId.
                    InboxTemplate10Card.UiModelData rowData = new InboxTemplate10Card.UiModelData();
                    rowData.setSource("home");
                    rowData.setCampaign(entry);
                    rowData.setTitle(campaign.title);
                    rowData.setImageUrl(campaign.imageUrl);
                    rowData.setTargetScreen(campaign.bottomNavigationId);
                    if (ObjectsUtils.isNotEmptyList(campaign.buttons)) {
                        rowData.setSubtitle(campaign.buttons.get(0).title);
                        rowData.setCtaLabel(campaign.buttons.get(0).ctaUrl);
                        rowData.setDeepLink(campaign.buttons.get(0).httpMethod);
                        rowData.setReferrer(campaign.buttons.get(0).toolbarTitle);
                        if (ObjectsUtils.isNonNull(campaign.buttons.get(0).postCallParams)) {
                            rowData.setCampaignMeta(campaign.buttons.get(0).postCallParams);
                        }
                    }
                    rowData.setPosition(models.size() + 1);

                    InboxTemplate10Card_ tooltipCard = new InboxTemplate10Card_().setKey(campaign.campaignId)
                            .uiModelData(rowData);
                    models.add(tooltipCard);
                } else if ("t12".equalsIgnoreCase(campaign.template)) {
                    // Built directly through the generated model's fluent setters, with no
                    // separate UI model object in between.
                    InboxWorkflowCard_ workflowCard = new InboxWorkflowCard_().setIdFromText(campaign.campaignId)
                            .setTitle(campaign.title)
                            .setAppScreens(source)
                            .setImageUrl(campaign.imageUrl);
                    if (ObjectsUtils.isNotEmptyList(campaign.buttons)) {
                        workflowCard.ctaText = campaign.buttons.get(0).title;
                        workflowCard.ctaUrl = campaign.buttons.get(0).ctaUrl;
                    }

                    // The campaign theme is converted by InboxUtils before being given to the
                    // card.
                    workflowCard.theme = InboxUtils.toWorkflowColorThemeModel(campaign.theme);

                    // The click listener is attached only when the campaign carries workflow
                    // attributes. Without them, the card gets tier counts and no click listener
                    // from here.
                    CampaignAttributes.Workflow workflow = isNonNull(campaign.attributes) ? campaign.attributes.workflow : null;
                    if (isNonNull(workflow)) {
                        workflowCard.setTotalTiers(workflow.totalTiers);
                        workflowCard.setCompletedTiers(workflow.completedTiers);
                        workflowCard.clickListener = view -> onWorkflowClicked(campaign, entry, workflowCard, view);
                    }

                    workflowCard.container = childCounter;
                    // lastPosition is the 1-based card position that handleWorkflowClick reports
                    // to analytics.
                    workflowCard.lastPosition = models.size() + 1;
                    models.add(workflowCard);
                } else if ("t15".equalsIgnoreCase(campaign.template)) {
                    InboxCategoryCard.UiModel rowData = new InboxCategoryCard.UiModel();
                    // This runs only if the listener is alive while models are built; otherwise
                    // the card gets no footer and no secondary click. The listener for the click
                    // is looked up through the weak reference at click time.
                    WeakReferenceExtensionsKt.runIfAlive(listenerRef, actionListener -> bindCategoryButton(campaign, rowData, entry, actionListener));
                    rowData.title = campaign.title;
                    if (isNonNull(campaign.multiImagesProFeed)) {
                        CampaignMultiImagesProFeed multiImagesProFeed = campaign.multiImagesProFeed;
                        rowData.heading = multiImagesProFeed.subTitle;
                        rowData.caption = multiImagesProFeed.rightIconUrl;
                        rowData.subtitle = multiImagesProFeed.iconUrl;
                        rowData.tags = multiImagesProFeed.imageUrls;

                        // The primary click is attached only when a web-view URL is present, so
                        // category cards without one are not clickable through this listener.
                        if (isNotEmpty(multiImagesProFeed.webViewUrl)) {
                            rowData.primaryClickListener = view -> onCategoryClicked(multiImagesProFeed, entry, campaign, rowData, view);
                        }
                    }
                    rowData.style = models.size() + 1;

                    InboxCategoryCard_ categoryCard_ = new InboxCategoryCard_().setKey(campaign.campaignId)
                            .setUiModel(rowData);
                    models.add(categoryCard_);
                } else if ("t16".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate16Card.UiModelData rowData = new InboxTemplate16Card.UiModelData();
                    rowData.setCampaign(entry);
                    rowData.setSubtitle(campaign.shortDescription);
                    rowData.setImageUrl(campaign.imageUrl);
                    rowData.setBodyText(campaign.bannerUrl);
                    // The id is the fixed text "side menu" for every template-16 card, while the
                    // model key comes from the campaign id.
                    rowData.setId("side menu");
                    if (ObjectsUtils.isNotEmptyList(campaign.buttons)) {
                        rowData.setDeepLink(campaign.buttons.get(0).ctaUrl);
                        rowData.setTitle(campaign.buttons.get(0).iconUrl);
                        rowData.setFooter(campaign.buttons.get(0).ctaRedirection);
                        rowData.setCampaignMeta(campaign.buttons.get(0).postCallParams);
                        rowData.setTag(campaign.buttons.get(0).httpMethod);
                    }
                    // count holds the 1-based card position, and onTemplate16Clicked reports it as
                    // the click position.
                    rowData.setCount(models.size() + 1);
                    // This click does not use ActionListener, so it still opens the action URL
                    // when listenerRef is null or its listener has been collected.
                    rowData.setClickListener(view -> onTemplate16Clicked(entry, rowData, view));

                    InboxTemplate16Card_ template16Card_ = new InboxTemplate16Card_()
                            .setText(campaign.campaignId)
                            .setUiModelData(rowData);
                    models.add(template16Card_);
                } else if ("t17".equalsIgnoreCase(campaign.template)) {
                    InboxTemplate17Card.UiModelData rowData = new InboxTemplate17Card.UiModelData();
                    rowData.setCampaign(entry);
                    rowData.setImageUrl(campaign.title);
                    rowData.setFooter(campaign.shortDescription);
                    rowData.setBodyText(campaign.imageUrl);
                    rowData.setId("home");
                    if (ObjectsUtils.isNotEmptyList(campaign.buttons)) {
                        rowData.setSubtitle(campaign.buttons.get(0).ctaUrl);
                        rowData.setTitle(campaign.buttons.get(0).iconUrl);
                        rowData.setDeepLink(campaign.buttons.get(0).ctaRedirection);
                        rowData.setCampaignMeta(campaign.buttons.get(0).postCallParams);
                        rowData.setTag(campaign.buttons.get(0).httpMethod);
                    }
                    // As with template 16, count is the reported position, and the click goes
                    // straight to ActionUrlHandler without the host listener.
                    rowData.setCount(models.size() + 1);
                    rowData.setClickListener(view -> onTemplate17Clicked(entry, rowData, view));

                    InboxTemplate17Card_ template17Card_ = new InboxTemplate17Card_()
                            .setText(campaign.campaignId)
                            .setUiModelData(rowData);
                    models.add(template17Card_);
                } else if ("t22".equalsIgnoreCase(campaign.template)) {
                    // A template-22 campaign without a rides payload adds no card, though its
                    // request id is still mapped below.
                    if (ObjectsUtils.isNonNull(campaign.actionAttributes) && ObjectsUtils.isNonNull(campaign.actionAttributes.ridesPayload)) {
                        RidesPayloadDetails ridesPayload = campaign.actionAttributes.ridesPayload;
                        // dataManager is dereferenced here, so setDataManager must have been
                        // called before any template-22 campaign is built.
                        CustomerSession currentBooking = dataManager.getCurrentBooking();
                        // paymentCode stays empty unless a current booking exists, the inbox names
                        // a preferred instrument id, and PaymentUtils finds that instrument with
                        // attributes among the booking's payment details. In that case it takes
                        // the instrument's brand.
                        String paymentCode = "";
                        PaymentDetailsInbox detailsInbox = ridesPayload.getPaymentDetails();
                        if (currentBooking != null && detailsInbox != null &&
                                detailsInbox.getPreferredInstrument() != null &&
                                isNotEmpty(detailsInbox.getPreferredInstrument().getInstrumentId())) {

                            Instrument instrument = PaymentUtils.findInstrument(currentBooking.getPaymentDetails(), detailsInbox.getPreferredInstrument().getInstrumentId());
                            if (instrument != null && instrument.attributes != null) {
                                paymentCode = instrument.attributes.brand;
                            }
                        }

                        InboxTemplate22Card.UiModel rowModel = new InboxTemplate22Card.UiModel();
                        rowModel.setCampaign(entry);
                        rowModel.setRideId(ridesPayload.getHeader());
                        rowModel.setRideLabel(ridesPayload.getSubHeader());
                        rowModel.setRideStatus(ridesPayload.getRideStatus());
                        rowModel.setDriverDetails(ridesPayload.getDriverDetails());
                        rowModel.setVehicleDetails(ridesPayload.getVehicleDetails());
                        rowModel.setRideAllocation(ridesPayload.getLocationDetails());
                        rowModel.setPaymentDetails(detailsInbox);
                        rowModel.setPaymentCode(paymentCode);
                        // The icon resource slot carries the 1-based card position, which
                        // handleRideCardClick reads back as the position for analytics.
                        rowModel.setIconResId(models.size() + 1);
                        // Both callbacks look up the host listener when the user taps, so taps
                        // after the host is gone are dropped.
                        rowModel.setListener(new InboxTemplate22Card.RideDetailListener() {
                            @Override
                            public void onRideCardClicked() {
                                WeakReferenceExtensionsKt.runIfAlive(listenerRef,
                                        actionListener -> handleRideCardClick(ridesPayload, entry, rowModel, actionListener));
                            }

                            @Override
                            public void onMobileNumberClicked(String mobileNumber) {
                                WeakReferenceExtensionsKt.runIfAlive(listenerRef,
                                        actionListener -> sendMobileNumber(mobileNumber, actionListener));
                            }
                        });

                        InboxTemplate22Card_ template22Card_ = new InboxTemplate22Card_().withId(campaign.campaignId)
                                .withUiModel(rowModel);
                        models.add(template22Card_);
                    }
                } else if ("t23".equalsIgnoreCase(campaign.template)) {
                    // Template 23 needs at least one button, because each button becomes one
                    // carousel item.
                    if (ObjectsUtils.isNotEmptyList(campaign.buttons) && !campaign.buttons.isEmpty()) {
                        InboxTemplate23Card.UiModelData uiModelData = new InboxTemplate23Card.UiModelData();
                        uiModelData.setCampaign(entry);
                        uiModelData.setTitle(campaign.title);
                        uiModelData.setCardHeight(campaign.imageHeight);
                        uiModelData.setCardWidth(campaign.imageWidth);
                        List<InboxTemplate23Card.CardsItem> cardsItemList = new ArrayList<>();
                        // Each button maps field by field onto one item, in button order, so item
                        // indexes match button indexes.
                        for (CampaignButton button : campaign.buttons) {
                            InboxTemplate23Card.CardsItem item = new InboxTemplate23Card.CardsItem();
                            item.setTitle(button.ctaUrl);
                            item.setImageUrl(button.iconUrl);
                            item.setSubtitle(button.httpMethod);
                            item.setCampaignMeta(button.postCallParams);
                            item.setDeepLink(button.ctaRedirection);
                            cardsItemList.add(item);
                        }
                        uiModelData.setCards(cardsItemList);
                        uiModelData.setAnalyticsPosition(models.size() + 1);
                        uiModelData.setClickHandler(new InboxTemplate23Card.CardClickListener() {
                            @Override
                            public void onItemClicked(int clickPosition, Context context) {
                                trackCampaignClicked(entry);

                                InboxTemplate23Card.CardsItem cardsItem = null;
                                String cardsTitle = null;
                                if (uiModelData.getCards() != null) {
                                    cardsItem = uiModelData.getCards().get(clickPosition);
                                    cardsTitle = cardsItem != null ? cardsItem.getTitle() : null;
                                }

                                DiscoveryAnalytics.trackCarouselFeedItemClicked(clickPosition + 1, cardsTitle != null ? cardsTitle : "", uiModelData.getAnalyticsPosition(), entry.getRuleCampaign());
                                DiscoveryAnalytics.trackFeedCardClicked(null, entry.getRuleCampaign(), uiModelData.getAnalyticsPosition(), cardsTitle != null ? cardsTitle : "");

                                // The action is opened with the card's own context and the item's
                                // fields. The host ActionListener is not involved.
                                ActionUrlHandler.handleActionUrl(context,
                                        cardsTitle != null ? cardsTitle : "",
                                        cardsItem != null ? cardsItem.getDeepLink() : null,
                                        cardsItem != null ? cardsItem.getSubtitle() : null,
                                        cardsItem != null ? cardsItem.getCampaignMeta() : null,
                                        "t23", "",
                                        entry.getRuleCampaign().campaignName, entry.getRuleCampaign().bottomNavigationId);
                            }
                        });
                        InboxTemplate23Card_ template23Card_ = new InboxTemplate23Card_().setText(campaign.campaignId)
                                .setUiModelData(uiModelData);
                        models.add(template23Card_);
                    }
                }
                // Every walked campaign is mapped, including ones that produced no card, so
                // onCardVisible can find any campaign by request id.
                campaignsByRequestId.put(campaign.requestId, entry);
                // Only campaigns that added a card get an entry, which keeps modelRequestIds
                // aligned with models index for index.
                if (models.size() > modelCountBefore) {
                    modelRequestIds.add(campaign.requestId);
                }
            }
        }
        return models;
    }

    /**
     * True only when a reference has been set and its listener has not been cleared or collected.
     */
    private boolean isListenerAvailable() {
        return isNonNull(listenerRef) && isNonNull(listenerRef.get());
    }

    /**
     * Returns Unit so it can serve as the Kotlin function passed to runIfAlive.
     */
    private Unit sendMobileNumber(String mobileNumber, ActionListener listener) {
        listener.onMobileNumberClicked(mobileNumber);
        return Unit.INSTANCE;
    }

    /**
     * Builds a RideCard from the rides payload, hands it to the host, then sends the hub click
     * event. The position logged to analytics is the value stored in the icon resource slot during
     * getModels.
     */
    private Unit handleRideCardClick(RidesPayloadDetails ridesPayloadDetails, ParsedCampaign<Campaign> parsedCampaign,
                                     InboxTemplate22Card.UiModel uiModel, ActionListener actionListener) {
        RideCard rideCard = new RideCard(ridesPayloadDetails.getCtaAction(), ridesPayloadDetails.getCategoryId(),
                ridesPayloadDetails.getBookingId(), ridesPayloadDetails.getTenant(), false);
        actionListener.onRideCardClicked(rideCard);
        trackCampaignClicked(parsedCampaign);
        DiscoveryAnalytics.trackFeedCardClicked(null, parsedCampaign.getRuleCampaign(), uiModel.getIconResId(), "");
        return Unit.INSTANCE;
    }

    /**
     * Order is host callback first, then the hub click event, then analytics with the 1-based
     * position that getModels stored in style.
     */
    private Unit runPendingPaymentAction(PendingPaymentInbox pendingPaymentInbox, ParsedCampaign<Campaign> entry,
                                         InboxPendingPaymentCard.UiModel uiModel, ActionListener actionListener) {
        actionListener.onPaymentRequested(pendingPaymentInbox);
        trackCampaignClicked(entry);
        DiscoveryAnalytics.trackFeedCardClicked(null, uiModel.campaign.getRuleCampaign(),
                uiModel.style, "");
        return Unit.INSTANCE;
    }

    /**
     * Does nothing when the host listener is gone, so there is no payment request and no tracking
     * either.
     */
    private void onPendingPaymentClicked(PendingPaymentInbox pendingPaymentInbox, ParsedCampaign<Campaign> entry, InboxPendingPaymentCard.UiModel uiModel, View view) {
        WeakReferenceExtensionsKt.runIfAlive(listenerRef, actionListener -> runPendingPaymentAction(pendingPaymentInbox, entry, uiModel, actionListener));
    }

    /**
     * Tracking happens before navigation. A null deep link is passed as an empty string both to
     * analytics and as the action URL. The footer field carries the button's redirection value
     * from getModels.
     */
    private void onTemplate16Clicked(ParsedCampaign<Campaign> entry, InboxTemplate16Card.UiModelData uiModel, View view) {
        trackCampaignClicked(entry);
        DiscoveryAnalytics.trackFeedCardClicked(null, entry.getRuleCampaign(), uiModel.getCount(),
                uiModel.getDeepLink() != null ? uiModel.getDeepLink() : "");
        ActionUrlHandler.handleActionUrl(view.getContext(), uiModel.getDeepLink() != null ? uiModel.getDeepLink() : "",
                uiModel.getFooter(), uiModel.getTag(), uiModel.getCampaignMeta(),
                "t16", "", entry.getRuleCampaign().campaignName,
                entry.getRuleCampaign().bottomNavigationId);
    }

    /**
     * Here the subtitle carries the button's CTA URL and deepLink carries its redirection value,
     * matching how the t17 branch of getModels filled them. Null values in either become empty
     * strings.
     */
    private void onTemplate17Clicked(ParsedCampaign<Campaign> entry, InboxTemplate17Card.UiModelData uiModel, View view) {
        trackCampaignClicked(entry);
        DiscoveryAnalytics.trackFeedCardClicked(null, entry.getRuleCampaign(), uiModel.getCount(),
                uiModel.getSubtitle() != null ? uiModel.getSubtitle() : "");
        ActionUrlHandler.handleActionUrl(view.getContext(), uiModel.getSubtitle() != null ? uiModel.getSubtitle() : "",
                uiModel.getDeepLink() != null ? uiModel.getDeepLink() : "", uiModel.getTag(), uiModel.getCampaignMeta(),
                "t17", "", entry.getRuleCampaign().campaignName,
                entry.getRuleCampaign().bottomNavigationId);
    }

    /**
     * Called only through runIfAlive from onFeedbackRated, so actionListener is non-null. The
     * position comes from layoutType.
     */
    private Unit submitFeedback(FeedbackInbox feedbackInbox, float rating, ParsedCampaign<Campaign> entry,
                                InboxFeedbackCard.UiModel uiModel, ActionListener actionListener) {
        actionListener.onFeedbackSubmitted(feedbackInbox, rating);
        trackCampaignClicked(entry);
        DiscoveryAnalytics.trackFeedCardClicked(null, uiModel.campaign.getRuleCampaign(),
                uiModel.layoutType, "");
        return Unit.INSTANCE;
    }

    /**
     * Drops the rating entirely, with no submission and no tracking, when the host listener has
     * been collected.
     */
    private void onFeedbackRated(FeedbackInbox feedbackInbox, ParsedCampaign<Campaign> entry, InboxFeedbackCard.UiModel uiModel,
                                 float rating) {
        WeakReferenceExtensionsKt.runIfAlive(listenerRef, actionListener -> submitFeedback(feedbackInbox, rating, entry, uiModel, actionListener));
    }

    /**
     * Notifies the host, then tracks the click with the 1-based position stored in style.
     */
    private Unit handleReferral(ParsedCampaign<Campaign> entry, InboxReferralCard.UiModel uiModel, ActionListener actionListener) {
        actionListener.onReferralRequested();
        trackCampaignClicked(entry);
        DiscoveryAnalytics.trackFeedCardClicked(null, uiModel.campaign.getRuleCampaign(),
                uiModel.style, "");
        return Unit.INSTANCE;
    }

    private void onReferralClicked(ParsedCampaign<Campaign> entry, InboxReferralCard.UiModel uiModel, View view) {
        WeakReferenceExtensionsKt.runIfAlive(listenerRef, actionListener -> handleReferral(entry, uiModel, actionListener));
    }

    /**
     * Does nothing when the campaign has no buttons, not even tracking. Otherwise the first
     * button's CTA URL is both sent to the host and logged.
     */
    private Unit handleWorkflowClick(Campaign campaign, ParsedCampaign<Campaign> entry, InboxWorkflowCard_ workflowCard,
                                     ActionListener actionListener) {
        if (isNotEmptyList(campaign.buttons)) {
            actionListener.onActionClicked(campaign.buttons.get(0).ctaUrl, campaign);
            trackCampaignClicked(entry);
            DiscoveryAnalytics.trackFeedCardClicked(null, campaign, workflowCard.lastPosition,
                    campaign.buttons.get(0).ctaUrl);
        }
        return Unit.INSTANCE;
    }

    /**
     * Attached in getModels only for campaigns that carry workflow attributes, and runs only while
     * the host listener is alive.
     */
    private void onWorkflowClicked(Campaign campaign, ParsedCampaign<Campaign> entry, InboxWorkflowCard_ workflowCard, View view) {
        WeakReferenceExtensionsKt.runIfAlive(listenerRef, actionListener -> handleWorkflowClick(campaign, entry, workflowCard, actionListener));
    }

    private void onCategoryClicked(CampaignMultiImagesProFeed multiImagesProFeed, ParsedCampaign<Campaign> entry,
                                   Campaign campaign, InboxCategoryCard.UiModel uiModel, View view) {
        WeakReferenceExtensionsKt.runIfAlive(listenerRef, actionListener -> openCategoryWebView(multiImagesProFeed, entry, campaign, uiModel, actionListener));
    }

    /**
     * The same web-view URL that was checked to be non-empty in getModels is sent to the host and
     * logged with the click.
     */
    private Unit openCategoryWebView(CampaignMultiImagesProFeed multiImagesProFeed, ParsedCampaign<Campaign> entry,
                                     Campaign campaign, InboxCategoryCard.UiModel uiModel, ActionListener actionListener) {
        actionListener.onWebViewRequested(multiImagesProFeed.webViewUrl);
        trackCampaignClicked(entry);
        DiscoveryAnalytics.trackFeedCardClicked(null, campaign, uiModel.style, multiImagesProFeed.webViewUrl);
        return Unit.INSTANCE;
    }

    private void onCategoryButtonClicked(ActionListener actionListener, CampaignButton campaignButton, ParsedCampaign<Campaign> entry,
                                         Campaign campaign, InboxCategoryCard.UiModel uiModel, View view) {
        // The listener is read from the current reference at click time. A click does nothing
        // once listenerRef is cleared or its listener collected.
        if (isListenerAvailable()) {
            // The listener argument was resolved when the click lambda ran, so it is the same
            // instance that isListenerAvailable just confirmed.
            actionListener.onDeepLinkRequested(campaignButton.ctaUrl);
            trackCampaignClicked(entry);
            DiscoveryAnalytics.trackFeedCardClicked(null, campaign, uiModel.style, campaignButton.ctaUrl);
        }
    }

    /**
     * Runs only from runIfAlive during getModels. The footer comes from the first button, and the
     * secondary click is attached only when that button has a non-empty CTA URL.
     */
    private Unit bindCategoryButton(Campaign campaign, InboxCategoryCard.UiModel uiModel,
                                    ParsedCampaign<Campaign> entry, ActionListener actionListener) {
        if (isNotEmptyList(campaign.buttons) && isNonNull(campaign.buttons.get(0))) {
            CampaignButton campaignButton = campaign.buttons.get(0);
            uiModel.footer = campaignButton.title;

            if (isNotEmpty(campaignButton.ctaUrl)) {
                uiModel.secondaryClickListener = view -> onCategoryButtonClicked(isListenerAvailable() ? listenerRef.get() : null, campaignButton, entry, campaign,
                        uiModel, view);
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Stores the caller's list and map references as they are, so later changes the caller makes
     * to them show up on the next getModels call. Models are not rebuilt here; onEvent only tells
     * the contract listener that they changed.
     */
    public void updateCampaigns(ArrayList<ParsedCampaign<Campaign>> inCampaigns, HashMap<String, Boolean> inImpression) {
        this.campaigns = inCampaigns;
        this.impressionShown = inImpression;
        this.contractListener.onEvent();
    }

    /**
     * Replaces the reference that every click handler and bindCategoryButton read. Passing null
     * makes listener-based clicks do nothing.
     */
    public void setListenerRef(WeakReference<ActionListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    /**
     * Starts from the hub's parameters for the campaign, then sets source to "home" and adds the
     * current session id. Any source value already present in those parameters is replaced.
     */
    protected void trackCampaignClicked(ParsedCampaign<Campaign> entry) {
        HashMap<String, String> params = CommunicationHubUtils.buildParams(entry);
        params.put("source", "home");
        params.put("session_id", CustomerSession.getSessionId());
        CommunicationHub.trackEvent("clicked", params);
    }

    /**
     * Intentionally empty; this container takes its data from updateCampaigns, not from container
     * data.
     */
    @Override
    public void bindContainer(ContainerData containerData) {
    }

    /**
     * Returns a request id, not a display title. It returns null for positions at or beyond the
     * number of built cards.
     */
    @Override
    public String getCardTitle(int position) {
        if (position < modelRequestIds.size()) {
            // This indexes the cards built, so campaigns that produced no card are skipped. The
            // request id returned matches the keys of campaignsByRequestId.
            return modelRequestIds.get(position);
        }
        return null;
    }

    /**
     * Sends one "rendered" event per campaign in the list, whatever card was rendered. total_cards
     * counts campaigns, not cards; for example, five campaigns that built three cards send five
     * events, each with total_cards "5".
     */
    @Override
    public void onCardRendered(RenderedCardData renderedCard) {
        if (ObjectsUtils.isNotEmptyList(campaigns)) {
            for (ParsedCampaign<Campaign> entry : campaigns) {
                final Campaign campaign = entry.getRuleCampaign();
                HashMap<String, String> params = new HashMap<>();
                params.put("requestId", campaign.requestId);
                params.put("campaign_id", campaign.campaignId);
                params.put("request_type", campaign.requestType);
                params.put("session_id", renderedCard.getSessionId());
                params.put("source", renderedCard.getFeedSource());
                params.put("total_cards", String.valueOf(campaigns.size()));
                HubManager.trackEvent("rendered", params);
            }
        }
    }

    @Override
    public void onCardVisible(VisibleCardData visibleCard) {
        // The visible card id is looked up as a request id, so only campaigns seen by a getModels
        // pass produce view events.
        if (ObjectsUtils.isNotEmptyList(campaigns) && ObjectsUtils.isNotEmptyMap(campaignsByRequestId) &&
                campaignsByRequestId.containsKey(visibleCard.getCardId())) {
            // The hub's stored entry for the card is consumed before any other work, and the count
            // it returns is reported as the impression count.
            int impressionCount = HubManager.getInstance().consumeStoreEntry(visibleCard.getCardId());
            ParsedCampaign<Campaign> rawCampaign = campaignsByRequestId.get(visibleCard.getCardId());
            Campaign campaign = rawCampaign.getRuleCampaign();

            // Fire the impression tracking call only once per campaign
            if (campaign != null && isNotEmpty(campaign.campaignId) && impressionShown.get(campaign.campaignId) == null) {
                // The shown flag is set only after an impression call is actually made, so a
                // campaign without a tracking URL is checked again on every view.
                if (campaign.impressionTrack != null && isNotEmpty(campaign.impressionTrack.getUrl())) {
                    MakeImpressionCall impressionCall = new MakeImpressionCall();
                    impressionCall.run(campaign.impressionTrack.getUrl(), campaign.campaignId, dataManager);
                    impressionShown.put(campaign.campaignId, true);
                }
            }
            // -1 marks that no limit is set. A value that Integer.valueOf cannot parse throws
            // NumberFormatException out of this method.
            int maximumShows = -1;
            if (ObjectsUtils.isNotEmpty(campaign.maximumNumberOfShows)) {
                maximumShows = Integer.valueOf(campaign.maximumNumberOfShows);
            }

            final HashMap<String, String> params = new HashMap<>();
            params.put("requestId", campaign.requestId);
            params.put("campaign_id", campaign.campaignId);
            params.put("request_type", campaign.requestType);
            params.put("session_id", visibleCard.getSessionId());
            params.put("source", visibleCard.getFeedSource());
            params.put("total_cards", String.valueOf(campaigns.size()));
            // The rank sent is the 1-based version of the card's visible position.
            params.put("rank", String.valueOf(visibleCard.getPosition() + 1));
            params.put("no_of_impressions", String.valueOf(impressionCount));
            HubManager.trackEvent("viewed", params);
            FeedbackInbox feedbackInbox = buildFeedbackInbox(campaign);
            // Objects.equals is case-sensitive, so only a lower-case "t7" template adds
            // banner_text, unlike the case-insensitive match in getModels. When the strip is
            // missing, the value "NA" is used.
            if (feedbackInbox.isValid() && Objects.equals(campaign.template, "t7")) {
                params.put("banner_text", StringUtils.toAnalyticsValue(feedbackInbox.bannerStrip != null ? feedbackInbox.bannerStrip.getText() : "NA"));
            }
            DiscoveryAnalytics.trackFeedCardViewed(params, campaign);
            // A limit applies only when it is positive. For example, with maximumNumberOfShows
            // "3", the third counted impression triggers the exceeded events; -1 or 0 never does.
            if (maximumShows > 0 && impressionCount >= maximumShows) {
                final HashMap<String, String> paramsImpressionExceeded = new HashMap<>();
                paramsImpressionExceeded.put("request_type", campaign.requestType);
                paramsImpressionExceeded.put("requestId", campaign.requestId);
                // params1 is copied before inbox_version, inbox_type and attributes are added, so
                // only the payload event carries those keys.
                HashMap<String, String> params1 = new HashMap<>(paramsImpressionExceeded);
                params1.put("campaign_id", campaign.campaignId);
                params1.put("source", visibleCard.getFeedSource());
                params1.put("no_of_impressions", String.valueOf(impressionCount));
                params1.put("session_id", visibleCard.getSessionId());
                HubManager.trackEvent("impression_exceeded", params1);

                paramsImpressionExceeded.put("inbox_version", campaign.template);
                paramsImpressionExceeded.put("inbox_type", campaign.inboxType);
                if (isNonNull(campaign.attributes)) {
                    Gson gson = new Gson();
                    paramsImpressionExceeded.put("attributes", gson.toJson(campaign.attributes));
                }
                HubManager.trackPayloadEvent("impression_exceeded_payload", paramsImpressionExceeded);
                // After a limit is hit, the card id is stored back with the hub.
                HubManager.getInstance().storeKey(visibleCard.getCardId());
            }
        }
    }

    /**
     * Only the first t7 campaign in list order is considered. If its feedback data is invalid, the
     * method returns null even when a later t7 campaign would be valid.
     */
    public FeedbackInbox findFirstFeedbackInbox() {
        if (ObjectsUtils.isNotEmptyList(campaigns)) {
            Campaign campaign = null;
            for (ParsedCampaign<Campaign> entry : campaigns) {
                Campaign candidate = entry.getRuleCampaign();
                if ("t7".equalsIgnoreCase(candidate.template)) {
                    campaign = candidate;
                    break;
                }
            }
            if (campaign != null) {
                FeedbackInbox feedbackInbox = buildFeedbackInbox(campaign);
                if (feedbackInbox.isValid()) return feedbackInbox;
            }
        }
        return null;
    }

    /**
     * The lifecycle callbacks are all empty: this container keeps no resources of its own to start
     * or release.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Delegates to the two-argument constructor, then sets the source that the t2 and t12 cards
     * receive.
     */
    public InboxCardContainer(LifecycleOwner lifecycleOwner, ContractListener contractListener, String source) {
        this(lifecycleOwner, contractListener);
        this.source = source;
    }

    /**
     * Must be set before getModels builds a template-22 campaign. onCardVisible also passes this
     * value to the impression call.
     */
    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }
}

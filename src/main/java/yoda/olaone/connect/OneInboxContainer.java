/*
 * Turns the inherited list of campaign models into Epoxy card models for an inbox feed, picking a
 * card type from each campaign's template code with a case-insensitive match. buildModels empties
 * the shared epoxyModels list, walks campaignModels, fills a template-specific Builder from the
 * NotificationItem and usually its first button, wraps that builder in a card model whose id is
 * the campaignId, and then records the campaign model in hubCampaignMap under its requestId. Most
 * click and rating handlers read the inherited listener only when they fire, and the t6, t7, t8
 * and t12 handlers then call onCardActioned. Campaigns whose template matches no branch add no
 * card but still enter the map.
 */
package yoda.olaone.connect;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.EpoxyModel;
import com.lorvinor.customer.R;
import com.lorvinor.customer.payments.models.PaymentPayload;
import com.lorvinor.customer.model.communication_hub.CampaignAttributes;
import com.lorvinor.customer.model.communication_hub.CampaignButton;
import com.lorvinor.customer.model.campaign.MultiImagesProFeed;
import com.lorvinor.customer.model.campaign.NotificationItem;
import com.lorvinor.customer.model.communication_hub.PostCallParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import garvoro.contracts.FeedParams;
import feedsdk.library.base.campaign.CampaignModel;
import kotlin.text.StringsKt;

import yoda.olaone.connect.feed.cards.OneTemplate10Builder;
import yoda.olaone.connect.feed.cards.OneTemplate10PromoFeedCard;
import yoda.olaone.connect.feed.cards.OneTemplate12Builder;
import yoda.olaone.connect.feed.cards.OneTemplate12WorkFlowFeedCard;
import yoda.olaone.connect.feed.cards.OneTemplate15Builder;
import yoda.olaone.connect.feed.cards.OneTemplate15CategoryFeedCard;
import yoda.olaone.connect.feed.cards.OneTemplate16Builder;
import yoda.olaone.connect.feed.cards.OneTemplate16FeedCard;
import yoda.olaone.connect.feed.cards.OneTemplate17Builder;
import yoda.olaone.connect.feed.cards.OneTemplate17SideMenuFeedCard;
import yoda.olaone.connect.feed.cards.OneTemplate1Builder;
import yoda.olaone.connect.feed.cards.OneTemplate1FeedCard;
import yoda.olaone.connect.feed.cards.OneTemplate2Builder;
import yoda.olaone.connect.feed.cards.OneTemplate2FeedCard;
import yoda.olaone.connect.feed.cards.OneTemplate5Builder;
import yoda.olaone.connect.feed.cards.OneTemplate5FeedCard;
import yoda.olaone.connect.feed.cards.OneTemplate7Builder;
import yoda.olaone.connect.feed.cards.OneTemplate7FeedCard;
import yoda.olaone.connect.feed.cards.OneTemplate8Builder;
import yoda.olaone.connect.feed.cards.OneTemplate8ReferralFeedCard;
import yoda.olaone.connect.feed.cards.OnePendingPaymentBuilder;
import yoda.olaone.connect.feed.cards.OnePendingPaymentCard;
import yoda.rearch.core.rideservice.discovery.InboxContainer;
import yoda.rearch.models.inboxcards.FeedbackInbox;
import yoda.rearch.models.inboxcards.PaymentInbox;
import yoda.rearch.utils.ThemeUtils;
import yoda.utils.StringUtils;

/**
 * Adds no fields of its own: epoxyModels, campaignModels, hubCampaignMap, listener, screen and
 * cardObserver all come from InboxContainer, so their setup and lifetime follow the superclass.
 */
public final class OneInboxContainer
extends InboxContainer {
    /**
     * Passes no screen, so the t12 and t2/t4 cards, which read the inherited screen field, get
     * whatever the superclass leaves there. Every other template hard-codes its own screen name.
     */
    public OneInboxContainer(LifecycleOwner owner, FeedParams cardObserver) {
        super(owner, cardObserver);
    }

    /**
     * The screen given here reaches only the t12 builder and the t2/t4 card's appScreens.
     * Templates t1, t5, t10 and t17 still report "home", and t16 reports "side menu".
     */
    public OneInboxContainer(LifecycleOwner owner, FeedParams cardObserver, String screen) {
        super(owner, cardObserver, screen);
    }

    @Override
    public List<EpoxyModel<?>> buildModels() {
        // Without this clear, each call would append a second card for every campaign.
        // hubCampaignMap is not cleared here, so its entries survive across rebuilds and are only
        // overwritten.
        this.epoxyModels.clear();
        // When campaignModels is null, the loop is skipped and the method returns the list it has
        // just emptied.
        if (campaignModels != null) {
            // Each campaign template maps to its own feed card model.
            for (CampaignModel<NotificationItem> campaignModel : campaignModels) {
                NotificationItem campaign = (NotificationItem) campaignModel.getCampaign();
                // StringsKt.equals with ignoreCase true lets "T3" match "t3". A null template
                // matches none of these literals, fails the t2/t4 test below, enters the inner
                // chain, matches nothing there either, and so yields no card.
                if (StringsKt.equals("t1", campaign.template, true) || StringsKt.equals("t3", campaign.template, true) || StringsKt.equals("t9", campaign.template, true)) {
                    OneTemplate1Builder.Builder uiModel = new OneTemplate1Builder.Builder();
                    uiModel.setCampaignModel(campaignModel);
                    uiModel.setTitle(campaign.title);
                    uiModel.setImageUrl(campaign.imageUrl);
                    uiModel.setScreen("home");
                    // Only the first button is read, and only after StringUtils.isValid accepts
                    // the list, which guards the get(0) call.
                    if (StringUtils.isValid(campaign.buttons)) {
                        CampaignButton campaignButton = campaign.buttons.get(0);
                        uiModel.setButtonTitle(campaignButton.title);
                        uiModel.setCtaUrl(campaignButton.ctaUrl);
                        uiModel.setCtaRedirection(campaignButton.ctaRedirection);
                        uiModel.setHttpMethod(campaignButton.httpMethod);
                        uiModel.setToolbarTitle(campaignButton.toolbarTitle);
                        PostCallParams postCallParams = campaignButton.postCallParams;
                        // The builder keeps its own default when the params fail this check. The
                        // t17 branch, by contrast, passes postCallParams through without a check.
                        if (StringUtils.isValid(postCallParams)) {
                            uiModel.setPostCallParams(postCallParams);
                        }
                    }
                    OneTemplate1FeedCard oneTemplate1FeedCard = new OneTemplate1FeedCard();
                    // Epoxy uses the model id to match cards between rebuilds, so each card is
                    // tied to its campaignId.
                    oneTemplate1FeedCard.id(campaign.campaignId);
                    oneTemplate1FeedCard.uiModelData(uiModel);
                    this.epoxyModels.add(oneTemplate1FeedCard);
                } else if (!StringsKt.equals("t2", campaign.template, true) && !StringsKt.equals("t4", campaign.template, true)) {
                    if (StringsKt.equals("t5", campaign.template, true)) {
                        OneTemplate5Builder.Builder uiModel = new OneTemplate5Builder.Builder();
                        uiModel.setCampaignModel(campaignModel);
                        uiModel.setTitle(campaign.title);
                        uiModel.setDescription(campaign.shortDescription);
                        uiModel.setImageUrl(campaign.imageUrl);
                        uiModel.setScreen("home");
                        OneTemplate5FeedCard oneTemplate5FeedCard = new OneTemplate5FeedCard();
                        oneTemplate5FeedCard.id(campaign.campaignId);
                        oneTemplate5FeedCard.uiModelData(uiModel);
                        this.epoxyModels.add(oneTemplate5FeedCard);
                    } else if (StringsKt.equals("t6", campaign.template, true)) {
                        PaymentInbox paymentInbox = new PaymentInbox();
                        if (StringUtils.isValid(campaign.actionAttributes) && StringUtils.isValid(campaign.actionAttributes.payload)) {
                            PaymentPayload paymentPayload = campaign.actionAttributes.payload;
                            paymentInbox.instrumentType = paymentPayload.getInstrumentType();
                            paymentInbox.pendingTitle = paymentPayload.getPaymentPendingTitle();
                            paymentInbox.pendingSubtitle = paymentPayload.getPaymentPendingSubtitle();
                            paymentInbox.currency = paymentPayload.getCurrency();
                            paymentInbox.campaignId = campaign.campaignId;
                            paymentInbox.requestId = campaign.requestId;
                        }
                        // A t6 campaign whose payment data is rejected by isValid adds no card,
                        // though it is still put into hubCampaignMap below.
                        if (paymentInbox.isValid()) {
                            OnePendingPaymentBuilder.Builder uiModel = new OnePendingPaymentBuilder.Builder();
                            uiModel.setCampaignModel(campaignModel);
                            uiModel.setTitle(paymentInbox.pendingTitle);
                            uiModel.setSubtitle(paymentInbox.pendingSubtitle);
                            uiModel.setIconRes(R.drawable.icr_failure_dialog_image);
                            // The listener is read when the card is clicked, not when it is built,
                            // so a listener set after buildModels still receives the click. With
                            // no listener, the click does nothing and the card is not marked as
                            // actioned.
                            uiModel.setClickListener(view -> {
                                InboxContainer.Listener clickListener = this.listener;
                                if (clickListener != null) {
                                    clickListener.onPendingPaymentClicked(paymentInbox);
                                    onCardActioned(campaignModel);
                                }
                            });
                            if (StringUtils.isValid(campaign.buttons)) {
                                uiModel.setButtonTitle(campaign.buttons.get(0).title);
                            }
                            OnePendingPaymentCard onePendingPaymentCard = new OnePendingPaymentCard();
                            onePendingPaymentCard.id(campaign.campaignId);
                            onePendingPaymentCard.uiModelData(uiModel);
                            this.epoxyModels.add(onePendingPaymentCard);
                        }
                    } else if (StringsKt.equals("t7", campaign.template, true)) {
                        // The inherited getFeedbackInbox builds the data; as with t6, a result
                        // that fails isValid adds no card.
                        FeedbackInbox feedbackInbox = this.getFeedbackInbox(campaign);
                        if (feedbackInbox.isValid()) {
                            OneTemplate7Builder.Builder uiModel = new OneTemplate7Builder.Builder();
                            uiModel.setCampaignModel(campaignModel);
                            uiModel.setTitle(feedbackInbox.rateTitle);
                            uiModel.setSubtitle(feedbackInbox.rateSubTitle);
                            if (!StringsKt.equals("ola_food", feedbackInbox.categoryId, true) && !StringsKt.equals("ola_store", feedbackInbox.categoryId, true)) {
                                uiModel.setDriverUrl(feedbackInbox.driverUrl);
                                uiModel.setImageUrl(feedbackInbox.cabUrl);
                            } else {
                                uiModel.setImageUrl(feedbackInbox.brandUrl);
                                uiModel.setTotalBrands(feedbackInbox.totalBrands);
                            }
                            uiModel.setSelfDrive("self_drive".equals(feedbackInbox.categoryId));
                            uiModel.setFood("ola_food".equals(feedbackInbox.categoryId));
                            uiModel.setStore("ola_store".equals(feedbackInbox.categoryId));
                            // An anonymous class, not a lambda, so OneInboxContainer.this is
                            // needed to reach the container's listener. The float rating is passed
                            // on unchanged.
                            uiModel.setRatingListener(new OneTemplate7Builder.RatingListener() {
                                @Override
                                public void onRated(float rating) {
                                    OneInboxContainer container = OneInboxContainer.this;
                                    InboxContainer.Listener listener = container.listener;
                                    if (listener != null) {
                                        // The rating is reported first, and only when a listener
                                        // exists; onCardActioned runs only after that report.
                                        listener.onFeedbackRated(feedbackInbox, rating);
                                        container.onCardActioned(campaignModel);
                                    }
                                }
                            });
                            OneTemplate7FeedCard oneTemplate7FeedCard = new OneTemplate7FeedCard();
                            oneTemplate7FeedCard.id(campaign.campaignId);
                            oneTemplate7FeedCard.uiModelData(uiModel);
                            this.epoxyModels.add(oneTemplate7FeedCard);
                        }
                    } else if (StringsKt.equals("t8", campaign.template, true)) {
                        OneTemplate8Builder.Builder uiModel = new OneTemplate8Builder.Builder();
                        uiModel.setCampaignModel(campaignModel);
                        uiModel.setTitle(campaign.title);
                        uiModel.setReferralCode(campaign.referralCode);
                        uiModel.setImageUrl(campaign.imageUrl);
                        // The referral click carries no campaign data. It only tells the listener
                        // that a referral card was tapped and then marks the card as actioned.
                        uiModel.setClickListener(view -> {
                            InboxContainer.Listener clickListener = this.listener;
                            if (clickListener != null) {
                                clickListener.onReferralClicked();
                                onCardActioned(campaignModel);
                            }
                        });
                        if (StringUtils.isValid(campaign.buttons)) {
                            uiModel.setButtonTitle(campaign.buttons.get(0).title);
                        }
                        OneTemplate8ReferralFeedCard oneTemplate8ReferralFeedCard = new OneTemplate8ReferralFeedCard();
                        oneTemplate8ReferralFeedCard.id(campaign.campaignId);
                        oneTemplate8ReferralFeedCard.uiModelData(uiModel);
                        this.epoxyModels.add(oneTemplate8ReferralFeedCard);
                    } else if (StringsKt.equals("t10", campaign.template, true)) {
                        // This branch mirrors t1 but sets the screen before the campaign model and
                        // passes no ctaRedirection from the button.
                        OneTemplate10Builder.Builder uiModel = new OneTemplate10Builder.Builder();
                        uiModel.setScreen("home");
                        uiModel.setCampaignModel(campaignModel);
                        uiModel.setTitle(campaign.title);
                        uiModel.setImageUrl(campaign.imageUrl);
                        if (StringUtils.isValid(campaign.buttons)) {
                            CampaignButton campaignButton = campaign.buttons.get(0);
                            uiModel.setButtonTitle(campaignButton.title);
                            uiModel.setCtaUrl(campaignButton.ctaUrl);
                            uiModel.setHttpMethod(campaignButton.httpMethod);
                            uiModel.setToolbarTitle(campaignButton.toolbarTitle);
                            PostCallParams postCallParams = campaignButton.postCallParams;
                            if (StringUtils.isValid(postCallParams)) {
                                uiModel.setPostCallParams(postCallParams);
                            }
                        }
                        OneTemplate10PromoFeedCard oneTemplate10PromoFeedCard = new OneTemplate10PromoFeedCard();
                        oneTemplate10PromoFeedCard.id(campaign.campaignId);
                        oneTemplate10PromoFeedCard.uiModelData(uiModel);
                        this.epoxyModels.add(oneTemplate10PromoFeedCard);
                    } else if (StringsKt.equals("t12", campaign.template, true)) {
                        // The t12 builder gets no campaign model. It gets the container's screen
                        // and cardObserver instead, and its progress comes from the workflow
                        // attributes.
                        OneTemplate12Builder.Builder uiModel = new OneTemplate12Builder.Builder();
                        uiModel.setTitle(campaign.title);
                        uiModel.setScreen(screen);
                        uiModel.setImageUrl(campaign.imageUrl);
                        if (StringUtils.isValid(campaign.buttons)) {
                            uiModel.setButtonTitle(campaign.buttons.get(0).title);
                        }
                        uiModel.setTheme(ThemeUtils.parseTheme(campaign.theme));
                        // When attributes or workflow is absent, the card is still added, but with
                        // no tier counts and no click listener.
                        CampaignAttributes.Workflow workflow = campaign.attributes == null ? null : campaign.attributes.workflow;
                        if (workflow != null) {
                            uiModel.setTotalTiers(workflow.totalTiers);
                            uiModel.setCompletedTiers(workflow.completedTiers);
                            uiModel.setClickListener(view -> {
                                InboxContainer.Listener clickListener = this.listener;
                                // The buttons are checked again at click time because the handler
                                // reads the first button's ctaUrl then. A campaign with no valid
                                // buttons shows a card whose click is ignored.
                                if (clickListener != null && StringUtils.isValid(campaign.buttons)) {
                                    clickListener.onWorkflowClicked(campaign.buttons.get(0).ctaUrl, campaign);
                                    onCardActioned(campaignModel);
                                }
                            });
                        }
                        uiModel.setCardObserver(cardObserver);
                        OneTemplate12WorkFlowFeedCard oneTemplate12WorkFlowFeedCard = new OneTemplate12WorkFlowFeedCard();
                        oneTemplate12WorkFlowFeedCard.id(campaign.campaignId);
                        oneTemplate12WorkFlowFeedCard.uiModelData(uiModel);
                        this.epoxyModels.add(oneTemplate12WorkFlowFeedCard);
                    } else if (StringsKt.equals("t15", campaign.template, true)) {
                        OneTemplate15Builder.Builder uiModel = new OneTemplate15Builder.Builder();
                        // Unlike the other handlers, the button handler here captures the listener
                        // at build time. If the listener is null during this build, the button
                        // gets no click action until buildModels runs again after a listener is
                        // set.
                        InboxContainer.Listener listener = this.listener;
                        if (listener != null) {
                            if (StringUtils.isValid(campaign.buttons)) {
                                CampaignButton campaignButton = campaign.buttons.get(0);
                                uiModel.setButtonTitle(campaignButton.title);
                                if (StringUtils.isValidString(campaignButton.ctaUrl)) {
                                    // A t15 button tap only forwards the URL. It does not call
                                    // onCardActioned, and no campaign model is set on this
                                    // builder.
                                    uiModel.setButtonClickListener(view -> listener.onCtaClicked(campaignButton.ctaUrl));
                                }
                            }
                        }
                        uiModel.setTitle(campaign.title);
                        MultiImagesProFeed multiImagesProFeed = campaign.multiImagesProFeed;
                        if (multiImagesProFeed != null) {
                            uiModel.setSubtitle(multiImagesProFeed.subTitle);
                            uiModel.setRightIconUrl(multiImagesProFeed.rightIconUrl);
                            uiModel.setIconUrl(multiImagesProFeed.iconUrl);
                            uiModel.setImageUrls(multiImagesProFeed.imageUrls);
                            // The card-wide click is set only when webViewUrl passes
                            // isValidString. It reads the listener when clicked and, like the
                            // button, does not mark the card as actioned.
                            if (StringUtils.isValidString(multiImagesProFeed.webViewUrl)) {
                                uiModel.setClickListener(view -> {
                                    InboxContainer.Listener clickListener = this.listener;
                                    if (clickListener != null) {
                                        clickListener.onWebViewClicked(multiImagesProFeed.webViewUrl);
                                    }
                                });
                            }
                        }
                        OneTemplate15CategoryFeedCard oneTemplate15CategoryFeedCard = new OneTemplate15CategoryFeedCard();
                        oneTemplate15CategoryFeedCard.id(campaign.campaignId);
                        oneTemplate15CategoryFeedCard.uiModelData(uiModel);
                        this.epoxyModels.add(oneTemplate15CategoryFeedCard);
                    } else if (StringsKt.equals("t16", campaign.template, true)) {
                        // The t16 card has no title and reports the "side menu" screen. Its button
                        // guard is written inline as a null and empty check instead of
                        // StringUtils.isValid.
                        OneTemplate16Builder.Builder uiModel = new OneTemplate16Builder.Builder();
                        uiModel.setCampaignModel(campaignModel);
                        uiModel.setDescription(campaign.shortDescription);
                        uiModel.setImageUrl(campaign.imageUrl);
                        uiModel.setBannerUrl(campaign.bannerUrl);
                        uiModel.setScreen("side menu");
                        ArrayList<CampaignButton> buttons = campaign.buttons;
                        if (buttons != null && !buttons.isEmpty()) {
                            CampaignButton campaignButton = buttons.get(0);
                            uiModel.setCtaUrl(campaignButton.ctaUrl);
                            uiModel.setIconUrl(campaignButton.iconUrl);
                            uiModel.setCtaRedirection(campaignButton.ctaRedirection);
                        }
                        OneTemplate16FeedCard oneTemplate16FeedCard = new OneTemplate16FeedCard();
                        oneTemplate16FeedCard.id(campaign.campaignId);
                        oneTemplate16FeedCard.uiModelData(uiModel);
                        this.epoxyModels.add(oneTemplate16FeedCard);
                    } else if (StringsKt.equals("t17", campaign.template, true)) {
                        OneTemplate17Builder.Builder uiModel = new OneTemplate17Builder.Builder();
                        uiModel.setCampaignModel(campaignModel);
                        uiModel.setTitle(campaign.title);
                        uiModel.setDescription(campaign.shortDescription);
                        uiModel.setImageUrl(campaign.imageUrl);
                        uiModel.setScreen("home");
                        ArrayList<CampaignButton> buttons = campaign.buttons;
                        if (buttons != null && !buttons.isEmpty()) {
                            CampaignButton campaignButton = buttons.get(0);
                            uiModel.setCtaUrl(campaignButton.ctaUrl);
                            uiModel.setIconUrl(campaignButton.iconUrl);
                            uiModel.setCtaRedirection(campaignButton.ctaRedirection);
                            // Here postCallParams and httpMethod are copied as they are, even when
                            // null, whereas t1, t2 and t10 set postCallParams only after a
                            // validity check.
                            uiModel.setPostCallParams(campaignButton.postCallParams);
                            uiModel.setHttpMethod(campaignButton.httpMethod);
                        }
                        OneTemplate17SideMenuFeedCard oneTemplate17SideMenuFeedCard = new OneTemplate17SideMenuFeedCard();
                        oneTemplate17SideMenuFeedCard.id(campaign.campaignId);
                        oneTemplate17SideMenuFeedCard.uiModelData(uiModel);
                        this.epoxyModels.add(oneTemplate17SideMenuFeedCard);
                    }
                } else {
                    // Shared by t2 and t4. This is the only card that also receives the screen
                    // through appScreens and the cardObserver directly on the card model.
                    OneTemplate2Builder.Builder uiModel = new OneTemplate2Builder.Builder();
                    uiModel.setCampaignModel(campaignModel);
                    uiModel.setTitle(campaign.title);
                    uiModel.setDescription(campaign.shortDescription);
                    uiModel.setImageUrl(campaign.imageUrl);
                    uiModel.setScreen("home");
                    if (StringUtils.isValid(campaign.buttons)) {
                        CampaignButton campaignButton = campaign.buttons.get(0);
                        uiModel.setButtonTitle(campaignButton.title);
                        uiModel.setCtaUrl(campaignButton.ctaUrl);
                        uiModel.setHttpMethod(campaignButton.httpMethod);
                        uiModel.setToolbarTitle(campaignButton.toolbarTitle);
                        PostCallParams postCallParams = campaignButton.postCallParams;
                        if (StringUtils.isValid(postCallParams)) {
                            uiModel.setPostCallParams(postCallParams);
                        }
                    }
                    OneTemplate2FeedCard oneTemplate2FeedCard = new OneTemplate2FeedCard();
                    oneTemplate2FeedCard.id(campaign.campaignId);
                    oneTemplate2FeedCard.appScreens(screen);
                    oneTemplate2FeedCard.uiModelData(uiModel);
                    oneTemplate2FeedCard.cardObserver(cardObserver);
                    this.epoxyModels.add(oneTemplate2FeedCard);
                }
                // Remember which campaign model belongs to each request id.
                Map hubCampaignMap = this.hubCampaignMap;
                // This runs for every campaign, including ones that produced no card (rejected t6
                // or t7 data, unknown templates). Two campaigns with the same requestId leave only
                // the later one in the map, and entries from earlier builds stay, because the map
                // is never cleared here.
                hubCampaignMap.put(campaign.requestId, campaignModel);
            }
        }
        // The caller receives the live list that the next buildModels call will clear and refill.
        List epoxyModels = this.epoxyModels;
        return epoxyModels;
    }
}

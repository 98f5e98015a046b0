/*
 * A ConstraintLayout that shows one communication campaign as a banner with title, description,
 * theme colours, an image and a CTA icon. Callers use bind, which stores the listener, makes the
 * view visible, stores the campaign, fills the views and then wires the CTA click. That order
 * matters because bindCampaign and bindCtaClick both read the stored campaign. Each bind records
 * an impression and, when a listener is set, passes it a BannerArrowData. Tapping the CTA icon
 * records a click and hands the first button's target to ActionUrlHandler. clearListener drops the
 * listener so later binds send no arrow data.
 */
package yoda.olaone.communication.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.communication_hub.CampaignButton;
import com.lorvinor.customer.model.communication_hub.PostCallParams;

import java.util.ArrayList;
import java.util.Objects;

import yoda.analytics.AnalyticsTracker;
import yoda.connect.ActionUrlHandler;

public final class OneCommunicationBanner extends ConstraintLayout
 {
 	private View view;
 	private AppCompatTextView tvTitle;
 	private AppCompatTextView tvSubTitle;
 	private AppCompatImageView ivCta;
 	private AppCompatImageView ivImage;
 	private View vBackground;
 	/**
 	 * Set on every bind and cleared by clearListener; bindCampaign notifies it only while it is
 	 * non-null.
 	 */
 	private BannerListener communicationBannerVM;
 	private Campaign campaignData;
 	/**
 	 * Built once per view and reused by every Glide load, so the mock image shows while loading
 	 * and on failure.
 	 */
 	private final RequestOptions imageRequestOptions;
 	private final RequestOptions iconRequestOptions;
 
 	public OneCommunicationBanner(Context context) {
 		this(context, null, 0);
 	}
 
 	public OneCommunicationBanner(Context context, AttributeSet attrs) {
 		this(context, attrs, 0);
 	}
 
 	public OneCommunicationBanner(Context context, AttributeSet attrs, int defStyleAttr) {
 		super(context, attrs, defStyleAttr);
 		this.imageRequestOptions = new RequestOptions().placeholder(R.drawable.drawable_mock_image).error(R.drawable.drawable_mock_image);
 		this.iconRequestOptions = new RequestOptions().placeholder(R.drawable.ic_arrow_02).error(R.drawable.ic_arrow_02);
 		// With attachToRoot true, inflate returns this banner itself, so view is the banner and
 		// the lookups below search its inflated children.
 		this.view = LayoutInflater.from(context).inflate(R.layout.one_communication_banner, this, true);
 		this.tvTitle = (AppCompatTextView) this.view.findViewById(com.lorvinor.customer.daltetia.R.id.title);
 		this.tvSubTitle = (AppCompatTextView) this.view.findViewById(R.id.desc);
 		this.ivCta = (AppCompatImageView) this.view.findViewById(R.id.cta);
 		this.ivImage = (AppCompatImageView) this.view.findViewById(com.lorvinor.customer.daltetia.R.id.image);
 		this.vBackground = this.view.findViewById(R.id.root_view);
 	}
 
 	/**
 	 * Uses the first button, or null when there is no campaign or the button list is null or
 	 * empty. It clears the click listener on the banner so only the CTA icon reacts. The lambda
 	 * captures btnConfig at bind time, and a later bind replaces it.
 	 */
 	private final void bindCtaClick()
 	{
 		Campaign data = this.campaignData;
 		ArrayList<CampaignButton> buttons;
 		CampaignButton btnConfig = (data != null && (buttons = data.buttons) != null && !buttons.isEmpty()) ? buttons.get(0) : null;
 		this.view.setOnClickListener(null);
 		this.ivCta.setOnClickListener(v -> handleCtaClick(this, btnConfig, v));
 	}
 
 	// Tracks the click and opens the first button's CTA target.
 	private static final void handleCtaClick(OneCommunicationBanner banner, CampaignButton btnConfig, View view)
 	{
 		// The label joins title and description with a space; a missing part becomes the text
 		// "null", so title "Ride" with no description gives "Ride null".
 		AnalyticsTracker.trackClick(banner.campaignData == null ? null : banner.campaignData.campaignId, banner.campaignData == null ? null : banner.campaignData.businessServiceType, String.valueOf(banner.campaignData == null ? null : banner.campaignData.title) + ' ' + ((Object) (banner.campaignData == null ? null : banner.campaignData.shortDescription)));
 		Context context = view.getContext();
 		// The URL and redirection fall back to an empty string so the handler never gets null for
 		// them; the HTTP method and post-call params can still be null.
 		String ctaUrl = (btnConfig == null) ? null : (btnConfig.ctaUrl);
 		if (ctaUrl == null) {
 			ctaUrl = "";
 		}
 		String ctaRedirection = (btnConfig == null) ? null : (btnConfig.ctaRedirection);
 		if (ctaRedirection == null) {
 			ctaRedirection = "";
 		}
 		PostCallParams postCallParams = (btnConfig == null) ? null : (btnConfig.postCallParams);
 		ActionUrlHandler.handleActionUrl(context, ctaUrl, ctaRedirection, (btnConfig == null) ? null : (btnConfig.httpMethod), postCallParams, "t20", null, "", null);
 	}
 
 	/**
 	 * Each value is applied only when present, so a missing theme colour or URL leaves whatever an
 	 * earlier bind set. Color.parseColor throws IllegalArgumentException for a string it cannot
 	 * parse, which would abort the rest of this method.
 	 */
 	private final void bindCampaign()
 	{
 		this.tvTitle.setText((this.campaignData == null) ? null : (this.campaignData).title);
 		this.tvSubTitle.setText((this.campaignData == null) ? null : (this.campaignData).shortDescription);
 		String titleColor = ((this.campaignData == null) ? null : (this.campaignData).theme) == null ? null : ((this.campaignData).theme).titleColor;
 		if (titleColor != null) {
 			this.tvTitle.setTextColor(Color.parseColor(titleColor));
 		}
 		String descriptionColor = ((this.campaignData == null) ? null : (this.campaignData).theme) == null ? null : ((this.campaignData).theme).descriptionColor;
 		if (descriptionColor != null) {
 			this.tvSubTitle.setTextColor(Color.parseColor(descriptionColor));
 		}
 		String backgroundColor = ((this.campaignData == null) ? null : (this.campaignData).theme) == null ? null : ((this.campaignData).theme).backgroundColor;
 		if (backgroundColor != null) {
 			this.vBackground.setBackgroundColor(Color.parseColor(backgroundColor));
 		}
 		String imageUrl = (this.campaignData == null) ? null : (this.campaignData).imageUrl;
 		if (imageUrl != null) {
 			Glide.with(this.view.getContext()).asBitmap().load(imageUrl).apply(this.imageRequestOptions).into(this.ivImage);
 		}
 		// The arrow data pairs the business service type with the theme background colour, which
 		// is null when the theme is missing.
 		if (this.campaignData != null) {
 			BannerArrowData bannerArrowData = new BannerArrowData(
 				(this.campaignData).businessServiceType,
 				(((this.campaignData).theme) == null) ? null : ((this.campaignData).theme).backgroundColor
 			);
 			BannerListener listener = this.communicationBannerVM;
 			if (listener != null) listener.onArrowDataChanged(bannerArrowData);
 		}
 		String iconUrl = (this.campaignData == null) ? null : (this.campaignData).iconUrl;
 		if (iconUrl != null) {
 			Glide.with(this.ivCta.getContext()).asBitmap().load(iconUrl).apply(this.iconRequestOptions).into(this.ivCta);
 		}
 		// Recorded on every bind, even when the campaign is null; the label then reads "null
 		// null".
 		AnalyticsTracker.trackImpression(this.campaignData == null ? null : (this.campaignData).campaignId, this.campaignData == null ? null : (this.campaignData).businessServiceType, String.valueOf((this.campaignData == null) ? null : (this.campaignData).title) + ' ' + ((Object) ((this.campaignData == null) ? null : (this.campaignData).shortDescription)));
 	}
 
 	private final void setCampaignData(Campaign value)
 	{
 		this.campaignData = value;
 	}
 
 	public final Campaign getCampaignData()
 	{
 		return this.campaignData;
 	}
 
 	public final void bind(
 		Campaign data,
 		BannerListener communicationBannerVM
 	) {
 		this.communicationBannerVM = communicationBannerVM;
 		// Every bind shows the banner even if it was hidden before.
 		this.setVisibility(View.VISIBLE);
 		// Must run before bindCampaign and bindCtaClick, which both read campaignData.
 		this.setCampaignData(data);
 		this.bindCampaign();
 		this.bindCtaClick();
 	}
 
 	public final void clearListener()
 	{
 		this.communicationBannerVM = null;
 	}
 
 	/**
 	 * Value holder passed to the listener; equality and hash cover both fields, so two instances
 	 * with the same service type and colour compare equal.
 	 */
 	public static final class BannerArrowData
 	 {
 		private String tabId;
 		private final String iconBackgroundColor;
 
 		public BannerArrowData(String tabId, String iconBackgroundColor)
 		{
 			this.tabId = tabId;
 			this.iconBackgroundColor = iconBackgroundColor;
 		}
 
 		public final String getIconBackgroundColor()
 		{
 			return this.iconBackgroundColor;
 		}
 
 		public final String getTabId()
 		{
 			return this.tabId;
 		}
 
 		@Override
 		public boolean equals(Object other)
 		{
 			if (this == other) {
 				return true;
 			}
 			if (!(other instanceof BannerArrowData)) {
 				return false;
 			}
 			BannerArrowData bannerArrowData = (BannerArrowData)other;
 			if (!Objects.equals(this.tabId, bannerArrowData.tabId)) {
 				return false;
 			}
 			if (!Objects.equals(this.iconBackgroundColor, bannerArrowData.iconBackgroundColor)) {
 				return false;
 			}
 			return true;
 		}
 
 		@Override
 		public int hashCode()
 		{
 			String value = this.tabId;
 			int result = (value == null) ? 0 : (value.hashCode());
 			value = this.iconBackgroundColor;
 			// Combines as 31 * hash(tabId) + hash(colour), with null counting as 0; when both
 			// fields are null the result is 0.
 			result = result * 31 + ((value == null) ? 0 : (value.hashCode()));
 			return result;
 		}
 
 		@Override
 		public String toString()
 		{
 			return "CommunicationBannerArrowData(tabId=" + this.tabId + ", iconBackgroundColor=" + this.iconBackgroundColor + ")";
 		}
 	}
 }

package com.lorvinor.customer.daltetia;

/**
 * Style and text appearance resource ids of this package under the names its views use.
 */
public final class DesignStyles {
	public static final int BadgePromoCta = R.style.BadgePromoCta;
	public static final int BadgePromoTitle = R.style.BadgePromoTitle;
	public static final int addressDefault = R.style.addressDefault;
	public static final int addressHint = R.style.addressHint;
	public static final int addressLoading = R.style.addressLoading;
	public static final int addressSnapped = R.style.addressSnapped;
	public static final int addressText = R.style.addressText;
	public static final int cardSecondary = R.style.cardSecondary;
	public static final int cardSubtitle = R.style.cardSubtitle;
	public static final int cardTitle = R.style.cardTitle;
	public static final int couponAppliedText = R.style.couponAppliedText;
	public static final int couponDefaultText = R.style.couponDefaultText;
	public static final int defaultAddressText = R.style.defaultAddressText;
	public static final int defaultText = R.style.defaultText;
	public static final int disabledStyle = R.style.disabledStyle;
	public static final int etaSelectedTextAppearance = R.style.etaSelectedTextAppearance;
	public static final int etaTextAppearance = R.style.etaTextAppearance;
	public static final int feedbackSubtitle = R.style.feedbackSubtitle;
	public static final int highlightedAddressText = R.style.highlightedAddressText;
	public static final int highlightedText = R.style.highlightedText;
	public static final int mainActionButtonText = R.style.mainActionButtonText;
	public static final int offerTextAppearance = R.style.offerTextAppearance;
	public static final int payCardSubtitle = R.style.payCardSubtitle;
	public static final int payCardSubtitleCompact = R.style.payCardSubtitleCompact;
	public static final int reachedAddressText = R.style.reachedAddressText;
	public static final int tallCouponAppliedText = R.style.tallCouponAppliedText;
	public static final int tallCouponDefaultText = R.style.tallCouponDefaultText;
	public static final int zoneIntroTextAppearance = R.style.zoneIntroTextAppearance;

	private DesignStyles() {
	}
}

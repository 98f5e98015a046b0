package com.lorvinor.customer.daltetia;

/**
 * String resource ids of this package under the names its views use.
 */
public final class DalteTiaStrings {
	public static final int anzCovidExtraText = R.string.anzCovidExtraText;
	public static final int anzCovidPrimaryText = R.string.anzCovidPrimaryText;
	public static final int anzCovidSecondaryText = R.string.anzCovidSecondaryText;
	public static final int applyCouponDefaultCta = R.string.apply_coupon_default_cta;
	public static final int book = R.string.book;
	public static final int card_secured_tag_text = R.string.card_secured_tag_text;
	public static final int comfortSecondaryText = R.string.comfortSecondaryText;
	public static final int couponAppliedDesign = R.string.couponAppliedDesign;
	public static final int creditDuesText = R.string.creditDuesText;
	public static final int defaultPaymentType = R.string.defaultPaymentType;
	public static final int dropAddressHint = R.string.dropAddressHint;
	public static final int dropTextLabel = R.string.dropTextLabel;
	public static final int ellipsis = R.string.ellipsis;
	public static final int extendedRadiusPrimaryText = R.string.extendedRadiusPrimaryText;
	public static final int extendedRadiusSecondaryText = R.string.extendedRadiusSecondaryText;
	public static final int highlightedAddress = R.string.highlightedAddress;
	public static final int paymentContentDescription = R.string.paymentContentDescription;
	public static final int pickupTextLabel = R.string.pickupTextLabel;
	public static final int playPrimaryText = R.string.playPrimaryText;
	public static final int playSecondaryText = R.string.playSecondaryText;
	public static final int proAlternatePrimaryText = R.string.proAlternatePrimaryText;
	public static final int proAlternateSecondaryText = R.string.proAlternateSecondaryText;
	public static final int proExtendedPrimaryText = R.string.proExtendedPrimaryText;
	public static final int proPrimaryText = R.string.proPrimaryText;
	public static final int proSecondaryText = R.string.proSecondaryText;
	public static final int ratingBarHint = R.string.ratingBarHint;
	public static final int removeStop = R.string.removeStop;
	public static final int safetyPrimaryText = R.string.safetyPrimaryText;
	public static final int safetySecondaryText = R.string.safetySecondaryText;
	public static final int verifiedLabel = R.string.verifiedLabel;

	private DalteTiaStrings() {
	}
}

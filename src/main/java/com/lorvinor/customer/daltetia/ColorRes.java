package com.lorvinor.customer.daltetia;

/**
 * Color resource ids of this package under the names its views use.
 */
public final class ColorRes {
	public static final int accent_badge_text = R.color.accent_badge_text;
	public static final int cardBackground = R.color.card_background;
	public static final int cardBackgroundDark = R.color.cardBackgroundDark;
	public static final int card_secured_tag_bg = R.color.card_secured_tag_bg;
	public static final int changeDefault = R.color.changeDefault;
	public static final int changeHighlighted = R.color.changeHighlighted;
	public static final int defaultImage = R.color.defaultImage;
	public static final int defaultLoaderColor = R.color.defaultLoaderColor;
	public static final int default_badge_bg = R.color.default_badge_bg;
	public static final int default_badge_text = R.color.default_badge_text;
	public static final int dropColor = R.color.dropColor;
	public static final int expiredPaymentText = R.color.expiredPaymentText;
	public static final int highlight = R.color.highlight;
	public static final int hop_progress_background = R.color.hop_progress_background;
	public static final int hop_progress_tint = R.color.hop_progress_tint;
	public static final int iconPlaceholder = R.color.iconPlaceholder;
	public static final int loadingDot = R.color.loadingDot;
	public static final int moderate_temp_badge_bg = R.color.moderate_temp_badge_bg;
	public static final int pickupColor = R.color.pickupColor;
	public static final int placeholderText = R.color.placeholderText;
	public static final int primaryText = R.color.primaryText;
	public static final int progressColor = R.color.progressColor;
	public static final int promoGradientStart = R.color.promoGradientStart;
	public static final int rideModeBackground = R.color.rideModeBackground;
	public static final int secondaryText = R.color.secondaryText;
	public static final int stopText = R.color.stopText;
	public static final int temp_badge_bg = R.color.temp_badge_bg;
	public static final int templateAccent = R.color.templateAccent;
	public static final int templateComfort = R.color.templateComfort;
	public static final int templateDefault = R.color.templateDefault;
	public static final int templatePlay = R.color.templatePlay;
	public static final int textHighlighted = R.color.textHighlighted;
	public static final int textPrimary = R.color.textPrimary;
	public static final int textSecondary = R.color.text_secondary;
	public static final int titleDefault = R.color.titleDefault;
	public static final int titleHighlighted = R.color.titleHighlighted;
	public static final int titleOnDark = R.color.titleOnDark;
	public static final int upsellAccentTint = R.color.upsellAccentTint;
	public static final int upsellBackground = R.color.upsellBackground;

	private ColorRes() {
	}
}

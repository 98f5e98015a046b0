package com.lorvinor.customer.daltetia;

/**
 * Drawable resource ids of this package under the names its views use.
 */
public final class DrawableRes {
	public static final int addressBarBackground = R.drawable.address_bar_background;
	public static final int anzCovidPrimaryIcon = R.drawable.anz_covid_primary_icon;
	public static final int anzCovidSecondaryIcon = R.drawable.anz_covid_secondary_icon;
	public static final int assuredIcon = R.drawable.assured_icon;
	public static final int avatarBusiness = R.drawable.avatar_business;
	public static final int avatarMyself = R.drawable.avatar_myself;
	public static final int avatarPerson = R.drawable.avatar_person;
	public static final int badge_promo_background = R.drawable.badge_promo_background;
	public static final int badge_promo_default_background = R.drawable.badge_promo_default_background;
	public static final int cancelIcon = R.drawable.cancel_icon;
	public static final int cardBackground = R.drawable.card_background;
	public static final int cardBaseLayer = R.drawable.card_base_layer;
	public static final int card_secured_tag_icon = R.drawable.card_secured_tag_icon;
	public static final int category_assured_compact = R.drawable.category_assured_compact;
	public static final int category_assured_sedan = R.drawable.category_assured_sedan;
	public static final int category_assured_suv = R.drawable.category_assured_suv;
	public static final int category_auto = R.drawable.category_auto;
	public static final int category_bike = R.drawable.category_bike;
	public static final int category_bike_package = R.drawable.category_bike_package;
	public static final int category_black_cab = R.drawable.category_black_cab;
	public static final int category_book_any = R.drawable.category_book_any;
	public static final int category_comfort_mini = R.drawable.category_comfort_mini;
	public static final int category_comfort_sedan = R.drawable.category_comfort_sedan;
	public static final int category_compact = R.drawable.category_compact;
	public static final int category_cool_cab = R.drawable.category_cool_cab;
	public static final int category_default = R.drawable.category_default;
	public static final int category_ebike = R.drawable.category_ebike;
	public static final int category_economy_suv = R.drawable.category_economy_suv;
	public static final int category_electric_vehicle = R.drawable.category_electric_vehicle;
	public static final int category_erick = R.drawable.category_erick;
	public static final int category_ev = R.drawable.category_ev;
	public static final int category_exec = R.drawable.category_exec;
	public static final int category_kp = R.drawable.category_kp;
	public static final int category_local = R.drawable.category_local;
	public static final int category_luxury_suv = R.drawable.category_luxury_suv;
	public static final int category_micro = R.drawable.category_micro;
	public static final int category_pedal = R.drawable.category_pedal;
	public static final int category_premium = R.drawable.category_premium;
	public static final int category_premium_exec = R.drawable.category_premium_exec;
	public static final int category_prime_play = R.drawable.category_prime_play;
	public static final int category_prime_plus = R.drawable.category_prime_plus;
	public static final int category_ride_share = R.drawable.category_ride_share;
	public static final int category_sure = R.drawable.category_sure;
	public static final int comfortPrimaryIcon = R.drawable.comfort_primary_icon;
	public static final int comfortSecondaryIcon = R.drawable.comfort_secondary_icon;
	public static final int compactCardDark = R.drawable.compact_card_dark;
	public static final int compactCardLight = R.drawable.compact_card_light;
	public static final int contactIcon = R.drawable.contact_icon;
	public static final int defaultPaymentIcon = R.drawable.default_payment_icon;
	public static final int default_badge_icon = R.drawable.default_badge_icon;
	public static final int drawable_mock_image = R.drawable.drawable_mock_image;
	public static final int driverAvatarPlaceholder = R.drawable.driver_avatar_placeholder;
	public static final int extendedRadiusPrimaryIcon = R.drawable.extended_radius_primary_icon;
	public static final int extendedRadiusSecondaryIcon = R.drawable.extended_radius_secondary_icon;
	public static final int highlight_badge_icon = R.drawable.highlight_badge_icon;
	public static final int hop_progress_drawable = R.drawable.hop_progress_drawable;
	public static final int hop_progress_icon = R.drawable.hop_progress_icon;
	public static final int iconInactive = R.drawable.icon_inactive;
	public static final int iconPlaceholder = R.drawable.icon_placeholder;
	public static final int iconRemove = R.drawable.icon_remove;
	public static final int imagePlaceholder = R.drawable.image_placeholder;
	public static final int image_error = R.drawable.image_error;
	public static final int leftImagePlaceholder = R.drawable.left_image_placeholder;
	public static final int lottiePlaceholder = R.drawable.lottie_placeholder;
	public static final int mainActionButtonBackground = R.drawable.main_action_button_background;
	public static final int mainImagePlaceholder = R.drawable.main_image_placeholder;
	public static final int mockImage = R.drawable.mock_image;
	public static final int newBadgeBackground = R.drawable.new_badge_background;
	public static final int payActionIcon = R.drawable.pay_action_icon;
	public static final int pickupIcon = R.drawable.pickup_icon;
	public static final int pickupIconAlternate = R.drawable.pickup_icon_alternate;
	public static final int pickupMarkerDefault = R.drawable.pickup_marker_default;
	public static final int pickupMarkerExpanded = R.drawable.pickup_marker_expanded;
	public static final int placeholder = R.drawable.placeholder;
	public static final int placeholderImage = R.drawable.placeholder_image;
	public static final int playPrimaryIcon = R.drawable.play_primary_icon;
	public static final int playSecondaryIcon = R.drawable.play_secondary_icon;
	public static final int primePlusSelectedIcon = R.drawable.prime_plus_selected_icon;
	public static final int proAlternatePrimaryIcon = R.drawable.pro_alternate_primary_icon;
	public static final int proPrimaryIcon = R.drawable.pro_primary_icon;
	public static final int proSecondaryIcon = R.drawable.pro_secondary_icon;
	public static final int safetySecondaryIcon = R.drawable.safety_secondary_icon;
	public static final int selectedIcon = R.drawable.selected_icon;
	public static final int shareIcon = R.drawable.share_icon;
	public static final int strikePriceBackground = R.drawable.strike_price_background;
	public static final int supportIcon = R.drawable.support_icon;
	public static final int temp_badge_icon = R.drawable.temp_badge_icon;
	public static final int templatePlaceholder = R.drawable.template_placeholder;

	private DrawableRes() {
	}
}

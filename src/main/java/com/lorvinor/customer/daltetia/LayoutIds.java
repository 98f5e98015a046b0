package com.lorvinor.customer.daltetia;

/**
 * Layout resource ids that the view bindings of this package inflate.
 */
public final class LayoutIds {
	public static final int dualDivider = R.layout.dual_divider;
	public static final int frameCard = R.layout.frame_card;
	public static final int guidelineCard = R.layout.list_text_item_view;
	public static final int overlayLayout = R.layout.overlay;
	public static final int resultLayout = R.layout.result;
	public static final int titleIcon = R.layout.title_icon;
	public static final int titleImage = R.layout.title_image;

	public static final int amenitiesCard = R.layout.amenities_card;
	public static final int bookingDropAddressBar = R.layout.booking_drop_address_bar;
	public static final int bookingPickupAddressBar = R.layout.booking_pickup_address_bar;
	public static final int bookingRideMode = R.layout.booking_ride_mode;
	public static final int categoryItem = R.layout.category_item;
	public static final int categoryTemplateItem = R.layout.category_template_item;
	public static final int defaultCabCategory = R.layout.default_cab_category;
	public static final int destinationListItem = R.layout.destination_list_item;
	public static final int dropAddressBarLayout = R.layout.drop_address_bar_layout;
	public static final int failureRetryCard = R.layout.failure_retry_card;
	public static final int frequentListItem = R.layout.frequent_list_item;
	public static final int heroSection = R.layout.hero_section;
	public static final int horizontalPackageControl = R.layout.horizontal_package_control;
	public static final int imageListItem = R.layout.image_list_item;
	public static final int layout_pro_badge = R.layout.layout_pro_badge;
	public static final int locationDropAddressBar = R.layout.location_drop_address_bar;
	public static final int locationPickupAddressBar = R.layout.location_pickup_address_bar;
	public static final int locationSearchBar = R.layout.location_search_bar;
	public static final int locationWayPointsAddressBar = R.layout.location_way_points_address_bar;
	public static final int merchandiseIconItem = R.layout.merchandise_icon_item;
	public static final int nudgeWithAction = R.layout.nudge_with_action;
	public static final int offlinePanelLayout = R.layout.offline_panel_layout;
	public static final int paymentMethodItemLayout = R.layout.payment_method_item_layout;
	public static final int paymentOptionLayout = R.layout.payment_option_layout;
	public static final int pickupAddressBarLayout = R.layout.pickup_address_bar_layout;
	public static final int searchItem = R.layout.search_item;
	public static final int searchResultItem = R.layout.search_result_item;
	public static final int singleLayerBookCta = R.layout.single_layer_book_cta;
	public static final int singleLayerReviewCta = R.layout.single_layer_review_cta;
	public static final int tallCta = R.layout.tall_cta;
	public static final int trackSearchBar = R.layout.track_search_bar;
	public static final int upsellView = R.layout.upsell_view;
	public static final int zoneItem = R.layout.zone_item;
	public static final int inTripPayCard = R.layout.in_trip_pay_card;
	public static final int loaderButton = R.layout.loader_button;
	public static final int nonSelectionCategory = R.layout.non_selection_category;
	public static final int promoCategory = R.layout.promo_category;
	private LayoutIds() {
	}
}

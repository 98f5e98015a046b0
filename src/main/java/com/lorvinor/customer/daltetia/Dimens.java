package com.lorvinor.customer.daltetia;

/**
 * Dimension resource ids of this package under the names its views use.
 */
public final class Dimens {
	public static final int addressStartMargin = R.dimen.addressStartMargin;
	public static final int addressVerticalMargin = R.dimen.addressVerticalMargin;
	public static final int cardBottomMargin = R.dimen.cardBottomMargin;
	public static final int categoryBottomMargin = R.dimen.categoryBottomMargin;
	public static final int collapsedImageHeight = R.dimen.collapsedImageHeight;
	public static final int collapsedImageWidth = R.dimen.collapsedImageWidth;
	public static final int curved_view_top_radius = R.dimen.curved_view_top_radius;
	public static final int etaTopMargin = R.dimen.etaTopMargin;
	public static final int expandedImageHeight = R.dimen.expandedImageHeight;
	public static final int expandedImageWidth = R.dimen.expandedImageWidth;
	public static final int hop_dot_size = R.dimen.hop_dot_size;
	public static final int hop_progress_bar_height = R.dimen.hop_progress_bar_height;
	public static final int hop_progress_view_height = R.dimen.hop_progress_view_height;
	public static final int imageCornerRadius = R.dimen.imageCornerRadius;
	public static final int imageListEdgeMargin = R.dimen.imageListEdgeMargin;
	public static final int imageListHorizontalPadding = R.dimen.imageListHorizontalPadding;
	public static final int imageListItemHeight = R.dimen.imageListItemHeight;
	public static final int imageListItemSpacing = R.dimen.imageListItemSpacing;
	public static final int imageListItemWidth = R.dimen.imageListItemWidth;
	public static final int latchOffset = R.dimen.latchOffset;
	public static final int leftImageHeight = R.dimen.leftImageHeight;
	public static final int leftImageWidth = R.dimen.leftImageWidth;
	public static final int loaderDotRadius = R.dimen.loaderDotRadius;
	public static final int loadingDotRadius = R.dimen.loadingDotRadius;
	public static final int mainActionButtonPadding = R.dimen.mainActionButtonPadding;
	public static final int overlayProgressStrokeWidth = R.dimen.overlayProgressStrokeWidth;
	public static final int payCardLoaderSize = R.dimen.payCardLoaderSize;
	public static final int paymentOptionBottomMargin = R.dimen.paymentOptionBottomMargin;
	public static final int pickupIconMarginStart = R.dimen.pickupIconMarginStart;
	public static final int pickupIconStartMargin = R.dimen.pickupIconStartMargin;
	public static final int primeCollapsedHeight = R.dimen.primeCollapsedHeight;
	public static final int primeCollapsedWidth = R.dimen.primeCollapsedWidth;
	public static final int primeExpandedHeight = R.dimen.primeExpandedHeight;
	public static final int primeExpandedWidth = R.dimen.primeExpandedWidth;
	public static final int progressSize = R.dimen.progressSize;
	public static final int reviewPickupIconStartMargin = R.dimen.reviewPickupIconStartMargin;
	public static final int rideModeElevation = R.dimen.rideModeElevation;
	public static final int rideModeRadius = R.dimen.rideModeRadius;
	public static final int selectedEtaTopMargin = R.dimen.selectedEtaTopMargin;
	public static final int snappedAddressStartMargin = R.dimen.snappedAddressStartMargin;
	public static final int snappedPickupIconStartMargin = R.dimen.snappedPickupIconStartMargin;
	public static final int upsellHeight = R.dimen.upsellHeight;
	public static final int walkingAddressStartMargin = R.dimen.walkingAddressStartMargin;

	private Dimens() {
	}
}

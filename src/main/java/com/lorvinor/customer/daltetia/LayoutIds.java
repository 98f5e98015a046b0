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

	private LayoutIds() {
	}
}

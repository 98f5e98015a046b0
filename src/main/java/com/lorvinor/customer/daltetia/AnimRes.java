package com.lorvinor.customer.daltetia;

/**
 * Animation resource ids of this package under the names its views use.
 */
public final class AnimRes {
	public static final int addressIn = R.anim.address_in;
	public static final int addressOut = R.anim.address_out;
	public static final int badge_in = R.anim.badge_in;
	public static final int badge_out = R.anim.badge_out;
	public static final int couponTextIn = R.anim.coupon_text_in;
	public static final int couponTextOut = R.anim.coupon_text_out;
	public static final int placeholderAnimation = R.anim.placeholder_animation;

	private AnimRes() {
	}
}

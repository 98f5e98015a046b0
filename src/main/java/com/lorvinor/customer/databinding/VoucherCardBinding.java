/*
 * Binds an already inflated view whose root is a ScaleAnimatedCardView to typed fields for an
 * icon, a right arrow, a title and a subtitle. The root also serves as voucherCard. bind is the
 * entry point and the constructor is private, so instances come from bind. A missing child yields
 * a NullPointerException naming its id.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

import yoda.rearch.marketingconsent.ScaleAnimatedCardView;

public final class VoucherCardBinding {
	@NonNull
	private final ScaleAnimatedCardView rootView;

	/**
	 * rootView and voucherCard are given the same ScaleAnimatedCardView by bind.
	 */
	private VoucherCardBinding(@NonNull ScaleAnimatedCardView rootView, @NonNull AppCompatImageView voucherIcon,
			@NonNull ScaleAnimatedCardView voucherCard, @NonNull AppCompatImageView rightArrow, @NonNull
			AppCompatTextView subTitle, @NonNull AppCompatTextView title) {
		this.rootView = rootView;
		this.voucherIcon = voucherIcon;

		this.voucherCard = voucherCard;

		this.rightArrow = rightArrow;

		this.subTitle = subTitle;

		this.title = title;

	}

	@NonNull
	public final AppCompatImageView voucherIcon;

	@NonNull
	public final ScaleAnimatedCardView voucherCard;

	@NonNull
	public final AppCompatImageView rightArrow;

	@NonNull
	public final AppCompatTextView subTitle;

	@NonNull
	public final AppCompatTextView title;

	@NonNull
	public static VoucherCardBinding bind(@NonNull View rootView) {
		// On the first missing child view, break out with its id and report it.
		int id;
		missingId:
		{
			// Ids carry a voucherCard_ prefix and a type suffix, such as voucherCard_iconIV for
			// voucherIcon.
			id = R.id.voucherCard_iconIV;
			AppCompatImageView voucherIcon = ViewBindings.findChildViewById(rootView, id);
			if (voucherIcon == null) {
				break missingId;

			}
			// The root is cast only after the icon is found. A root that is not a
			// ScaleAnimatedCardView throws ClassCastException here instead of reaching the later
			// lookups.
			ScaleAnimatedCardView voucherCard = (ScaleAnimatedCardView) rootView;

			id = R.id.voucherCard_rightArrowIV;
			AppCompatImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
			if (rightArrow == null) {
				break missingId;

			}
			id = R.id.voucherCard_subTitleTV;
			AppCompatTextView subTitle = ViewBindings.findChildViewById(rootView, id);
			if (subTitle == null) {
				break missingId;

			}
			// The title is checked last, so when several views are missing the error names
			// voucherCard_iconIV first.
			id = R.id.voucherCard_titleTV;
			AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;

			}
			return new VoucherCardBinding(voucherCard,
					voucherIcon,
					voucherCard,
					rightArrow,
					subTitle,
					title);

		}
		// Control only gets here through a break, with id holding the lookup that returned null.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}

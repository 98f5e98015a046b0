/*
 * Gives typed fields for the six views of the item_upi_account layout under a ConstraintLayout
 * root: a default flag, two images, a title, a subtitle and the LinearLayout holding the titles.
 * inflate builds the tree and passes its root to bind. bind finds each child by id in a fixed
 * order, and the first miss raises a NullPointerException naming that id, so no partially filled
 * binding is ever returned.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class UpiAccountItemBinding {
	@NonNull
	private final ConstraintLayout rootView;

	/**
	 * Field names differ from ids: defaultFlag is default_flag, arrowImage is img_arrow, iconImage
	 * is img_icon, subTitle is sub_title and titleHolder is title_holder.
	 */
	private UpiAccountItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView defaultFlag, @NonNull ImageView
			arrowImage, @NonNull ImageView iconImage, @NonNull TextView subTitle, @NonNull TextView title, @NonNull
			LinearLayout titleHolder) {
		this.rootView = rootView;
		this.defaultFlag = defaultFlag;

		this.arrowImage = arrowImage;

		this.iconImage = iconImage;

		this.subTitle = subTitle;

		this.title = title;

		this.titleHolder = titleHolder;

	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;

	}

	@NonNull
	public final TextView defaultFlag;

	@NonNull
	public final ImageView arrowImage;

	@NonNull
	public final ImageView iconImage;

	@NonNull
	public final TextView subTitle;

	@NonNull
	public final TextView title;

	@NonNull
	public final LinearLayout titleHolder;

	@NonNull
	public static UpiAccountItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean
			attachToParent) {
		// Inflating with attachToRoot false returns the layout's own root, which bind needs to
		// cast. The parent only shapes layout params until addView attaches it.
		View view = inflater.inflate(R.layout.item_upi_account, parent, false);
		if (attachToParent) {
			parent.addView(view);

		}
		return bind(view);

	}

	@NonNull
	public static UpiAccountItemBinding bind(@NonNull View rootView) {
		// On the first missing child view, break out with its id and report it.
		int id;
		missingId:
		{
			id = R.id.default_flag;
			// Plain framework types are used here, so any TextView subclass, including AppCompat
			// ones, satisfies this assignment.
			TextView defaultFlag = ViewBindings.findChildViewById(rootView, id);
			if (defaultFlag == null) {
				break missingId;

			}
			id = R.id.img_arrow;
			ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
			if (arrowImage == null) {
				break missingId;

			}
			id = R.id.img_icon;
			ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
			if (iconImage == null) {
				break missingId;

			}
			id = R.id.sub_title;
			TextView subTitle = ViewBindings.findChildViewById(rootView, id);
			if (subTitle == null) {
				break missingId;

			}
			id = R.id.title;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;

			}
			id = R.id.title_holder;
			// A view under title_holder that is not a LinearLayout throws ClassCastException here
			// rather than reaching the missing-view error.
			LinearLayout titleHolder = ViewBindings.findChildViewById(rootView, id);
			if (titleHolder == null) {
				break missingId;

			}
			// A root that is not a ConstraintLayout fails this cast after all six lookups pass.
			return new UpiAccountItemBinding((ConstraintLayout) rootView,
					defaultFlag,
					arrowImage,
					iconImage,
					subTitle,
					title,
					titleHolder);

		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}

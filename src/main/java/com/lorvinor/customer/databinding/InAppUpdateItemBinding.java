/*
 * Binds the layout_in_app_update_list_item layout to an image and two text views under a
 * ConstraintLayout root. Two inflate overloads feed bind. bind resolves the children by id and
 * either returns the full binding or throws a NullPointerException naming the first missing id.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class InAppUpdateItemBinding {
	@NonNull
	private final ConstraintLayout rootView;

	/**
	 * image holds the view under imageView and subText the one under subTextView; itemText matches
	 * its id.
	 */
	private InAppUpdateItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView image,
			@NonNull AppCompatTextView itemText, @NonNull AppCompatTextView subText) {
		this.rootView = rootView;
		this.image = image;

		this.itemText = itemText;

		this.subText = subText;

	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;

	}

	@NonNull
	public final AppCompatImageView image;

	@NonNull
	public final AppCompatTextView itemText;

	@NonNull
	public final AppCompatTextView subText;

	@NonNull
	public static InAppUpdateItemBinding inflate(@NonNull LayoutInflater inflater) {
		// Without a parent the root's layout params are not built for any container and the view
		// is returned unattached.
		return inflate(inflater, null, false);

	}

	@NonNull
	public static InAppUpdateItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup
			parent, boolean attachToParent) {
		// The inflater does not attach, so bind receives the layout root itself. Attaching is left
		// to addView when the caller asks for it.
		View view = inflater.inflate(R.layout.layout_in_app_update_list_item, parent, false);
		if (attachToParent) {
			parent.addView(view);

		}
		return bind(view);

	}

	@NonNull
	public static InAppUpdateItemBinding bind(@NonNull View rootView) {
		// On the first missing child view, break out with its id and report it.
		int id;
		missingId:
		{
			// The order fixes which id is reported when several are missing: imageView, then
			// itemText, then subTextView.
			id = R.id.imageView;
			AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
			if (image == null) {
				break missingId;

			}
			id = R.id.itemText;
			AppCompatTextView itemText = ViewBindings.findChildViewById(rootView, id);
			if (itemText == null) {
				break missingId;

			}
			id = R.id.subTextView;
			AppCompatTextView subText = ViewBindings.findChildViewById(rootView, id);
			if (subText == null) {
				break missingId;

			}
			// The root cast is the last step, so a wrong root type surfaces only after all three
			// children were found.
			return new InAppUpdateItemBinding((ConstraintLayout) rootView,
					image,
					itemText,
					subText);

		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}

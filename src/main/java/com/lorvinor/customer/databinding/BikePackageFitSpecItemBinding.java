/*
 * Holds the single title text view of the bike_package_fit_specification_item layout next to its
 * ConstraintLayout root. inflate creates the layout and hands it to bind, which finds the title by
 * id or throws naming it.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class BikePackageFitSpecItemBinding {
	@NonNull
	private final ConstraintLayout rootView;

	private BikePackageFitSpecItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView
			title) {
		this.rootView = rootView;
		this.title = title;

	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;

	}

	@NonNull
	public final AppCompatTextView title;

	@NonNull
	public static BikePackageFitSpecItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup
			parent, boolean attachToParent) {
		// The layout name is longer than the class name suggests; this is the resource being
		// inflated.
		View view = inflater.inflate(R.layout.bike_package_fit_specification_item, parent, false);
		if (attachToParent) {
			parent.addView(view);

		}
		return bind(view);

	}

	@NonNull
	public static BikePackageFitSpecItemBinding bind(@NonNull View rootView) {
		// If the child view is missing, break out with its id and report it.
		int id;
		missingId:
		{
			id = R.id.title;
			// findChildViewById searches the root's children and their descendants, not the root
			// itself, and returns null when the root is not a ViewGroup. Either case reaches the
			// error path.
			AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;

			}
			// This cast throws ClassCastException if the root is not a ConstraintLayout.
			return new BikePackageFitSpecItemBinding((ConstraintLayout) rootView,
					title);

		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}

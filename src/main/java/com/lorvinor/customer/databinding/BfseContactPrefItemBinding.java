/*
 * Binds the bfse_contact_pref_item_list layout to typed fields for its radio button, three text
 * views and a divider. inflate creates the tree and delegates to bind, which resolves each child
 * by id. No child is looked up for contactRow: it is the root itself. A failed lookup ends in a
 * NullPointerException naming the missing id rather than returning a partial binding.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class BfseContactPrefItemBinding {
	@NonNull
	private final ConstraintLayout rootView;

	/**
	 * rootView and contactRow receive the same object from bind, so getRoot() and contactRow refer
	 * to one ConstraintLayout.
	 */
	private BfseContactPrefItemBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatRadioButton radio,
			@NonNull ConstraintLayout contactRow, @NonNull AppCompatTextView contactName, @NonNull
			AppCompatTextView contactNumber, @NonNull AppCompatTextView riderLabel, @NonNull View divider) {
		this.rootView = rootView;
		this.radio = radio;

		this.contactRow = contactRow;

		this.contactName = contactName;

		this.contactNumber = contactNumber;

		this.riderLabel = riderLabel;

		this.divider = divider;

	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;

	}

	@NonNull
	public final AppCompatRadioButton radio;

	@NonNull
	public final ConstraintLayout contactRow;

	@NonNull
	public final AppCompatTextView contactName;

	@NonNull
	public final AppCompatTextView contactNumber;

	@NonNull
	public final AppCompatTextView riderLabel;

	@NonNull
	public final View divider;

	@NonNull
	public static BfseContactPrefItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup
			parent, boolean attachToParent) {
		// The inflater is told not to attach, so the returned view is the layout root that bind
		// expects; attaching happens through addView only when asked.
		View view = inflater.inflate(R.layout.bfse_contact_pref_item_list, parent, false);
		if (attachToParent) {
			parent.addView(view);

		}
		return bind(view);

	}

	@NonNull
	public static BfseContactPrefItemBinding bind(@NonNull View rootView) {
		// On the first missing child view, break out with its id and report it.
		int id;
		missingId:
		{
			id = R.id.bfseRadio;
			AppCompatRadioButton radio = ViewBindings.findChildViewById(rootView, id);
			if (radio == null) {
				break missingId;

			}
			// The root is cast only after the radio button is found. If the root is not a
			// ConstraintLayout, this cast throws ClassCastException instead of the missing-view
			// error.
			ConstraintLayout contactRow = (ConstraintLayout) rootView;

			id = R.id.contactName;
			AppCompatTextView contactName = ViewBindings.findChildViewById(rootView, id);
			if (contactName == null) {
				break missingId;

			}
			id = R.id.contactNumber;
			AppCompatTextView contactNumber = ViewBindings.findChildViewById(rootView, id);
			if (contactNumber == null) {
				break missingId;

			}
			// The view under riderImage is held as an AppCompatTextView. A different widget type
			// at that id fails this assignment with ClassCastException.
			id = R.id.riderImage;
			AppCompatTextView riderLabel = ViewBindings.findChildViewById(rootView, id);
			if (riderLabel == null) {
				break missingId;

			}
			// divider takes the view under view16 as a plain View, so any widget type there is
			// accepted.
			id = R.id.view16;
			View divider = ViewBindings.findChildViewById(rootView, id);
			if (divider == null) {
				break missingId;

			}
			return new BfseContactPrefItemBinding(contactRow,
					radio,
					contactRow,
					contactName,
					contactNumber,
					riderLabel,
					divider);

		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}

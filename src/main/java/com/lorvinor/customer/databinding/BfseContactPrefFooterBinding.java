/*
 * Gives typed access to the four child views of the bfse_contact_pref_footer layout, so callers
 * avoid repeated id searches. inflate builds the view tree and passes its root to bind. bind looks
 * up each child by id and returns a filled instance, or throws naming the first id it could not
 * find. The root is cast to ConstraintLayout, so the layout's top element must be one.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class BfseContactPrefFooterBinding {
	@NonNull
	private final ConstraintLayout rootView;

	/**
	 * Field names differ from ids: contactTitle is the view under bfseChooseContact, contactCta
	 * under bfseChooseContactCta, and separator under imageView9.
	 */
	private BfseContactPrefFooterBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView
			contactTitle, @NonNull ImageView contactCta, @NonNull AppCompatRadioButton radio, @NonNull ImageView
			separator) {
		this.rootView = rootView;
		this.contactTitle = contactTitle;

		this.contactCta = contactCta;

		this.radio = radio;

		this.separator = separator;

	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;

	}

	@NonNull
	public final AppCompatTextView contactTitle;

	@NonNull
	public final ImageView contactCta;

	@NonNull
	public final AppCompatRadioButton radio;

	@NonNull
	public final ImageView separator;

	@NonNull
	public static BfseContactPrefFooterBinding inflate(@NonNull LayoutInflater inflater, ViewGroup
			parent, boolean attachToParent) {
		// Passing false stops the inflater from attaching, so it returns the layout's own root
		// rather than parent. parent still lets the root's layout params be built for that
		// container, and addView below does any attaching.
		View view = inflater.inflate(R.layout.bfse_contact_pref_footer, parent, false);
		if (attachToParent) {
			parent.addView(view);

		}
		return bind(view);

	}

	@NonNull
	public static BfseContactPrefFooterBinding bind(@NonNull View rootView) {
		// On the first missing child view, break out with its id and report it.
		int id;
		missingId:
		{
			// Lookups run in this order, so when several views are absent the message names the
			// earliest, starting with bfseChooseContact.
			id = R.id.bfseChooseContact;
			AppCompatTextView contactTitle = ViewBindings.findChildViewById(rootView, id);
			if (contactTitle == null) {
				break missingId;

			}
			id = R.id.bfseChooseContactCta;
			ImageView contactCta = ViewBindings.findChildViewById(rootView, id);
			if (contactCta == null) {
				break missingId;

			}
			id = R.id.bfseRadio;
			AppCompatRadioButton radio = ViewBindings.findChildViewById(rootView, id);
			if (radio == null) {
				break missingId;

			}
			id = R.id.imageView9;
			ImageView separator = ViewBindings.findChildViewById(rootView, id);
			if (separator == null) {
				break missingId;

			}
			return new BfseContactPrefFooterBinding((ConstraintLayout) rootView,
					contactTitle,
					contactCta,
					radio,
					separator);

		}
		// getResourceName turns the numeric id into its readable resource name, so the message
		// shows which view is absent rather than a number.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}

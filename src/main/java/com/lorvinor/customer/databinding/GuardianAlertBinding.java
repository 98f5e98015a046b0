/*
 * Binds the fragment_guardian_alert layout to typed references for a close button, a RecyclerView
 * list, a header image and header text. inflate creates the tree and delegates to bind. bind looks
 * up the four children in a fixed order and returns an instance only when all are present.
 * Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.lorvinor.customer.R;

public final class GuardianAlertBinding {
	@NonNull
	private final ConstraintLayout rootView;

	/**
	 * Field names differ from ids: closeButton comes from buttonClose and alertList from
	 * guardianAlertItemList.
	 */
	private GuardianAlertBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView closeButton,
			@NonNull RecyclerView alertList, @NonNull AppCompatImageView headerImage, @NonNull
			AppCompatTextView headerText) {
		this.rootView = rootView;
		this.closeButton = closeButton;

		this.alertList = alertList;

		this.headerImage = headerImage;

		this.headerText = headerText;

	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;

	}

	@NonNull
	public final AppCompatImageView closeButton;

	@NonNull
	public final RecyclerView alertList;

	@NonNull
	public final AppCompatImageView headerImage;

	@NonNull
	public final AppCompatTextView headerText;

	@NonNull
	public static GuardianAlertBinding inflate(@NonNull LayoutInflater inflater, ViewGroup
			parent, boolean attachToParent) {
		// Not attaching during inflation makes the returned view the layout root, which bind
		// casts. addView attaches it afterwards only when the caller asks.
		View view = inflater.inflate(R.layout.fragment_guardian_alert, parent, false);
		if (attachToParent) {
			parent.addView(view);

		}
		return bind(view);

	}

	@NonNull
	public static GuardianAlertBinding bind(@NonNull View rootView) {
		// On the first missing child view, break out with its id and report it.
		int id;
		missingId:
		{
			// The check order decides which id the error names when more than one view is absent:
			// buttonClose first, headerText last.
			id = R.id.buttonClose;
			AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
			if (closeButton == null) {
				break missingId;

			}
			id = R.id.guardianAlertItemList;
			// The view under guardianAlertItemList must be a RecyclerView or subclass, or this
			// assignment throws ClassCastException.
			RecyclerView alertList = ViewBindings.findChildViewById(rootView, id);
			if (alertList == null) {
				break missingId;

			}
			id = R.id.headerImage;
			AppCompatImageView headerImage = ViewBindings.findChildViewById(rootView, id);
			if (headerImage == null) {
				break missingId;

			}
			id = R.id.headerText;
			AppCompatTextView headerText = ViewBindings.findChildViewById(rootView, id);
			if (headerText == null) {
				break missingId;

			}
			// The root cast throws ClassCastException for any root that is not a ConstraintLayout.
			return new GuardianAlertBinding((ConstraintLayout) rootView,
					closeButton,
					alertList,
					headerImage,
					headerText);

		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}

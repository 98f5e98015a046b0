/*
 * Wraps a layout whose whole content is one Chip, so there are no child views to look up. inflate
 * creates the Chip and bind only null-checks and casts it.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;
import com.lorvinor.customer.R;

public final class BikePackageContentsChipBinding {
	@NonNull
	private final Chip rootView;

	private BikePackageContentsChipBinding(@NonNull Chip rootView) {
		this.rootView = rootView;

	}

	@NonNull
	public Chip getRoot() {
		return rootView;

	}

	@NonNull
	public static BikePackageContentsChipBinding inflate(@NonNull LayoutInflater inflater) {
		// The one-argument form inflates without a parent. The Chip's layout params are therefore
		// not built for any container and it is left unattached.
		return inflate(inflater, null, false);

	}

	@NonNull
	public static BikePackageContentsChipBinding inflate(@NonNull LayoutInflater inflater, ViewGroup
			parent, boolean attachToParent) {
		View view = inflater.inflate(R.layout.bike_package_contents_chip, parent, false);
		if (attachToParent) {
			parent.addView(view);

		}
		return bind(view);

	}

	@NonNull
	public static BikePackageContentsChipBinding bind(@NonNull View rootView) {
		// The explicit check throws a NullPointerException naming rootView before the cast. A root
		// that is not a Chip fails the cast with ClassCastException instead.
		if (rootView == null) {
			throw new NullPointerException("rootView");

		}

		return new BikePackageContentsChipBinding((Chip) rootView);

	}

}

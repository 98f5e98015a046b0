/*
 * Holds the weather icon, weather text and video PlayerView found inside an already inflated
 * ConstraintLayout root. bind checks the three children in turn and builds the binding only when
 * every one exists. Otherwise it throws a NullPointerException with the name of the first missing
 * id.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lorvinor.customer.R;

public final class WeatherBinding {
	@NonNull
	private final ConstraintLayout rootView;

	/**
	 * videoView is an ExoPlayer PlayerView found under weather_video_view; the icon and text come
	 * from weather_icon and weather_text.
	 */
	private WeatherBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView weatherIcon,
			@NonNull AppCompatTextView weatherText, @NonNull PlayerView videoView) {
		this.rootView = rootView;
		this.weatherIcon = weatherIcon;

		this.weatherText = weatherText;

		this.videoView = videoView;

	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;

	}

	@NonNull
	public final AppCompatImageView weatherIcon;

	@NonNull
	public final AppCompatTextView weatherText;

	@NonNull
	public final PlayerView videoView;

	@NonNull
	public static WeatherBinding bind(@NonNull View rootView) {
		// On the first missing child view, break out with its id and report it.
		int id;
		missingId:
		{
			id = R.id.weather_icon;
			AppCompatImageView weatherIcon = ViewBindings.findChildViewById(rootView, id);
			if (weatherIcon == null) {
				break missingId;

			}
			id = R.id.weather_text;
			AppCompatTextView weatherText = ViewBindings.findChildViewById(rootView, id);
			if (weatherText == null) {
				break missingId;

			}
			id = R.id.weather_video_view;
			// A view under weather_video_view that is not a PlayerView throws ClassCastException
			// at this assignment.
			PlayerView videoView = ViewBindings.findChildViewById(rootView, id);
			if (videoView == null) {
				break missingId;

			}
			// The root must be a ConstraintLayout; otherwise this cast fails after all lookups
			// succeed.
			return new WeatherBinding((ConstraintLayout) rootView,
					weatherIcon,
					weatherText,
					videoView);

		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}

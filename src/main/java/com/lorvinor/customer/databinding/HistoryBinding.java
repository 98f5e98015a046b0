/*
 * Exposes the six views of the fragment_history layout as typed fields: a ViewPager2 pager, a
 * TabLayout, a Toolbar, a navigation icon, a page title and a separator. inflate builds the tree
 * and passes its root to bind, which finds every child by id beneath the ConstraintLayout root.
 * The first id that cannot be found ends binding with a NullPointerException naming it, so a
 * returned instance has all six fields set.
 */
package com.lorvinor.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.customer.R;

public final class HistoryBinding {
	@NonNull
	private final ConstraintLayout rootView;

	/**
	 * Arguments arrive in bind's lookup order and are stored unchanged. pager holds the view found
	 * under history_pager and navIcon the one under navigationIcon.
	 */
	private HistoryBinding(@NonNull ConstraintLayout rootView, @NonNull ViewPager2 pager, @NonNull
			AppCompatImageView navIcon, @NonNull AppCompatTextView pageTitle, @NonNull View separator, @NonNull
			TabLayout tabLayout, @NonNull Toolbar toolbar) {
		this.rootView = rootView;
		this.pager = pager;

		this.navIcon = navIcon;

		this.pageTitle = pageTitle;

		this.separator = separator;

		this.tabLayout = tabLayout;

		this.toolbar = toolbar;

	}

	@NonNull
	public ConstraintLayout getRoot() {
		return rootView;

	}

	@NonNull
	public final ViewPager2 pager;

	@NonNull
	public final AppCompatImageView navIcon;

	@NonNull
	public final AppCompatTextView pageTitle;

	@NonNull
	public final View separator;

	@NonNull
	public final TabLayout tabLayout;

	@NonNull
	public final Toolbar toolbar;

	@NonNull
	public static HistoryBinding inflate(@NonNull LayoutInflater inflater, ViewGroup
			parent, boolean attachToParent) {
		// attachToRoot is false here, so the inflater returns the layout root rather than parent.
		// parent is used only for layout params, and any attaching is done by addView.
		View view = inflater.inflate(R.layout.fragment_history, parent, false);
		if (attachToParent) {
			parent.addView(view);

		}
		return bind(view);

	}

	@NonNull
	public static HistoryBinding bind(@NonNull View rootView) {
		// On the first missing child view, break out with its id and report it.
		int id;
		missingId:
		{
			// Children may be nested at any depth below the root's direct children, so views
			// inside the toolbar can still be found.
			id = R.id.history_pager;
			ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
			if (pager == null) {
				break missingId;

			}
			id = R.id.navigationIcon;
			AppCompatImageView navIcon = ViewBindings.findChildViewById(rootView, id);
			if (navIcon == null) {
				break missingId;

			}
			id = R.id.page_title;
			AppCompatTextView pageTitle = ViewBindings.findChildViewById(rootView, id);
			if (pageTitle == null) {
				break missingId;

			}
			id = R.id.separator;
			// separator is typed as a plain View, so any widget kind at that id is accepted.
			View separator = ViewBindings.findChildViewById(rootView, id);
			if (separator == null) {
				break missingId;

			}
			id = R.id.tab_layout;
			// Widget-typed lookups such as the TabLayout and Toolbar throw ClassCastException if
			// the view at the id is a different class.
			TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
			if (tabLayout == null) {
				break missingId;

			}
			id = R.id.toolbar;
			Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
			if (toolbar == null) {
				break missingId;

			}
			// If the root is not a ConstraintLayout, this cast fails after all six lookups have
			// succeeded.
			return new HistoryBinding((ConstraintLayout) rootView,
					pager,
					navIcon,
					pageTitle,
					separator,
					tabLayout,
					toolbar);

		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));

	}

}

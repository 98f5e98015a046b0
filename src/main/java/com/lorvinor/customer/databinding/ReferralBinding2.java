/*
 * Declares the data-binding base for a layout with a button, an image, a RecyclerView and a text
 * view, plus two bound variables: a ReferralViewModel and a DebounceClickListener. The view
 * references come in through the constructor. Setting the variables is left to a subclass through
 * the abstract setters.
 */
package com.lorvinor.customer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import quanolor.clicklistener.DebounceClickListener;
import yoda.ui.referral.ReferralViewModel;

public abstract class ReferralBinding2 extends ViewDataBinding {
	@NonNull
	public final AppCompatButton button;

	@NonNull
	public final AppCompatImageView imageView;

	@NonNull
	public final RecyclerView recyclerView;

	@NonNull
	public final AppCompatTextView textView;

	/**
	 * Protected, so subclass setters can store and read the current view model.
	 */
	protected ReferralViewModel viewModel;

	protected DebounceClickListener clickListener;

	/**
	 * The first three arguments pass straight to ViewDataBinding. The views are stored as given,
	 * with no lookup or null check in this class.
	 */
	protected ReferralBinding2(Object _bindingComponent, View _root, int _localFieldCount, AppCompatButton button,
			AppCompatImageView imageView, RecyclerView recyclerView, AppCompatTextView textView) {
		super(_bindingComponent, _root, _localFieldCount);
		this.button = button;

		this.imageView = imageView;

		this.recyclerView = recyclerView;

		this.textView = textView;

	}

	/**
	 * Subclasses implement this to accept a new view model.
	 */
	public abstract void setViewModel(ReferralViewModel viewModel);

	public abstract void setClickListener(DebounceClickListener clickListener);

}

package com.lorvinor.olamoneyrest.core.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.LayoutIds;
import com.lorvinor.olamoneyrest.ViewIds;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionDetailActivity;
import com.lorvinor.olamoneyrest.core.adapters.TransactionListAdapter;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionListViewModel;
import com.lorvinor.olamoneyrest.core.widgets.PinnedSectionListView;
import com.lorvinor.olamoneyrest.models.TransactionWrapper;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.List;

/**
 * Shows one slice of the shared transaction view model (credit, debit or all) in a pinned-section
 * list, and loads more as the user nears the end.
 */
public class OMTransactionListFragment extends Fragment {

	private static final String TYPE_TRANSACTIONS = "transaction_type";
	private String transactionType;
	private PinnedSectionListView listView;
	private TransactionListAdapter adapter;
	private View loadingView;
	private TransactionListViewModel viewModel;
	private View emptyStateView;
	private ViewStub messageStub;
	private boolean resumed;

	/**
	 * Null emissions are ignored. A one-element list is checked for type 3, which feeds the
	 * adapter and also shows the empty view, and type 4, which hides the list and inflates the
	 * message stub without touching the adapter. Anything else goes straight to the adapter.
	 */
	private Observer<List<TransactionWrapper>> transactionsObserver =
			new Observer<List<TransactionWrapper>>() {

				@Override
				public void onChanged(List<TransactionWrapper> transactionWrappers) {
					if (transactionWrappers != null) {
						if (loadingView.getVisibility() == View.VISIBLE) {
							Utils.hideView(loadingView);
						}

						if (transactionWrappers.size() == 1) {
							if (transactionWrappers.get(0).transactionType == 3) {
								updateList(transactionWrappers);
								emptyStateView.setVisibility(View.VISIBLE);
							} else if (transactionWrappers.get(0).transactionType == 4) {
								listView.setVisibility(View.GONE);
								messageStub.inflate();
							} else {
								updateList(transactionWrappers);
							}
						} else {
							updateList(transactionWrappers);
						}
					}
				}
			};

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Load more once the end of the list is almost reached
			if (resumed) {
				// With 20 items, the first visible at 15 and 4 visible, 1 item remains, so a
				// refresh is requested. Scroll callbacks while paused are ignored.
				int remainingItems = totalItemCount - (firstVisibleItem + visibleItemCount);
				if (remainingItems <= 1) {
					viewModel.refresh();
				}
			}
		}
	};

	/**
	 * Covers a resume where no scroll event follows. With 20 items and the last visible index 19,
	 * the difference is 1, so a refresh is requested.
	 */
	private void checkLoadMore() {
		if (resumed) {
			if (listView != null && listView.getAdapter() != null) {
				int itemCount = listView.getAdapter().getCount();
				int lastPosition = listView.getLastVisiblePosition();
				if (itemCount - lastPosition <= 1) {
					viewModel.refresh();
				}
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.fragment_transaction_list, container, false);
		return view;
	}

	private final AdapterView.OnItemClickListener itemClickListener =
			(parent, view, position, id) -> onItemClick(parent, view, position, id);

	private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TransactionWrapper transaction = (TransactionWrapper) parent.getItemAtPosition(position);
		// Only type 0 rows open anything; taps on other rows are ignored.
		if (transaction.transactionType != 0) return;

		// A non-empty action is handled by Utils.handleAction, tagged with the list as its source.
		// Otherwise the built-in detail screen opens.
		if (!TextUtils.isEmpty(transaction.transaction.action)) {
			EventTagger.trackTransactionDetailsWebLaunch();
			Utils.handleAction(requireActivity(), this, transaction.transaction.action,
					new SourceTagMap(), -1);
		} else {
			OMTransactionDetailActivity.start(getContext(), transaction.transaction);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set before the check so that checkLoadMore is not skipped.
		resumed = true;
		checkLoadMore();
	}

	@Override
	@SuppressLint("FragmentLiveDataObserve")
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getArguments() != null) {
			transactionType = getArguments().getString(TYPE_TRANSACTIONS);
		}

		loadingView = view.findViewById(ViewIds.loading_view);
		listView = view.findViewById(ViewIds.transaction_list);
		emptyStateView = view.findViewById(ViewIds.empty_view);
		messageStub = view.findViewById(ViewIds.message_stub);

		listView.setOnScrollListener(scrollListener);
		listView.setShadowVisible(false);
		listView.setDivider(null);
		listView.setOnItemClickListener(itemClickListener);
		ViewCompat.setNestedScrollingEnabled(listView, true);

		// Created without data and attached only in updateList, so the list stays as laid out
		// until the first data arrives.
		adapter = new TransactionListAdapter(null, getContext());

		if (getActivity() != null) {
			// Scoped to the activity, so fragments of the same activity share one view model.
			viewModel = new ViewModelProvider(requireActivity()).get(TransactionListViewModel.class);
			// A null type, or any type other than "credit" or "debit", shows all transactions.
			if ("credit".equals(transactionType)) {
				viewModel.getCreditTransactions().observe(getViewLifecycleOwner(), transactionsObserver);
			} else if ("debit".equals(transactionType)) {
				viewModel.getDebitTransactions().observe(getViewLifecycleOwner(), transactionsObserver);
			} else {
				viewModel.getAllTransactions().observe(getViewLifecycleOwner(), transactionsObserver);
			}
		}
	}

	private void updateList(@NonNull List<TransactionWrapper> transactions) {
		// The list is shown and the adapter attached only on the first update; later updates only
		// replace the adapter's data.
		if (listView.getAdapter() == null) {
			Utils.showView(listView);
			listView.setAdapter(adapter);
		}

		adapter.updateTransactions(transactions);
	}

	/**
	 * The type goes into the arguments so it can be read again in onViewCreated.
	 */
	public static OMTransactionListFragment newInstance(String type) {
		Bundle args = new Bundle();
		OMTransactionListFragment fragment = new OMTransactionListFragment();
		args.putString(TYPE_TRANSACTIONS, type);
		fragment.setArguments(args);
		return fragment;
	}

}

/*
 * Shows the user's share passes in a list that is fetched on every resume and cancelled on stop,
 * with the class name as the request tag for both calls. onResume starts the fetch and shows the
 * progress bar. The callback then picks one of three states: a list of passes, a jump to the pass
 * chooser for first-time users with no passes, or an empty-state layout whose header and text come
 * from the response. The book button takes its label from the response and opens the chooser. Back
 * and book clicks are sent to analytics.
 */
package com.lorvinor.customer.share.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvinor.customer.R;
import yoda.analytics.Analytics;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.paymentflow.helpers.ErrorMapper;
import com.lorvinor.customer.share.manager.ShareManager;
import com.lorvinor.customer.share.models.SharePassResponse;
import com.lorvinor.customer.share.ui.adapters.SharePassAdapter;
import com.lorvinor.customer.utils.DialogHelper;
import com.lorvinor.customer.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SharePassListActivity extends Activity implements View.OnClickListener{
	/**
	 * The same string is passed to fetchSharePasses and cancelRequests, so onStop cancels the
	 * requests tagged by this screen.
	 */
	private static final String className = SharePassListActivity.class.getName();
	private ShareManager repository;
	private SharePassResponse passResponse;
	private DialogHelper errorHelper;
	private RecyclerView passRecyclerView;
	private SharePassAdapter passAdapter;
	private Button bookPassButton;
	private TextView noPassHeaderView;
	private TextView noPassTextView;
	private View noCardLayout;
	private View progressBar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_pass);
		errorHelper = new DialogHelper(this);
		repository = AppComponent.getInstance(this).getShareManager();
		passRecyclerView = (RecyclerView) findViewById(R.id.pass_recycler_view);
		passRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		passRecyclerView.setItemAnimator(new DefaultItemAnimator());
		passAdapter = new SharePassAdapter(this);
		passRecyclerView.setAdapter(passAdapter);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				trackAction("back");
				SharePassListActivity.this.finish();
			}
		});

		bookPassButton = (Button) findViewById(R.id.book_pass);
		bookPassButton.setOnClickListener(this);
		noCardLayout = findViewById(R.id.no_card_layout);
		noPassHeaderView = (TextView) findViewById(R.id.no_pass_header);
		noPassTextView = (TextView) findViewById(R.id.no_pass_text);
		progressBar = findViewById(R.id.progress_bar);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests the user's share passes; the result is delivered to responseCallback.
		repository.fetchSharePasses(new WeakReference<ResultCallback>(responseCallback), className);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because the fetch runs in onResume, coming back to this screen, for example from the
		// chooser, requests the passes again.
		repository.cancelRequests(className);
	}

	/**
	 * The callback is handed over only inside a WeakReference, so this field is what keeps it
	 * strongly reachable while the activity lives.
	 */
	ResultCallback responseCallback = new ResultCallback() {
		@Override
		public void onFailure(Throwable error) {
			// Skips UI work once the activity is closing, for example after the back arrow was
			// tapped before the response arrived.
			if (!SharePassListActivity.this.isFinishing()) {
				progressBar.setVisibility(View.GONE);
				ErrorMapper.showError(ErrorMapper.parseError(error), errorHelper, SharePassListActivity.this, true);
			}
		}

		@Override
		public void onSuccess(Object response) {
			if (!SharePassListActivity.this.isFinishing()) {
				passResponse = (SharePassResponse) response;
				// Non-empty passDetails shows the list. Empty passDetails for a first-time user
				// goes straight to the chooser. Any other empty result shows the no-pass layout.
				if (StringUtils.isNotEmpty(passResponse.passDetails)) {
					passAdapter.setPassDetails(passResponse.passDetails);
					passRecyclerView.setVisibility(View.VISIBLE);
					noCardLayout.setVisibility(View.GONE);
				} else if(passResponse.isFirstTimeUser) {
					openChooseSharePass();
					// finish() only schedules the close, so the button and progress bar updates
					// below still run in this branch.
					SharePassListActivity.this.finish();
				}
				else {
					noCardLayout.setVisibility(View.VISIBLE);
					passRecyclerView.setVisibility(View.GONE);
					noPassHeaderView.setText(passResponse.noPassHeader);
					noPassTextView.setText(passResponse.noPassText);

				}
				bookPassButton.setText(passResponse.ctaText);
				bookPassButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		}
	};

	private void trackAction(final String text) {
		final HashMap<String, String> map = new HashMap<>();
		// Every action is logged under one event name, with the action text as its value, such as
		// "back" or "buy a new pass".
		map.put("SP action taken", text);
		Analytics.trackEvent("SP Share Passes shown", map);
	}

	private void openChooseSharePass() {
		Intent chooseSharePass = new Intent(SharePassListActivity.this, ChooseSharePassActivity.class);
		chooseSharePass.putExtra("pass_entry_source", "pass profile");
		startActivity(chooseSharePass);
	}


	@Override
	public void onClick(final View v) {
		// Only the book button is registered with this listener, so other ids fall through.
		switch(v.getId()) {
			case R.id.book_pass:
				trackAction("buy a new pass");
				openChooseSharePass();
				break;
		}
	}

}

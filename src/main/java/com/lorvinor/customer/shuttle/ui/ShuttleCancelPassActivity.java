/*
 * Lets a user cancel a shuttle pass in two round trips through CancelPassPresenter. onCreate reads
 * srn and sprn from the intent, shows the progress view and asks the presenter for cancel info.
 * showCancelPassInfo then fills in the header, the description and a single-choice reason list.
 * Picking a reason enables the cancel button, whose click sends both numbers and the chosen reason
 * text to the presenter. The presenter answers through the CancelPassView methods, which swap the
 * reason views for a status panel or show a dialog; only showFinalCancelResult marks the pass
 * cancelled, and that changes what back does.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.common.dialog.AlertDialog2;
import com.lorvinor.customer.shuttle.model.CancelPassResponse;
import com.lorvinor.customer.ui.widgets.zones.OlaTitleBar;

import yoda.analytics.Analytics;
public class ShuttleCancelPassActivity extends FragmentActivity implements CancelPassView, View.OnClickListener {
    private Button cancelButton;
    private View cancelHeaderContainer;
    /**
     * Set only by showFinalCancelResult; once true, leaving by back or by the title bar reports
     * result code 877 to the caller.
     */
    private boolean cancelled;
    private View cancelResultsContainer;
    private TextView detailsText;
    private TextView headerText;
    private View progressBar;
    private CancelPassPresenter presenter;
    private ReasonListAdapter reasonsAdapter;
    private View reasonsContainer;
    private ListView reasonsList;
    /**
     * srn and sprn stay 0 when the intent has no extras, and they are still sent to the presenter
     * in that case.
     */
    private int srn;
    private TextView statusHeaderText;
    private ImageView statusImage;
    private TextView statusText;
    private int sprn;

    private void initViews() {
        ((OlaTitleBar) findViewById(R.id.title_bar)).setOnLeftIconClickListener(this);
        this.headerText = (TextView) findViewById(R.id.cancel_pass_header);
        this.detailsText = (TextView) findViewById(R.id.cancel_pass_details);
        this.reasonsList = (ListView) findViewById(R.id.cancel_reasons_list);
        this.cancelButton = (Button) findViewById(R.id.btn_cancel_pass);
        this.cancelButton.setOnClickListener(this);
        // Dimmed and disabled at first; it is enabled only from a row click, which also sets the
        // adapter's selectedPosition that the click handler reads.
        setButtonEnabled(this.cancelButton, false);
        this.reasonsContainer = findViewById(R.id.reasons_list_container);
        this.cancelHeaderContainer = findViewById(R.id.cancel_header_container);
        this.cancelResultsContainer = findViewById(R.id.cancel_results_container);
        this.statusHeaderText = (TextView) findViewById(R.id.status_header);
        this.statusText = (TextView) findViewById(R.id.status_text);
        this.statusImage = (ImageView) findViewById(R.id.status_image);
        this.progressBar = findViewById(R.id.progress_bar);
        // The listener makes the progress view clickable, so it consumes touches that land on it;
        // its id falls through to the default branch of onClick, which does nothing.
        this.progressBar.setOnClickListener(this);
    }

    /**
     * success only chooses which of the two status images is shown; header and message are
     * displayed exactly as given.
     */
    private void showStatus(String header, String message, boolean success) {
        this.statusHeaderText.setText(header);
        this.statusText.setText(message);
        if (success) {
            this.statusImage.setImageResource(2131232724);
        } else {
            this.statusImage.setImageResource(2131233681);
        }
    }

    public void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCancelResult(String header, String message) {
        this.reasonsContainer.setVisibility(View.GONE);
        this.cancelHeaderContainer.setVisibility(View.GONE);
        this.cancelResultsContainer.setVisibility(View.VISIBLE);
        // Uses the failure image and leaves cancelled false, so back still behaves normally
        // afterwards.
        showStatus(header, message, false);
        hideProgress();
    }

    @Override
    public void showError(String title, String message) {
        // Unlike showErrorAndExit, the activity stays on its current screen once the dialog is
        // dismissed.
        hideProgress();
        showDialog(title, message, getResources().getString(R.string.text_ok_caps), null);
    }

    @Override
    public void showErrorAndExit(String title, String message) {
        hideProgress();
        // The dialog cannot be cancelled by back or by an outside touch, so the user leaves
        // through its button, whose listener finishes the activity.
        showDialog(title, message, getResources().getString(R.string.text_ok_caps), new AlertDialog2.DialogClickListener() {
            @Override
            public void onButtonClick(int which) {
                ShuttleCancelPassActivity.this.finish();
            }
        });
    }

    @Override
    public void showFinalCancelResult(String header, String message) {
        this.cancelled = true;
        this.reasonsContainer.setVisibility(View.GONE);
        this.cancelHeaderContainer.setVisibility(View.GONE);
        this.cancelResultsContainer.setVisibility(View.VISIBLE);
        showStatus(header, message, true);
        hideProgress();
    }

    @Override
    public void onBackPressed() {
        if (this.cancelled) {
            // The special result is set only after a final cancel; otherwise super.onBackPressed
            // finishes with the default result.
            setResult(877);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel_pass:
                showProgress();
                // Reads the reason at selectedPosition. The analytics event is sent as soon as the
                // request is issued, whatever the outcome turns out to be.
                this.presenter.cancelPass(this.srn, this.sprn, this.reasonsAdapter.getItem(this.reasonsAdapter.selectedPosition).reasonText);
                Analytics.trackEvent("Shuttle_pass_cancel");
                return;
            case R.id.title_bar_drawable_left:
                // The title bar's left icon goes through onBackPressed, so it also returns 877
                // after a final cancel.
                onBackPressed();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_cancel_pass);
        this.presenter = new CancelPassPresenter(getBaseContext(), this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.srn = extras.getInt("srn");
            this.sprn = extras.getInt("sprn");
        }
        // initViews must run before showProgress and the fetch, because the progress view and the
        // presenter's callbacks both use the fields it sets.
        initViews();
        showProgress();
        this.presenter.fetchCancelPassInfo(this.srn, this.sprn);
    }

    @Override
    public void showCancelPassInfo(CancelPassResponse cancelPassInfoResponse) {
        this.headerText.setText(cancelPassInfoResponse.response.header);
        this.detailsText.setText(cancelPassInfoResponse.response.description);
        // Each call builds a new adapter, which resets the selection to -1; the reasons array
        // becomes the adapter's data directly.
        this.reasonsAdapter = new ReasonListAdapter(this, cancelPassInfoResponse.response.reasons);
        this.reasonsList.setAdapter(this.reasonsAdapter);
        hideProgress();
    }

    private void showDialog(String title, String body, String buttonText, AlertDialog2.DialogClickListener listener) {
        AlertDialog2 alertDialog = new AlertDialog2(this);
        alertDialog.setButtonText(buttonText);
        alertDialog.setTitle(title);
        alertDialog.setMessage(body);
        alertDialog.setClickListener(listener);
        // Back and outside touches cannot close the dialog, so it stays open until its button is
        // pressed.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void setButtonEnabled(View button, boolean isEnabled) {
        button.setEnabled(isEnabled);
        if (isEnabled) {
            button.setAlpha(1.0f);
        } else {
            // 0.4 alpha marks the disabled state visually, and enabling restores full opacity.
            button.setAlpha(0.4f);
        }
    }

    public class ReasonListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private CancelPassResponse.CancelReason[] reasons;
        /**
         * -1 means no reason has been chosen yet; a row whose position differs from this value is
         * drawn unchecked.
         */
        private int selectedPosition = -1;

        public ReasonListAdapter(Context context, CancelPassResponse.CancelReason[] reasons) {
            this.reasons = reasons;
            // The string key is the system service name for LayoutInflater, the same value as
            // Context.LAYOUT_INFLATER_SERVICE.
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        @Override
        public int getCount() {
            return this.reasons.length;
        }

        @Override
        public CancelPassResponse.CancelReason getItem(int position) {
            return this.reasons[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows cannot be told apart by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // With no inflater the row is returned exactly as passed in, without any binding.
            if (this.inflater == null) {
                return convertView;
            }
            final ReasonViewHolder holder;
            if (convertView == null) {
                holder = new ReasonViewHolder();
                // Each new row stores its holder as the view tag, so recycled rows skip the
                // findViewById lookups.
                convertView = this.inflater.inflate(R.layout.view_pass_cancel_reason_list_item, null);
                holder.reasonText = (TextView) convertView.findViewById(R.id.issue_text);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.issue_check);
                convertView.setTag(holder);
            } else {
                holder = (ReasonViewHolder) convertView.getTag();
            }
            // Bound on every call so a recycled row selects its current position
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is only immediate feedback, because notifyDataSetChanged rebinds
                    // every row and checks just the selected one. For example, tapping the already
                    // selected row 2 unchecks it here, then the rebind sets it checked again, so a
                    // choice can be changed but never cleared.
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                    }
                    ReasonListAdapter.this.selectedPosition = position;
                    ShuttleCancelPassActivity.this.setButtonEnabled(ShuttleCancelPassActivity.this.cancelButton, true);
                    ReasonListAdapter.this.notifyDataSetChanged();
                }
            });
            // Set on every bind, because a recycled convertView can still carry another position's
            // checked state.
            holder.checkBox.setChecked(position == this.selectedPosition);
            holder.reasonText.setText(getItem(position).reasonText);
            return convertView;
        }

        private class ReasonViewHolder {
            protected CheckBox checkBox;
            protected TextView reasonText;
        }
    }
}

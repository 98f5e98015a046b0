/*
 * Shows one shuttle pass. It reads the ride numbers and stop addresses from the launching intent,
 * asks the presenter to fetch the pass details, and then fills the screen when the presenter calls
 * back with showPassDetails or showError. The progress bar is shown before every fetch and hidden
 * by either callback. The cancel and reschedule buttons open other screens for a result, and the
 * result code decides whether this screen closes or fetches the details again.
 */
package com.lorvinor.customer.shuttle.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.common.dialog.AlertDialog2;
import com.lorvinor.customer.shuttle.model.ShuttlePassDetailsResponse;
import com.lorvinor.customer.ui.widgets.zones.OlaTitleBar;
import yoda.utils.StringUtils;

import java.util.List;

/**
 * Clicks on the title bar's left icon and on both action buttons all go to the single onClick
 * handler.
 */
public class ShuttlePassDetailsActivity extends FragmentActivity implements ShuttlePassDetailsView, View.OnClickListener {

    /**
     * Created in onCreate with this activity as its view. It is used for the first fetch and again
     * after a reschedule result.
     */
    private ShuttlePassDetailsPresenter presenter;

    /**
     * Taken from the intent extras and shown in the stop labels. They are also passed on to the
     * reschedule screen.
     */
    private String pickupAddress;
    private String dropAddress;

    /**
     * Both come from the extras "srn" and "sprn" and are sent with every fetch and to both
     * follow-up screens. Without extras they stay 0.
     */
    private int rideNumber;
    private int subRideNumber;

    private TextView passPrice;

    private TextView departTime;
    private TextView departText;
    private TextView returnTime;
    private TextView returnText;

    private TextView passRides;

    private TextView validTill;
    private TextView validTillDate;

    private TextView cancelMsg;
    private TextView rescheduleMsg;

    private TextView cancelAction;
    private TextView rescheduleAction;

    private View progressBar;
    private View rideCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras, the numbers keep 0 and the addresses stay null, but the fetch below
        // still runs.
        if(bundle != null){
            rideNumber = bundle.getInt("srn");
            subRideNumber = bundle.getInt("sprn");
            pickupAddress = bundle.getString("pickup_stop_address");
            dropAddress = bundle.getString("drop_stop_address");
        }
        presenter = new ShuttlePassDetailsPresenter(getBaseContext(), this);
        // bindViews must run after setContentView so findViewById can find the views. It must also
        // run after the extras are read, because it writes the addresses into the labels.
        setContentView(R.layout.activity_shuttle_pass_details);
        bindViews();
        OlaTitleBar mTitleBar = (OlaTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftIconClickListener(this);
        // This progress bar stays visible until showPassDetails or showError hides it.
        showProgress();
        presenter.fetchPassDetails(rideNumber,subRideNumber);
    }


    private void bindViews(){
        ((TextView) findViewById(R.id.textView_pick_up_location)).setText(pickupAddress);
        ((TextView) findViewById(R.id.textView_drop_location)).setText(dropAddress);
        progressBar = findViewById(R.id.progress_bar);
        cancelAction = (TextView) findViewById(R.id.cancel_action);
        rideCard = findViewById(R.id.ride_card);
        departTime = (TextView) findViewById(R.id.departTime);
        departText = (TextView) findViewById(R.id.departText);
        passRides = (TextView) findViewById(R.id.pass_rides);
        validTill = (TextView) findViewById(R.id.valid_till);
        validTillDate = (TextView) findViewById(R.id.valid_till_date);
        passPrice = (TextView) findViewById(R.id.pass_price);
        returnTime = (TextView) findViewById(R.id.returnTime);
        returnText = (TextView) findViewById(R.id.returnText);
        rescheduleAction = (TextView) findViewById(R.id.reschedule_action);
        rescheduleMsg = (TextView) findViewById(R.id.reschedule_msg);
        cancelMsg = (TextView) findViewById(R.id.cancel_msg);

        cancelAction.setOnClickListener(this);
        rescheduleAction.setOnClickListener(this);
    }
    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the rows from scratch on each call. Without removeAllViews, a fetch after a
     * reschedule would add a second copy of every row.
     */
    private void populateDetails(List<ShuttlePassDetailsResponse.PassDetailItem> details){
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        LinearLayout detailsList = (LinearLayout) findViewById(R.id.details_list);
        detailsList.removeAllViews();
        for(ShuttlePassDetailsResponse.PassDetailItem item : details){
            View itemView = inflater.inflate(R.layout.item_shuttle_pass_detail, null, false);
            TextView leftText = (TextView) itemView.findViewById(R.id.leftText);
            TextView rightText = (TextView) itemView.findViewById(R.id.rightText);
            TextView crossText = (TextView) itemView.findViewById(R.id.crossText);
            // The struck-through price is shown only when crossText is non-empty. Otherwise the
            // row keeps the layout's own visibility for that view.
            if(StringUtils.isNotEmpty(item.crossText)){
                // Shown struck through
                crossText.setText(item.crossText);
                crossText.setVisibility(View.VISIBLE);
                crossText.setPaintFlags(crossText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            leftText.setText(item.leftText);
            rightText.setText(item.rightText);
            detailsList.addView(itemView);
        }
        detailsList.setVisibility(View.VISIBLE);

    }

    @Override
    public void showPassDetails(ShuttlePassDetailsResponse passDetailsResponse) {
        populateDetails(passDetailsResponse.response.passDetailsList);
        ShuttlePassDetailsResponse.RescheduleInfo rescheduleInfo = passDetailsResponse.response.rescheduleInfo;
        // Return labels are hidden first. Without this, a refetch whose reschedule info has no
        // returnAt would still show the old return time.
        returnTime.setVisibility(View.GONE);
        returnText.setVisibility(View.GONE);
        // With no reschedule info, the reschedule controls and departure labels are hidden. With
        // it, they are shown, and they are dimmed and disabled when canReschedule is false.
        if(rescheduleInfo != null){
            rescheduleAction.setVisibility(View.VISIBLE);
            rescheduleMsg.setText(rescheduleInfo.msg);
            rescheduleMsg.setVisibility(View.VISIBLE);

            setEnabledWithAlpha(rescheduleMsg, passDetailsResponse.response.canReschedule);
            setEnabledWithAlpha(rescheduleAction, passDetailsResponse.response.canReschedule);

            departTime.setText(rescheduleInfo.departAt);
            departTime.setVisibility(View.VISIBLE);
            departText.setVisibility(View.VISIBLE);

            if(StringUtils.isNotEmpty(rescheduleInfo.returnAt)) {
                returnTime.setVisibility(View.VISIBLE);
                returnTime.setText(rescheduleInfo.returnAt);
                returnText.setVisibility(View.VISIBLE);
            }
        } else {
            rescheduleAction.setVisibility(View.GONE);
            rescheduleMsg.setVisibility(View.GONE);
            departTime.setVisibility(View.GONE);
            departText.setVisibility(View.GONE);
        }
        // The cancel controls are always shown, and are dimmed and disabled when canCancelPass is
        // false.
        cancelAction.setVisibility(View.VISIBLE);
        cancelMsg.setText(passDetailsResponse.response.cancelPassMsg);
        cancelMsg.setVisibility(View.VISIBLE);

        setEnabledWithAlpha(cancelAction, passDetailsResponse.response.canCancelPass);
        setEnabledWithAlpha(cancelMsg, passDetailsResponse.response.canCancelPass);
        passPrice.setText(passDetailsResponse.response.passPrice);
        validTill.setText(passDetailsResponse.response.passValidityHeader);
        validTillDate.setText(passDetailsResponse.response.passValidity);
        passRides.setText(passDetailsResponse.response.passRides);
        // The card is shown only after every field has been filled, so half-filled details are
        // never visible.
        rideCard.setVisibility(View.VISIBLE);
        hideProgress();
    }

    @Override
    public void showError(String header, String text) {
        hideProgress();
        // The dialog's button closes the screen, since there are no details to show after an
        // error.
        showDialog(header, text, getResources().getString(R.string.text_ok_caps), new AlertDialog2.DialogClickListener() {
            @Override
            public void onButtonClick(int buttonIndex) {
                ShuttlePassDetailsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so the same code from either
        // follow-up screen is handled the same way. Result 877 makes this screen return 677 to its
        // own caller and close.
        if(resultCode == 877){
            setResult(677);
            finish();
        }
        else if(resultCode == 977){
            // Reload the pass details and show the returned message
            showProgress();
            presenter.fetchPassDetails(rideNumber,subRideNumber);
            // The refetch runs while this dialog is open. With a null listener, pressing OK only
            // dismisses it. The header and text are read from the returned intent's extras.
            showDialog(data.getExtras().getString("header"),data.getExtras().getString("text"),
                    getResources().getString(R.string.text_ok_caps),null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_drawable_left:
                onBackPressed();
                break;
            case R.id.cancel_action:
                Intent cancelIntent = new Intent(this, ShuttleCancelPassActivity.class);
                cancelIntent.putExtra("srn",rideNumber);
                cancelIntent.putExtra("sprn",subRideNumber);
                // Request codes 876 and 976 tell the two screens apart when they are started, but
                // onActivityResult ignores them.
                startActivityForResult(cancelIntent, 876);
                break;
            case R.id.reschedule_action:
                Intent rescheduleIntent = new Intent(this, ShuttlePassRescheduleActivity.class);
                rescheduleIntent.putExtra("srn",rideNumber);
                rescheduleIntent.putExtra("sprn",subRideNumber);
                // The reschedule screen gets the same extras keys this activity reads, including
                // the stop addresses.
                rescheduleIntent.putExtra("pickup_stop_address",pickupAddress);
                rescheduleIntent.putExtra("drop_stop_address",dropAddress);
                startActivityForResult(rescheduleIntent, 976);
                break;
        }
    }
    /**
     * Disabled views are drawn at 40% opacity and enabled ones at full opacity. For example, false
     * gives setEnabled(false) and alpha 0.4, and true gives alpha 1.
     */
    private void setEnabledWithAlpha(View view, boolean towEnabled){
        view.setEnabled(towEnabled);
        if(towEnabled) view.setAlpha(1);
        else view.setAlpha(0.4f);
    }

    /**
     * Back presses and touches outside don't dismiss this dialog, so the user has to press its
     * positive button. Because of that, showError's listener is what closes the screen.
     */
    private void showDialog(String header,String message,String positiveText, AlertDialog2.DialogClickListener clickListener){
        AlertDialog2 alertDialog2 = new AlertDialog2(this);
        alertDialog2.setPositiveText(positiveText);
        alertDialog2.setTitle(header);
        alertDialog2.setMessage(message);
        alertDialog2.setClickListener(clickListener);
        alertDialog2.setCancelable(false);
        alertDialog2.setCanceledOnTouchOutside(false);
        alertDialog2.show();
    }
}

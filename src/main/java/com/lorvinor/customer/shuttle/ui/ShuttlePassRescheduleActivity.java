/*
 * Lets the user move the departure time and, when the pass has one, the return time, acting as the
 * RescheduleView that ReschedulePresenter reports to. onCreate reads the pass ids and stop
 * addresses, binds views, shows the loading overlay and asks the presenter for the schedule.
 * onScheduleLoaded shows the current times and stores each picker index in its time view's tag.
 * Picking a different time enables submit, and confirming sends the shown times to the presenter.
 * Results come back through onRescheduleSuccess, which returns result code 977 with a header and
 * text, or through onRescheduleError and showMessage.
 */
package com.lorvinor.customer.shuttle.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.customer.R;
import com.lorvinor.customer.common.dialog.AlertDialog2;
import com.lorvinor.customer.shuttle.model.ScheduleResponse;
import com.lorvinor.customer.ui.widgets.zones.OlaTitleBar;

import yoda.analytics.Analytics;
import yoda.utils.StringUtils;

public class ShuttlePassRescheduleActivity extends AppCompatActivity implements View.OnClickListener, RescheduleView {


    /**
     * selection is the index of the currently booked slot in times; updateSubmitState compares the
     * picked index against it. returnSchedule is null when the loaded schedule has no return leg.
     */
    private ScheduleResponse.TimeSchedule departSchedule;
    private ScheduleResponse.TimeSchedule returnSchedule;
    private TextView departTimeView;
    private TextView dropTimeView;
    private String pickupAddress;
    private String dropAddress;
    private ReschedulePresenter reschedulePresenter;
    private View loadingContainer;
    private TextView submitButton;
    private AlertDialog2 dialogHelper;
    private TextView notificationBar;
    private int srn;
    private int sprn;
    private TextView rescheduleMsgView;
    /**
     * Copied from the loaded schedule and sent back unchanged with the reschedule request.
     */
    private String requestedOn;
    private TextView departTextView;
    private TextView returnTextView;
    private String confirmationHeader;
    private String confirmationText;

    private void hideProgress() {
        loadingContainer.setVisibility(View.GONE);
    }

    private void initViews() {
        TextView pickupAddressView = findViewById(R.id.textView_pick_up_location);
        TextView dropAddressView = findViewById(R.id.textView_drop_location);
        pickupAddressView.setText(pickupAddress);
        dropAddressView.setText(dropAddress);
        loadingContainer = findViewById(R.id.container);
        // The overlay gets a click listener with no matching case in onClick; being clickable, it
        // absorbs taps meant for views beneath it while loading.
        loadingContainer.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);
        // Stays disabled until updateSubmitState sees a pick that differs from the booked slot.
        submitButton.setEnabled(false);
        ((OlaTitleBar) findViewById(R.id.title_bar)).setOnLeftIconClickListener(this);
        departTimeView = (TextView) findViewById(R.id.depart_time);
        rescheduleMsgView = (TextView) findViewById(R.id.reschedule_msg);
        dropTimeView = (TextView) findViewById(R.id.drop_time);
        departTextView = (TextView) findViewById(R.id.depart_text);
        returnTextView = (TextView) findViewById(R.id.return_text);
        notificationBar = (TextView)findViewById(R.id.notification_bar);
        departTimeView.setOnClickListener(this);
        dropTimeView.setOnClickListener(this);

    }

    private void showProgress() {
        loadingContainer.setVisibility(View.VISIBLE);
    }

    // Submit is enabled only when a picked time differs from the current schedule
    private void updateSubmitState() {
        // Tags hold picker indexes as Integer. The return tag is read only while the return row is
        // visible, so a hidden row never enables submit. Example: booked depart slot 2, user picks
        // 4, submit enables; picking 2 again with return unchanged disables it.
        Integer departSelection = (Integer) departTimeView.getTag();
        Integer returnSelection = null;
        if (dropTimeView.getVisibility() == View.VISIBLE) {
            returnSelection = (Integer) dropTimeView.getTag();
        }
        if (departSelection != null && departSelection != departSchedule.selection) {
            submitButton.setEnabled(true);
        } else if (returnSelection != null && returnSelection != returnSchedule.selection) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_submit: {
                // A second tap while the confirm dialog is up does nothing, because
                // showConfirmDialog skips building another one.
                showConfirmDialog(confirmationHeader, confirmationText, getResources().getString(R.string.cancel_text), getResources().getString(R.string.text_ok_caps), new AlertDialog2.DialogClickListener() {
                    @Override
                    public void onButtonClick(int result) {
                        // Only the result R.id.button_two starts the request; any other button
                        // result just closes the dialog.
                        if (result == R.id.button_two) {
                            showProgress();
                            // Sends the texts shown in both time views rather than the indexes,
                            // along with the requestedOn value from the loaded schedule.
                            reschedulePresenter.reschedule(srn, sprn, departTimeView.getText().toString(), dropTimeView.getText().toString(), requestedOn);
                            Analytics.trackEvent("Shuttle_pass_reschedule ");
                        }
                    }
                });
                break;
            }
            case R.id.title_bar_drawable_left: {
                onBackPressed();
                break;
            }
            case R.id.depart_time: {
                showTimePicker(departSchedule.times, true);
                break;
            }
            case R.id.drop_time: {
                showTimePicker(returnSchedule.times, false);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_pass_reschedule);
        reschedulePresenter = new ReschedulePresenter(getBaseContext(), this);
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            srn = arguments.getInt("srn");
            sprn = arguments.getInt("sprn");
            pickupAddress = arguments.getString("pickup_stop_address");
            dropAddress = arguments.getString("drop_stop_address");
        }
        initViews();
        showProgress();
        // srn and sprn stay 0 when the activity starts with no extras.
        reschedulePresenter.fetchSchedule(srn, sprn);
    }

    @Override
    public void onRescheduleSuccess(String title, String msg) {
        hideProgress();
        Intent data = new Intent();
        data.putExtra("header", title);
        data.putExtra("text", msg);
        // The caller receives result code 977 with the presenter's title and message under
        // "header" and "text".
        setResult(977, data);
        finish();

    }

    /**
     * Builds a one-off list dialog over the given times; a tap writes the chosen time as text and
     * its position as the tag, so updateSubmitState sees the new index. Cancel closes the dialog
     * without touching either view.
     */
    private void showTimePicker(final String[] time, final boolean isDepart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.pass_time_picker_view, null);
        TextView populizedText = layout.findViewById(R.id.pick_time_text);
        if (isDepart) {
            populizedText.setText(R.string.pick_depart_time);
        } else {
            populizedText.setText(R.string.pick_return_time);
        }

        final ListView timeListView = (ListView) layout.findViewById(R.id.time_list_view);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_shuttle_pass_time_picker, R.id.time_text, time);
        timeListView.setAdapter(adapter);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                dialog.dismiss();
                if (isDepart) {
                    departTimeView.setText(time[position]);
                    departTimeView.setTag(position);
                } else {
                    dropTimeView.setText(time[position]);
                    dropTimeView.setTag(position);
                }
                updateSubmitState();
            }
        });
        layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onRescheduleError(String title, String message, boolean isBlocking) {
        hideProgress();
        // Three outcomes: a blocking error shows a dialog that finishes the activity on OK; a
        // non-blocking error with a title shows a dialog that only closes; one without a title
        // appears as a red bar that slides away.
        if (isBlocking) {
            showSimpleDialog(title, message, getResources().getString(R.string.text_ok_caps), new AlertDialog2.DialogClickListener() {
                @Override
                public void onButtonClick(int result) {
                    finish();
                }
            });
        } else if (StringUtils.isNotEmpty(title)) {
            showSimpleDialog(title, message, getResources().getString(R.string.text_ok_caps), null);
        } else {
            showNotificationBar(false, message);
        }
    }

    @Override
    public void showMessage(String title, String message) {
        hideProgress();
        // Unlike a non-blocking error, a message always ends the screen once the user presses OK.
        showSimpleDialog(title, message, getResources().getString(R.string.text_ok_caps), new AlertDialog2.DialogClickListener() {
            @Override
            public void onButtonClick(int result) {
                finish();
            }
        });
    }

    private void showNotificationBar( boolean isSuccess, String message) {
        notificationBar.setText(message);
        if (isSuccess) {
            notificationBar.setBackgroundResource(R.color.bg_select_card_offer);
        } else {
            notificationBar.setBackgroundResource(R.color.ola_red_dark);
        }
        notificationBar.setVisibility(View.VISIBLE);
        // Slide-down and slide-up each last 300 ms and the slide-up starts 3300 ms after the bar
        // appears, so the message stays fully shown for about three seconds before the bar hides.
        final Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slidedown_title_bar);
        final Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slideup_title_bar);
        slideDown.setDuration(300);
        slideUp.setDuration(300);
        notificationBar.startAnimation(slideDown);
        notificationBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationBar.startAnimation(slideUp);
            }
        }, 3300);
        // The listener is attached after scheduling the slide-up, which is still in time because
        // the delayed runnable runs later on the same main thread.
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notificationBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onScheduleLoaded(ScheduleResponse scheduleResponse) {
        ScheduleResponse.ScheduleData scheduleData = scheduleResponse.response;
        requestedOn = scheduleData.requestedOn;
        departSchedule = scheduleData.departureSchedule;
        returnSchedule = scheduleData.returnSchedule;
        confirmationHeader = scheduleData.confirmationHeader;
        confirmationText = scheduleData.confirmationText;
        // times[selection] shows the booked slot; for example selection 1 in {"7:00","7:30"} shows
        // "7:30". The tag starts at that same index, so submit stays disabled until the user picks
        // something else.
        departTimeView.setText(departSchedule.times[departSchedule.selection]);
        departTextView.setVisibility(View.VISIBLE);
        departTimeView.setVisibility(View.VISIBLE);
        departTimeView.setTag(departSchedule.selection);
        // Without a return schedule the return row stays hidden, and updateSubmitState then
        // ignores the return tag.
        if (returnSchedule != null) {
            dropTimeView.setText(returnSchedule.times[returnSchedule.selection]);
            dropTimeView.setVisibility(View.VISIBLE);
            returnTextView.setVisibility(View.VISIBLE);
            dropTimeView.setTag(returnSchedule.selection);
        }
        rescheduleMsgView.setText(scheduleResponse.response.footer);
        rescheduleMsgView.setVisibility(View.VISIBLE);

        hideProgress();

    }

    // Shows a two-button dialog unless one is already showing
    private void showConfirmDialog(String header, String text, String leftSide, String rightSide, AlertDialog2.DialogClickListener dialogClickListener) {
        if (this.dialogHelper == null || !this.dialogHelper.isShowing()) {
            // A new dialog is built on each call, so its header, text and listener always come
            // from this call.
            this.dialogHelper = new AlertDialog2(this);
            this.dialogHelper.addButton(leftSide);
            this.dialogHelper.addButton(rightSide);
            this.dialogHelper.setHeader(header);
            this.dialogHelper.setMessage(text);
            this.dialogHelper.setCancelable(false);
            this.dialogHelper.setCanceledOnTouchOutside(false);
            this.dialogHelper.setClickListener(dialogClickListener);
            this.dialogHelper.show();
        }
    }

    private void showSimpleDialog(String header, String text, String rightSide, AlertDialog2.DialogClickListener dialogClickListener) {
        // Builds a new one-button dialog on every call without checking for one already showing;
        // cancel and outside touches are off, so only its button closes it.
        AlertDialog2 alertDialog = new AlertDialog2(this);
        alertDialog.addButton(rightSide);
        alertDialog.setHeader(header);
        alertDialog.setMessage(text);
        alertDialog.setClickListener(dialogClickListener);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


}

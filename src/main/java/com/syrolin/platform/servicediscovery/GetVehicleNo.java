/*
 * Full-screen kiosk-style screen that collects a 4-character vehicle number, saves it through
 * CredentialManager and starts PlatComService. It then ticks a row of progress checkboxes as
 * "com.syrolin.bluetooth.provisioning" broadcasts arrive and closes itself at the final step.
 * Unless ConnectionUtil.isSuppressed(), it covers the status bar with an overlay, keeps its task
 * in front, swallows home, menu and volume keys, and closes system dialogs whenever it loses
 * focus. onCreate registers the overlay and receiver, and onDestroy removes both.
 */
package com.syrolin.platform.servicediscovery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syrolin.platform.R;
import com.syrolin.platform.logging.AppLogger;

public class GetVehicleNo extends Activity {

    private Button provisionButton;

    private Button retryButton;

    private EditText vehicleNoInput;

    private CheckBox statusCheckBox;

    private ProvisioningReceiver provisioningReceiver;

    private Context context;

    private Activity activity;

    private Intent intent;

    private BleDiscoveryManager discoveryManager = null;

    private StatusBarBlocker customViewGroup;

    /**
     * Holds the last text read from the input when the provision button was pressed.
     */
    public String vehicleNo = "";

    ActivityManager am;

    /**
     * Both buttons share this listener. Any view other than btn_provision, meaning retry, restarts
     * PlatComService without re-reading or saving the number. Example: "AB12" is saved and starts
     * the service, "AB1" shows the length toast, and "" shows the empty toast.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_provision) {
                vehicleNoInput = (EditText) findViewById(R.id.vehicle_no);
                vehicleNo = vehicleNoInput.getText().toString();
                AppLogger.debug("ServicesDiscovery","Vehicle No: " + vehicleNo);
                if(!vehicleNo.equals("") && vehicleNo.length() == 4) {
                    CredentialManager.getInstance(context).saveVehicleNo(vehicleNo);
                    intent = new Intent(GetVehicleNo.this,
                            PlatComService.class);
                    context.startService(intent);
                } else if(vehicleNo.equals("")) {
                    Toast.makeText(context, "Vehicle number cannot be empty", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Vehicle number should be of 4 characters", Toast.LENGTH_LONG).show();
                }
            } else {
                intent = new Intent(GetVehicleNo.this,
                        PlatComService.class);
                context.startService(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * Add an overlay over the status bar to block it in kiosk mode
         */
        if (!ConnectionUtil.isSuppressed()) {
            addKioskOverlay();
        }
        super.onCreate(savedInstanceState);
        am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        /*
         * Keep this activity in front in kiosk mode
         */
        if (!ConnectionUtil.isSuppressed()) {
            // Besides bringing the task forward, the window dismisses the keyguard and keeps the
            // screen on, so the prompt stays visible after unlock.
            am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_vehicle_no);
        activity = this;
        context = GetVehicleNo.this;
        provisionButton =  (Button) findViewById(R.id.btn_provision);
        provisionButton.setOnClickListener(clickListener);
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(clickListener);
        // The receiver is registered as not exported, so broadcasts with this action from other
        // apps are not delivered to it.
        IntentFilter intentFilter = new IntentFilter("com.syrolin.bluetooth.provisioning");
        provisioningReceiver = new ProvisioningReceiver();
        ContextCompat.registerReceiver(this, provisioningReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Marks kiosk mode in a private preferences file; commit writes synchronously before
        // onCreate continues.
        SharedPreferences settings = context.getSharedPreferences("olaplay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("pref_kiosk_mode", true);
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Whenever the activity is paused and not suppressed, its task is pushed back to the
        // front.
        if (!ConnectionUtil.isSuppressed()) {
            ActivityManager am1 = (ActivityManager)getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am1.moveTaskToFront(getTaskId(), 0);
        }
    }

    /*
     * Show Get Vehicle No activity again if user presses back button
     * */
    @Override
    public void onBackPressed() {
        // Back finishes this instance and immediately relaunches it with the same intent, so back
        // never leaves the screen.
        super.onBackPressed();
        finish();
        startActivity(getIntent());
        Toast.makeText(context, "Enter Valid Car Number!!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!ConnectionUtil.isSuppressed()) {
            // Losing focus, for example to a pulled-down shade or a dialog, triggers
            // ACTION_CLOSE_SYSTEM_DIALOGS to dismiss it.
            if (!hasFocus) {
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean volume_active = false;
        if (!ConnectionUtil.isSuppressed()) {
            // Returning true consumes the event. Despite its name, volume_active is also set for
            // home and menu, so all four keys are swallowed while not suppressed.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU) ||
                    (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
                // consume the event and close system dialogs
                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeDialog);
                volume_active = true;
            }
        }
        return (volume_active ? true : super.dispatchKeyEvent(event));
    }

    /*
     * Adding overlay over the status bar
     */
    private void addKioskOverlay() {
        WindowManager manager = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        // The overlay is not focusable and not touch-modal, so touches outside it still reach the
        // activity. FLAG_LAYOUT_IN_SCREEN lets it sit over the status bar.
        localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        localLayoutParams.gravity = Gravity.TOP;
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |

                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |

                // Draws over status bar
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Height is 30 scaled pixels. For example, a scaledDensity of 2.0 gives 60 px.
        localLayoutParams.height = (int) (30.0F * getResources().getDisplayMetrics().scaledDensity);
        localLayoutParams.format = PixelFormat.TRANSPARENT;

        customViewGroup = new StatusBarBlocker(this);

        manager.addView(customViewGroup, localLayoutParams);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay is removed through the same application-context WindowManager it was added
        // with. It stays null when suppressed, so nothing is removed.
        if (customViewGroup != null) {
            ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(customViewGroup);
            customViewGroup = null;
        }
        // Unregistering is wrapped so that a failure only logs and does not break destruction.
        try {
            unregisterReceiver(provisioningReceiver);
        } catch (Exception e) {
            AppLogger.debug("ServicesDiscovery","Exception while unregistering ");
        }
    }

    /**
     * Reads "current_state_bluetooth" (default 0, which matches no case) and ticks the checkbox
     * for states 1 to 5. Each state sets only its own box; earlier boxes are not filled in if a
     * later state arrives first. State 5 also finishes the activity.
     */
    private class ProvisioningReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.debug("ServicesDiscovery","UI Handler called");
            String action = intent.getAction();
            if (action.equals("com.syrolin.bluetooth.provisioning")) {
                int state = intent.getIntExtra("current_state_bluetooth", 0);
                switch (state) {
                    case 1:
                        statusCheckBox = (CheckBox) findViewById(R.id.startedImg);
                        statusCheckBox.setChecked(true);
                        break;
                    case 2:
                        statusCheckBox = (CheckBox) findViewById(R.id.pairedImg);
                        statusCheckBox.setChecked(true);
                        break;
                    case 3:
                        statusCheckBox = (CheckBox) findViewById(R.id.connectedImg);
                        statusCheckBox.setChecked(true);
                        break;
                    case 4:
                        statusCheckBox = (CheckBox) findViewById(R.id.macReceivedImg);
                        statusCheckBox.setChecked(true);
                        break;
                    case 5:
                        // Turn on provisioned checkbox and close the screen
                        statusCheckBox = (CheckBox) findViewById(R.id.provisionedImg);
                        statusCheckBox.setChecked(true);
                        activity.finish();
                        break;
                }
            }
        }
    }
}

package com.lorvinor.customer.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

/**
 * Restarts the app in a fresh process. {@link #restart(Context, Intent)} starts this activity,
 * which runs in a process of its own, and ends the calling process; this activity then makes sure
 * the old process is gone, starts the given intent (which opens a new app process) and ends its own
 * process.
 */
public class RestartActivity extends Activity {

    private static final String KEY_RESTART_INTENT = "restart_intent";
    private static final String KEY_MAIN_PROCESS_PID = "main_process_pid";

    /**
     * Ends this process and opens {@code nextIntent} in a new one.
     */
    public static void restart(Context context, Intent nextIntent) {
        Intent intent = new Intent(context, RestartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_RESTART_INTENT, nextIntent);
        intent.putExtra(KEY_MAIN_PROCESS_PID, Process.myPid());
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Process.killProcess(Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mainPid = getIntent().getIntExtra(KEY_MAIN_PROCESS_PID, -1);
        if (mainPid != -1 && mainPid != Process.myPid()) {
            Process.killProcess(mainPid);
        }
        Intent nextIntent = getIntent().getParcelableExtra(KEY_RESTART_INTENT);
        if (nextIntent != null) {
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(nextIntent);
        }
        finish();
        if (mainPid != Process.myPid()) {
            Process.killProcess(Process.myPid());
        }
    }
}

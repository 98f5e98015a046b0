/*
 * Tracks whether the activity's instance state has been saved, so that dialog dismissal and back
 * handling avoid fragment transactions after state saving. The flag is set in onSaveInstanceState
 * and onStop and cleared in onStart, onResume, onNewIntent, onActivityResult and onStateNotSaved.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.lifecycle.lifecyclecomponents.activity.LifeCycleEventActivity;

import quanolor.functional.Action;
import yoda.utils.LifecycleUtils;

public abstract class BaseAppcompatActivity extends LifeCycleEventActivity {

    private boolean stateSaved;

    private void clearStateSaved() {
        stateSaved = false;
    }

    private void markStateSaved() {
        stateSaved = true;
    }

    public void runOnLifecycle(@NonNull Action action) {
        LifecycleUtils.executeWhenResumed( getSuperLifecycle(),action);
    }

    /**
     * Calls the inherited getLifecycle, so a subclass override of getLifecycle is not used here.
     */
    public Lifecycle getSuperLifecycle() {
        return super.getLifecycle();
    }

    public void dismissDialogSafely(@NonNull DialogFragment dialogFragment) {
        if (!stateSaved) {
            dialogFragment.dismiss();
        } else {
            // After state is saved a plain dismiss would throw IllegalStateException from the
            // fragment manager, so the state-loss variant is used and a warning is logged.
            dialogFragment.dismissAllowingStateLoss();
            OLog.warn("State already saved. Cannot dismiss dialog!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        clearStateSaved();
    }

    @Override
    public void onBackPressed() {
        if (!stateSaved) {
            super.onBackPressed();
        } else {
            // Back presses arriving after state save are dropped with a warning instead of
            // reaching the fragment back stack.
            OLog.warn("State already saved. Cannot handle onBackPressed!");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        clearStateSaved();
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearStateSaved();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        markStateSaved();
    }

    @Override
    protected void onStart() {
        super.onStart();
        clearStateSaved();
    }

    @Override
    public void onStateNotSaved() {
        super.onStateNotSaved();
        clearStateSaved();
    }

    @Override
    protected void onStop() {
        super.onStop();
        markStateSaved();
    }
}

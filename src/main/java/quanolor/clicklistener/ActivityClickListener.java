/*
 * Routes each click to lifeCycleOnClick: through LifecycleUtils.executeWhenResumed with the
 * activity's lifecycle when the view's context is an AppCompatActivity, or directly otherwise.
 */
package quanolor.clicklistener;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import yoda.utils.LifecycleUtils;

public interface ActivityClickListener extends View.OnClickListener {
    @Override
    default void onClick(View v) {
        Context ctx = v.getContext();
        // Any other context, including a wrapper around an activity, takes the direct path.
        if (ctx instanceof AppCompatActivity) {
            LifecycleUtils.executeWhenResumed(
                    LifecycleUtils.getLifecycle((AppCompatActivity) ctx),
                    () -> dispatchOnClick(v));
        } else {
            lifeCycleOnClick(v);
        }
    }

    private void dispatchOnClick(View v) {
        lifeCycleOnClick(v);
    }

    void lifeCycleOnClick(View v);
}

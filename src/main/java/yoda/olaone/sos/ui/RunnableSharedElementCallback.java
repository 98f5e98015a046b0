package yoda.olaone.sos.ui;

import android.view.View;

import androidx.core.app.SharedElementCallback;

import java.util.List;

/**
 * Runs the given runnable after each call to the superclass onSharedElementEnd (as SosCountdownActivity does). The countdown screen removes this
 * callback once its content starts to appear.
 */
public final class RunnableSharedElementCallback extends SharedElementCallback {
    final Runnable runnable;

    RunnableSharedElementCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements,
            List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
        runnable.run();
    }
}

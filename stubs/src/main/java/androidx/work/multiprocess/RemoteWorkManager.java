// Stand-in for RemoteWorkManager of androidx.work:work-multiprocess (not served). The app runs in
// one process here, so the "remote" WorkManager is this process's WorkManager: each call is handed
// to it, and its future completes when the operation does.
package androidx.work.multiprocess;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public abstract class RemoteWorkManager {

    @NonNull
    public static RemoteWorkManager getInstance(@NonNull Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        return new RemoteWorkManager() {
            @NonNull
            @Override
            WorkManager delegate() {
                return workManager;
            }
        };
    }

    @NonNull
    abstract WorkManager delegate();

    @NonNull
    public ListenableFuture<Void> enqueue(@NonNull WorkRequest request) {
        return done(delegate().enqueue(request));
    }

    @NonNull
    public ListenableFuture<Void> enqueue(@NonNull List<WorkRequest> requests) {
        return done(delegate().enqueue(requests));
    }

    @NonNull
    public ListenableFuture<Void> enqueueUniqueWork(@NonNull String uniqueWorkName,
                                                    @NonNull ExistingWorkPolicy existingWorkPolicy,
                                                    @NonNull OneTimeWorkRequest work) {
        return done(delegate().enqueueUniqueWork(uniqueWorkName, existingWorkPolicy, work));
    }

    @NonNull
    public ListenableFuture<Void> enqueueUniquePeriodicWork(@NonNull String uniqueWorkName,
                                                            @NonNull ExistingPeriodicWorkPolicy existingPeriodicWorkPolicy,
                                                            @NonNull PeriodicWorkRequest periodicWork) {
        return done(delegate().enqueueUniquePeriodicWork(uniqueWorkName, existingPeriodicWorkPolicy, periodicWork));
    }

    @NonNull
    public ListenableFuture<Void> cancelWorkById(@NonNull UUID id) {
        return done(delegate().cancelWorkById(id));
    }

    @NonNull
    public ListenableFuture<Void> cancelAllWorkByTag(@NonNull String tag) {
        return done(delegate().cancelAllWorkByTag(tag));
    }

    @NonNull
    public ListenableFuture<Void> cancelUniqueWork(@NonNull String uniqueWorkName) {
        return done(delegate().cancelUniqueWork(uniqueWorkName));
    }

    @NonNull
    public ListenableFuture<Void> cancelAllWork() {
        return done(delegate().cancelAllWork());
    }

    private static ListenableFuture<Void> done(Operation operation) {
        ListenableFuture<Operation.State.SUCCESS> result = operation.getResult();
        return CallbackToFutureAdapter.getFuture(completer -> {
            result.addListener(() -> {
                try {
                    result.get();
                    completer.set(null);
                } catch (ExecutionException e) {
                    completer.setException(e.getCause() != null ? e.getCause() : e);
                } catch (InterruptedException e) {
                    completer.setException(e);
                }
            }, Runnable::run);
            return "RemoteWorkManager operation";
        });
    }
}

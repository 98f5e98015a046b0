// Stand-in for RemoteWorkManagerClient of androidx.work:work-multiprocess (not served). work-runtime
// holds RemoteWorkManager and loads this class by name to back RemoteWorkManager.getInstance. The app
// runs in one process here, so each call goes to this process's WorkManager, and the returned future
// completes when its operation does.
package androidx.work.multiprocess;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkQuery;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.WorkForegroundUpdater;
import androidx.work.impl.utils.WorkProgressUpdater;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class RemoteWorkManagerClient extends RemoteWorkManager {

    private final Context context;
    private final WorkManagerImpl workManager;

    public RemoteWorkManagerClient(@NonNull Context context, @NonNull WorkManagerImpl workManager) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.workManager = workManager;
    }

    @NonNull
    @Override
    public ListenableFuture<Void> enqueue(@NonNull WorkRequest request) {
        List<WorkRequest> requests = new ArrayList<>();
        requests.add(request);
        return enqueue(requests);
    }

    @NonNull
    @Override
    public ListenableFuture<Void> enqueue(@NonNull List<WorkRequest> requests) {
        return done(workManager.enqueue(requests));
    }

    @NonNull
    @Override
    public ListenableFuture<Void> enqueueUniqueWork(@NonNull String uniqueWorkName, @NonNull ExistingWorkPolicy policy,
                                                    @NonNull List<OneTimeWorkRequest> work) {
        return done(workManager.enqueueUniqueWork(uniqueWorkName, policy, work));
    }

    @NonNull
    @Override
    public ListenableFuture<Void> enqueueUniquePeriodicWork(@NonNull String uniqueWorkName,
                                                            @NonNull ExistingPeriodicWorkPolicy policy,
                                                            @NonNull PeriodicWorkRequest periodicWork) {
        return done(workManager.enqueueUniquePeriodicWork(uniqueWorkName, policy, periodicWork));
    }

    @NonNull
    @Override
    public RemoteWorkContinuation beginWith(@NonNull List<OneTimeWorkRequest> work) {
        return new Continuation(workManager.beginWith(work));
    }

    @NonNull
    @Override
    public RemoteWorkContinuation beginUniqueWork(@NonNull String uniqueWorkName, @NonNull ExistingWorkPolicy policy,
                                                  @NonNull List<OneTimeWorkRequest> work) {
        return new Continuation(workManager.beginUniqueWork(uniqueWorkName, policy, work));
    }

    @NonNull
    @Override
    public ListenableFuture<Void> enqueue(@NonNull WorkContinuation continuation) {
        return done(continuation.enqueue());
    }

    @NonNull
    @Override
    public ListenableFuture<Void> cancelWorkById(@NonNull UUID id) {
        return done(workManager.cancelWorkById(id));
    }

    @NonNull
    @Override
    public ListenableFuture<Void> cancelAllWorkByTag(@NonNull String tag) {
        return done(workManager.cancelAllWorkByTag(tag));
    }

    @NonNull
    @Override
    public ListenableFuture<Void> cancelUniqueWork(@NonNull String uniqueWorkName) {
        return done(workManager.cancelUniqueWork(uniqueWorkName));
    }

    @NonNull
    @Override
    public ListenableFuture<Void> cancelAllWork() {
        return done(workManager.cancelAllWork());
    }

    @NonNull
    @Override
    public ListenableFuture<List<WorkInfo>> getWorkInfos(@NonNull WorkQuery workQuery) {
        return workManager.getWorkInfos(workQuery);
    }

    @NonNull
    @Override
    public ListenableFuture<Void> setProgress(@NonNull UUID id, @NonNull Data data) {
        return new WorkProgressUpdater(workManager.getWorkDatabase(), workManager.getWorkTaskExecutor())
                .updateProgress(context, id, data);
    }

    @NonNull
    @Override
    public ListenableFuture<Void> setForegroundAsync(@NonNull String id, @NonNull ForegroundInfo foregroundInfo) {
        return new WorkForegroundUpdater(workManager.getWorkDatabase(), workManager.getProcessor(),
                workManager.getWorkTaskExecutor()).setForegroundAsync(context, UUID.fromString(id), foregroundInfo);
    }

    static ListenableFuture<Void> done(@NonNull Operation operation) {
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

    /** A work continuation of this process's WorkManager. */
    static final class Continuation extends RemoteWorkContinuation {
        private final WorkContinuation continuation;

        Continuation(WorkContinuation continuation) {
            this.continuation = continuation;
        }

        @NonNull
        @Override
        public RemoteWorkContinuation then(@NonNull List<OneTimeWorkRequest> work) {
            return new Continuation(continuation.then(work));
        }

        @NonNull
        @Override
        public ListenableFuture<Void> enqueue() {
            return done(continuation.enqueue());
        }

        @NonNull
        @Override
        protected RemoteWorkContinuation combineInternal(@NonNull List<RemoteWorkContinuation> continuations) {
            List<WorkContinuation> all = new ArrayList<>();
            all.add(continuation);
            for (RemoteWorkContinuation other : continuations) {
                all.add(((Continuation) other).continuation);
            }
            return new Continuation(WorkContinuation.combine(all));
        }
    }
}

// Stand-in for RxRoom of androidx.room:room-rxjava2 (not served): runs a query callable on the
// database's query executor and runs it again each time Room's InvalidationTracker reports a change
// to one of the named tables, as the library does.
package androidx.room;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {

    /** The item the change streams emit; the query runs again on each one. */
    public static final Object NOTHING = new Object();

    public RxRoom() {
    }

    @NonNull
    public static Flowable<Object> createFlowable(@NonNull RoomDatabase database, @NonNull String... tableNames) {
        return Flowable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(NOTHING);
                    }
                }
            };
            if (!emitter.isCancelled()) {
                database.getInvalidationTracker().addObserver(observer);
                emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            }
            if (!emitter.isCancelled()) {
                emitter.onNext(NOTHING);
            }
        }, BackpressureStrategy.LATEST);
    }

    @NonNull
    public static <T> Flowable<T> createFlowable(@NonNull RoomDatabase database, boolean inTransaction,
                                                 @NonNull String[] tableNames, @NonNull Callable<T> callable) {
        Scheduler scheduler = Schedulers.from(executor(database, inTransaction));
        Maybe<T> maybe = Maybe.fromCallable(callable);
        return createFlowable(database, tableNames)
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapMaybe(ignored -> maybe);
    }

    @NonNull
    public static Observable<Object> createObservable(@NonNull RoomDatabase database, @NonNull String... tableNames) {
        return Observable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    emitter.onNext(NOTHING);
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(NOTHING);
        });
    }

    @NonNull
    public static <T> Observable<T> createObservable(@NonNull RoomDatabase database, boolean inTransaction,
                                                     @NonNull String[] tableNames, @NonNull Callable<T> callable) {
        Scheduler scheduler = Schedulers.from(executor(database, inTransaction));
        Maybe<T> maybe = Maybe.fromCallable(callable);
        return createObservable(database, tableNames)
                .subscribeOn(scheduler)
                .unsubscribeOn(scheduler)
                .observeOn(scheduler)
                .flatMapMaybe(ignored -> maybe);
    }

    @NonNull
    public static <T> Single<T> createSingle(@NonNull Callable<T> callable) {
        return Single.create(emitter -> {
            try {
                T result = callable.call();
                // A null result ends the Single with EmptyResultSetException here. In
                // room-rxjava2, createSingle passes the callable's result straight to onSuccess,
                // and only the generated query throws that exception.
                if (result == null) {
                    throw new EmptyResultSetException("Query returned empty result set.");
                }
                emitter.onSuccess(result);
            } catch (EmptyResultSetException e) {
                emitter.tryOnError(e);
            }
        });
    }

    private static Executor executor(RoomDatabase database, boolean inTransaction) {
        return inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor();
    }
}

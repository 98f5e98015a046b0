/*
 * Tracks Retrofit calls under string tags in an ArraySet guarded by its own monitor, so enqueue,
 * cancel and remove can come from different threads. Cancelling marks each matching entry with a
 * status code and calls Call.cancel but leaves it in the set; entries leave only through remove.
 */
package com.lorvinor.customer.network;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.core.util.Predicate;

import java.util.Iterator;

import retrofit2.Call;

import quanolor.utils.Preconditions;

/**
 * Queue used to hold retrofit calls so they can be cancelled by tag or all at once,
 * recording a status code on each cancelled call.
 */

public class RetrofitQueue {

    public static class QueuedCall {

        public Call call;
        public String tag;
        /**
         * 0 until a cancel sets it: 2 from cancelAll, 3 from cancelByTag, or the caller's value
         * from cancelAllWithCode.
         */
        public int status = 0;

        QueuedCall(String tag, Call call) {
            this.tag = tag;
            this.call = call;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

    }

    private final ArraySet<QueuedCall> pendingCalls = new ArraySet<>();

    private void cancelMatching(int status, @NonNull Predicate<String> predicate) {
        synchronized (pendingCalls) {
            for (QueuedCall call : pendingCalls) {
                if (predicate.test(call.tag)) {
                    call.setStatus(status);
                    call.call.cancel();
                }
            }
        }
    }

    public void enqueue(@NonNull String tag, @NonNull Call call) {
        // A new wrapper for every call, and QueuedCall keeps identity equality, so enqueuing the
        // same Call twice stores two entries.
        QueuedCall queuedCall = new QueuedCall(tag, call);
        synchronized (pendingCalls) {
            pendingCalls.add(queuedCall);
        }
    }

    public void cancelAll() {
        cancelAllWithCode(2);
    }

    public void cancelAllWithCode(int status) {
        cancelMatching(status, RetrofitQueue::alwaysTrue);
    }

    public void cancelByTag(@NonNull String tag) {
        Preconditions.checkNotNullWithMessage(tag, "Cannot cancel with a null tag");
        // Exact, case-sensitive String.equals match against the queued tag; an entry with a null
        // tag never matches.
        cancelMatching(3, (i) -> tagEquals(tag, i));
    }

    /**
     * Removes only the first entry whose call equals the argument and returns it, so the caller
     * can read the status set by a cancel; returns null when none matches.
     */
    public QueuedCall remove(@NonNull Call call) {
        synchronized (pendingCalls) {
            Iterator<QueuedCall> iterator = pendingCalls.iterator();
            while (iterator.hasNext()) {
                QueuedCall queuedCall = iterator.next();
                if (queuedCall.call.equals(call)) {
                    iterator.remove();
                    return queuedCall;
                }
            }
        }
        return null;
    }

    private static boolean tagEquals(String tag, String toMatch) {
        return tag.equals(toMatch);
    }

    private static boolean alwaysTrue(String tag) {
        return true;
    }

}

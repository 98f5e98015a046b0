/*
 * Keeps an in-memory view of one group channel's messages for a query and reports changes to a
 * listener. Loaded messages live in three lists: chunkMessages holds those the current chunk
 * accepts, and tempPrevious and tempNext hold the rest on either side of a bound. Pending and
 * failed sends are kept apart under their own locks. Most list changes are queued through execute
 * onto one single-thread executor, while listener callbacks are handed to SendBirdSyncManager.a. A
 * load reads through p.e().b(), splits and stores the result, trims the total and, when fewer
 * chunk messages than the limit came back, continues through offsetObj and SyncCallback;
 * construction starts a change-log pass and remove() stops the executor.
 */
package com.sendbird.syncmanager;

import com.sendbird.android.AdminMessage;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.FileMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.sendbird.android.UserMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A constructed instance works until remove(); the executor it creates is never replaced, so a
 * removed collection cannot be restarted.
 */
public class MessageCollection {

    /**
     * Chooses which end loadMessages extends: PREVIOUS becomes load(false, ...) and NEXT becomes
     * load(true, ...).
     */
    public enum Direction {
        PREVIOUS,
        NEXT;
    }

    /**
     * Page size used by loadMessages. fetchAllNextMessages passes Integer.MAX_VALUE instead, and
     * SyncCallback can raise a single request above it through Math.max with the remaining count.
     */
    private final static int DEFAULT_LIMIT = 20;

    /**
     * Passed unchanged to every chunk lookup, local read and failed-message fetch, so all lists
     * here reflect this one query.
     */
    o query;
    /**
     * Replaced by setChannel, and later lookups use whichever instance is current when they run;
     * resumeSync treats null as nothing to sync.
     */
    GroupChannel channel;

    /**
     * May be null. Each dispatch reads the field inside the posted runnable, so a listener set
     * after an event was queued still receives that event.
     */
    private com.sendbird.syncmanager.u.d listener;

    /**
     * Set to DEFAULT_LIMIT in the constructor and not changed anywhere else in this class.
     */
    private int limit;
    /**
     * Set while a load in that direction is running, and cleared by load once its local read
     * completes.
     */
    private boolean fetchingNext;
    /**
     * Counterpart of fetchingNext for PREVIOUS; a second loadMessages(PREVIOUS) while it is set
     * fails with s.a(810200) instead of queuing another load.
     */
    private boolean fetchingPrevious;
    /**
     * True from the start of applyChangeLog until its last page or an error; resumeSync starts no
     * new pass while it is set, and pauseSync clears it.
     */
    private boolean applyingChangeLog;
    /**
     * Set by remove(); execute checks it, so no further work is queued once it is true.
     */
    private boolean removed;

    /**
     * Built from the same channel, query and bound as this collection; load, handleBackSync and
     * SyncCallback query its state and hand it callbacks, and both pauseSync and remove call its
     * c().
     */
    q offsetObj;
    /**
     * The pivot from the constructor: the read start when nothing is loaded, and the split point
     * for temp messages while chunkMessages is empty.
     */
    long offsetTimestamp;

    // All [chunkMessages], [tempPrevious], and [tempNext] should be sorted as ASC
    private List<BaseMessage> chunkMessages;
    /**
     * Loaded messages outside the chunk whose c() is below the split value used in
     * addToTempMessages.
     */
    List<BaseMessage> tempPrevious;
    /**
     * Loaded messages outside the chunk at or above that split value; SyncCallback diffs whichever
     * temp list matches its direction against a fresh chunk read.
     */
    List<BaseMessage> tempNext;

    /**
     * Guards pendingMessages, which appendMessage and deleteMessage change on the caller's thread
     * while executor work also reads and clears it; every access to the list takes this lock.
     */
    private final Object pendingLock = new Object();
    /**
     * Guards failedMessages, which is changed both on the executor and in the fetchFailedMessages
     * callback.
     */
    private final Object failedLock = new Object();
    /**
     * Messages with h() of zero that are awaiting a result; they are matched by their t_2.a key,
     * not by h().
     */
    private List<BaseMessage> pendingMessages;
    /**
     * Failed sends, kept out of the three loaded lists and reported only through
     * dispatchFailedEvent.
     */
    private List<BaseMessage> failedMessages;

    /**
     * One worker thread, so runnables passed to execute run in submission order and never overlap.
     */
    private ExecutorService executor;

    /**
     * Constructor
     *
     * @param channel An instance of GroupChannel for caching.
     * @param query Query for caching.
     * @param boundTime Pivot timestamp.
     */
    public MessageCollection(GroupChannel channel, o query, long boundTime) {
        // A new collection starts with no load, change-log pass or removal in progress.
        this.fetchingNext = false;
        this.fetchingPrevious = false;
        this.applyingChangeLog = false;
        this.removed = false;

        this.channel = channel;
        this.query = query;
        this.offsetTimestamp = boundTime;

        this.limit = DEFAULT_LIMIT;

        this.chunkMessages = new ArrayList<>();
        this.tempPrevious = new ArrayList<>();
        this.tempNext = new ArrayList<>();
        this.pendingMessages = new ArrayList<>();
        this.failedMessages = new ArrayList<>();

        // offsetObj gets the same bound as offsetTimestamp, so both start from the same pivot.
        this.offsetObj = new q(channel, query, boundTime);

        // All work queued through execute runs on this single worker, and remove() is the only
        // place that shuts it down.
        executor = Executors.newSingleThreadExecutor();

        // Hands this collection to p.e().a and the channel to h.d().a; remove() later calls
        // p.e().b(this) and h.d().b with the channel url.
        p.e().a(this);
        h.d().a(channel);

        // A change-log pass starts as soon as the collection exists; this is resumeSync with
        // isNext true and no listener.
        sync();
    }

    /**
     * Sets the listener for message events.
     */
    public void setListener(com.sendbird.syncmanager.u.d listener) {
        this.listener = listener;
    }

    /**
     * Loads messages in the given direction.
     * @param direction Direction for fetching message list.
     * @param handler A callback to return the fetched items.
     */
    public void loadMessages(final Direction direction, final com.sendbird.syncmanager.u.c handler) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The flag test and the flag set both run on the executor thread, so two calls
                // cannot both find the flag clear; load clears it again.
                if (direction == Direction.PREVIOUS) {
                    // A load in this direction is already running, so the handler gets false with
                    // error code 810200 and no load is started.
                    if (fetchingPrevious) {
                        SendBirdSyncManager.a(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null) {
                                    handler.a(false, s.a(810200));
                                }
                            }
                        });
                        return;
                    }

                    fetchingPrevious = true;
                    load(false, limit, handler);
                }
                else if (direction == Direction.NEXT) {

                    if (fetchingNext) {
                        SendBirdSyncManager.a(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null) {
                                    handler.a(false, s.a(810200));
                                }
                            }
                        });
                        return;
                    }

                    fetchingNext = true;
                    load(true, limit, handler);
                }
            }
        });
    }

    /**
     * Loads all next messages without a limit.
     * @param handler A callback to return the fetched items.
     */
    public void fetchAllNextMessages(final com.sendbird.syncmanager.u.c handler) {
        j.a("fetchAllNextMessages()");
        execute(new Runnable() {
            @Override
            public void run() {
                // Unlike loadMessages, this sets the flag without testing it. With
                // Integer.MAX_VALUE as the limit, load's count < limit test holds for any
                // realistic result, so load ends in its sync-or-finish branch and never reports
                // handler.a(true, null) in practice.
                fetchingNext = true;
                load(true, Integer.MAX_VALUE, handler);
            }
        });
    }

    /**
     * Loads failed messages.
     * @param handler A callback to return the failed items.
     */
    public void fetchFailedMessages(final com.sendbird.syncmanager.u.b handler) {
        j.a("fetchFailedMessages().");
        // This callback is not routed through execute, so the merge below is guarded only by
        // failedLock and not by the executor's ordering.
        h.d().a(channel.d(), query, new n.b() {
            @Override
            public void a(List<BaseMessage> failedMessages, SendBirdException e) {
                // On error the stored failed list is left as it was and only the handler is told.
                if (e != null) {
                    SendBirdSyncManager.a(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.a(e);
                            }
                        }
                    });

                    return;
                }
                // Merges by t_2.a key: a stored entry that matches a fetched one is kept and the
                // fetched copy is dropped from insertList, while a stored entry with no match is
                // removed. Example: stored {A, B} and fetched {B, C} leave {B, C}, with REMOVE A
                // and INSERT C. A null or empty fetch changes nothing.
                if (failedMessages != null && failedMessages.size() > 0) {
                    List<BaseMessage> insertList = new ArrayList<>(failedMessages);
                    List<BaseMessage> removeList = new ArrayList<>();
                    synchronized (failedLock) {
                        Iterator<BaseMessage> iterator = MessageCollection.this.failedMessages.iterator();
                        while (iterator.hasNext()) {
                            BaseMessage collectionMessage = iterator.next();
                            String collectionRequestId = t_2.a(collectionMessage);

                            boolean exist = false;
                            for (Iterator<BaseMessage> itr = insertList.iterator(); itr.hasNext(); ) {
                                BaseMessage paramMessage = itr.next();
                                // A stored entry with an empty key never matches, so it always
                                // lands in removeList.
                                if (collectionRequestId.length() > 0 && collectionRequestId.equals(t_2.a(paramMessage))) {
                                    itr.remove();
                                    exist = true;
                                    break;
                                }
                            }

                            if (!exist) {
                                removeList.add(collectionMessage);
                                iterator.remove();
                            }
                        }

                        // Kept entries remain the stored objects; only fetched messages with no
                        // stored match are appended.
                        MessageCollection.this.failedMessages.addAll(insertList);
                    }

                    dispatchFailedEvent(removeList, MessageEventAction.REMOVE, FailedMessageEventActionReason.REMOVE_UNKNOWN);
                    dispatchFailedEvent(insertList, MessageEventAction.INSERT, null);
                }


                // Reached after a successful merge or an empty fetch; e is null here because the
                // error path returned above.
                SendBirdSyncManager.a(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.a(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the message by specific message object.
     * This method can be used to delete not only succeeded messages but also failed messages and pending messages.
     *
     * @param message The message to delete.
     */
    public void deleteMessage(BaseMessage message) {
        if (message == null) {
            j.a("deleteMessage(). given message is null");
            return;
        }

        // Only the current user's own messages are deleted; see isMyMessage for the case where the
        // sender or the current user is unknown.
        if (!isMyMessage(message)) {
            j.a("deleteMessage(). given message is not my message");
            return;
        }

        j.a("deleteMessage. message id = " + message.h());

        long messageId = message.h();
        // With h() at zero the message is handled by the state from t_2.b rather than by h(); any
        // state other than PENDING or FAILED does nothing.
        if (messageId == 0) {
            UserMessage.RequestState state = t_2.b(message);
            if (state == UserMessage.RequestState.PENDING) {
                removePendingMessage(message);
            }
            else if (state == UserMessage.RequestState.FAILED) {
                // A failed message is also removed from pending before h.d().a is called with
                // REMOVE_MANUAL_ACTION; failedMessages itself is not changed here.
                removePendingMessage(message);
                h.d().a(channel.d(), Collections.singletonList(message), FailedMessageEventActionReason.REMOVE_MANUAL_ACTION, null);
            }

            return;
        }
        else {
            // For a non-zero h(), the removal is passed to p.e().c with the channel url; the three
            // loaded lists are not changed here.
            p.e().c(channel.d(), Collections.singletonList(messageId));
        }
    }

    /**
     * Appends a message.
     * @param message The message to append.
     */
    public void appendMessage(BaseMessage message) {
        if (message == null) {
            j.a("appendMessage(). given message is null");
            return;
        }

        if (!isMyMessage(message)) {
            j.a("appendMessage(). given message is not my message");
            return;
        }

        j.a("appendMessage(). message id = " + message.h());

        // Routing: h() zero and PENDING goes to pending; h() zero and FAILED leaves pending and
        // goes to h.d().a; a non-user message with h() zero goes to pending; a non-zero h() leaves
        // pending, goes to h.d().a with REMOVE_RESEND_SUCCEEDED, then to p.e().a.
        if (message.h() == 0) {
            if (message instanceof UserMessage) {
                UserMessage userMessage = ((UserMessage)message);
                if (userMessage.r() == UserMessage.RequestState.PENDING) {
                    addPendingMessage(message);
                }
                else if (userMessage.r() == UserMessage.RequestState.FAILED) {
                    // The duplicate check keeps a repeated failure with the same key from being
                    // passed on twice; failedMessages is not changed here.
                    if (!isDuplicateFailed(message)) {
                        removePendingMessage(message);
                        h.d().a(message.b(), Collections.singletonList(message), null);
                    }
                }
            } else {
                // Any non-user message with h() zero is treated as pending, whatever its state.
                addPendingMessage(message);
            }
        }
        else {
            // The pending copy is matched by t_2.a key, so it is found even though h() on this
            // message is no longer zero.
            removePendingMessage(message);
            h.d().a(channel.d(), Arrays.asList(message), FailedMessageEventActionReason.REMOVE_RESEND_SUCCEEDED, null);

            p.e().a(message.b(), Collections.singletonList(message));
        }
    }

    /**
     * Handles the SendMessageResponse.
     *
     * @param message A message object which starts with sending.
     * @param e SendBirdException if exists.
     */
    public void handleSendMessageResponse(BaseMessage message, SendBirdException e) {
        if (message == null) {
            j.a("handleSendMessageResponse(). given message is null");
            return;
        }
        // On error the result depends on SendBirdSyncManager.f().a().e(): NONE deletes, while
        // MANUAL and AUTOMATIC keep a UserMessage (appendMessage then routes it by its state) and
        // delete anything else.
        if (e != null) {
            switch (SendBirdSyncManager.f().a().e()) {
                case NONE:
                    deleteMessage(message);
                    break;
                case MANUAL:
                case AUTOMATIC:
                    if (message instanceof UserMessage) {
                        appendMessage(message);
                    } else {
                        deleteMessage(message);
                    }
                    break;
            }
        } else {
            // On success appendMessage takes the non-zero h() path: it drops the pending copy and
            // passes the message on to p.e().a.
            appendMessage(message);
        }
    }

    /**
     * Returns the channelUrl for this MessageCollection.
     *
     * @return The channelUrl for this message collection.
     */
    String getChannelUrl() {
        return channel.d();
    }

    /**
     * Remove this message collection.
     */
    public void remove() {
        j.a("remove(), channel url = " + channel.d());

        // Set before the executor is shut down, so execute already rejects new work in between.
        removed = true;

        p.e().b(this);

        h.d().b(channel.d());
        offsetObj.c();

        // shutdownNow drops runnables that have not started and interrupts the running one, so
        // handlers inside dropped runnables are never called.
        executor.shutdownNow();
    }

    /**
     * Update messages by given messages.
     *
     * @param messages Messages to update.
     */
    void updateMessages(final List<BaseMessage> messages) {
        execute(new Runnable() {
            @Override
            public void run() {
                List<BaseMessage> updatedList = new ArrayList<>();
                // Each incoming message replaces the first entry with equal h(), searching
                // chunkMessages, then tempPrevious, then tempNext; messages found in none of them
                // are ignored and not reported.
                for (BaseMessage upMsg : messages) {
                    boolean isUpdated = false;

                    for (int i = 0; i < chunkMessages.size(); i++) {
                        if (chunkMessages.get(i).h() == upMsg.h()) {
                            updatedList.add(upMsg);
                            chunkMessages.set(i, upMsg);

                            isUpdated = true;
                            break;
                        }
                    }

                    if (isUpdated) {
                        continue;
                    }

                    for (int i = 0; i < tempPrevious.size(); i++) {
                        if (tempPrevious.get(i).h() == upMsg.h()) {
                            updatedList.add(upMsg);
                            tempPrevious.set(i, upMsg);

                            isUpdated = true;
                            break;
                        }
                    }

                    if (isUpdated) {
                        continue;
                    }

                    for (int i = 0; i < tempNext.size(); i++) {
                        if (tempNext.get(i).h() == upMsg.h()) {
                            updatedList.add(upMsg);
                            tempNext.set(i, upMsg);

                            break;
                        }
                    }
                }

                // Both dispatchers return at once on an empty list, so an update that matched
                // nothing sends no event.
                dispatchMessageEvent(updatedList, MessageEventAction.UPDATE);
                dispatchSucceededEvent(updatedList, MessageEventAction.UPDATE);
            }
        });
    }

    /**
     * Gets messageCount of this message collection.
     * @return messageCount
     */
    public int getMessageCount() {
        // Pending and failed messages are not counted; trimMessages compares this total with
        // SendBirdSyncManager.f().a().d().
        return this.chunkMessages.size() + this.tempNext.size() + this.tempPrevious.size();
    }

    /**
     * Pauses sync.
     */
    void pauseSync() {
        j.a("pauseSync()");

        // Clearing the flag lets the next resumeSync start a new applyChangeLog even if an earlier
        // pass never reported back.
        this.applyingChangeLog = false;
        this.offsetObj.c();
    }

    /**
     * Clears all data in this message collection.
     */
    void clearMessages() {
        execute(new Runnable() {
            @Override
            public void run() {
                // The loaded lists are changed only on the executor and take no lock, while
                // pending and failed still need theirs.
                chunkMessages.clear();
                tempPrevious.clear();
                tempNext.clear();
                synchronized (pendingLock) {
                    pendingMessages.clear();
                }
                synchronized (failedLock) {
                    failedMessages.clear();
                }

                // The listener gets listener.a(collection, channel) instead of per-list REMOVE or
                // CLEAR events.
                SendBirdSyncManager.a(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.a(MessageCollection.this, channel);
                        }
                    }
                });
            }
        });
    }

    /**
     * Remove on succeeded.
     * @param list Ids of the messages to remove.
     */
    void removeMessagesById(final List<Long> list) {
        execute(new Runnable() {
            @Override
            public void run() {
                List<BaseMessage> removedList = new ArrayList<>();
                // Each id removes at most one message, the first match in chunkMessages, then
                // tempPrevious, then tempNext; ids that match nothing are skipped.
                for (long removeId : list) {
                    boolean isRemoved = false;

                    for (Iterator<BaseMessage> itr = chunkMessages.iterator(); itr.hasNext(); ) {
                        BaseMessage message = itr.next();
                        if (message.h() == removeId) {
                            removedList.add(message);
                            itr.remove();

                            isRemoved = true;
                            break;
                        }
                    }

                    if (isRemoved) {
                        continue;
                    }

                    for (Iterator<BaseMessage> itr = tempPrevious.iterator(); itr.hasNext(); ) {
                        BaseMessage message = itr.next();
                        if (message.h() == removeId) {
                            removedList.add(message);
                            itr.remove();

                            isRemoved = true;
                            break;
                        }
                    }

                    if (isRemoved) {
                        continue;
                    }

                    for (Iterator<BaseMessage> itr = tempNext.iterator(); itr.hasNext(); ) {
                        BaseMessage message = itr.next();
                        if (message.h() == removeId) {
                            removedList.add(message);
                            itr.remove();
                            break;
                        }
                    }
                }

                dispatchMessageEvent(removedList, MessageEventAction.REMOVE);
                dispatchSucceededEvent(removedList, MessageEventAction.REMOVE);
            }
        });
    }

    /**
     * Add messages which are failed to send.
     *
     * @param messages Messages to add.
     */
    void addFailedMessages(final List<BaseMessage> messages) {
        execute(new Runnable() {
            @Override
            public void run() {
                List<BaseMessage> updateList = new ArrayList<>();
                for (BaseMessage message : messages) {
                    // Only messages with h() zero whose key is not already stored are added. The
                    // check reads failedMessages before the addAll below, so two equal keys within
                    // one input list are both added.
                    if (message.h() == 0 && !isDuplicateFailed(message)) {
                        updateList.add(message);
                    }
                }

                synchronized (failedLock) {
                    failedMessages.addAll(updateList);
                }

                // NONE is passed as the reason for these inserts.
                dispatchFailedEvent(updateList, MessageEventAction.INSERT, FailedMessageEventActionReason.NONE);
            }
        });
    }

    /**
     * Update failed messages which are failed to send previously.
     *
     * @param messages Messages to update.
     * @param reason {@link FailedMessageEventActionReason} for UPDATE action type.
     */
    void updateFailedMessages(final List<BaseMessage> messages, final FailedMessageEventActionReason reason) {
        execute(new Runnable() {
            @Override
            public void run() {
                List<BaseMessage> updateList = new ArrayList<>();
                Integer index;
                for (BaseMessage message : messages) {
                    // A message whose key is not stored is skipped, so an update never inserts;
                    // findFailedIndex returns null for any h() other than zero.
                    index = findFailedIndex(message);
                    if (index != null) {
                        updateList.add(message);

                        synchronized (failedLock) {
                            failedMessages.set(index, message);
                        }
                    }
                }

                dispatchFailedEvent(updateList, MessageEventAction.UPDATE, reason);
            }
        });
    }

    /**
     * Remove messages which are failed to send previously.
     *
     * @param requestIds Request ids to remove.
     * @param reason FailedMessageEventActionReason for REMOVE action type.
     */
    void removeFailedMessages(final List<String> requestIds, final FailedMessageEventActionReason reason) {
        execute(new Runnable() {
            @Override
            public void run() {
                List<BaseMessage> removeList = new ArrayList<>();
                synchronized (failedLock) {
                    // Each request id removes at most one stored message, and a null or empty id
                    // matches nothing.
                    for (String requestId : requestIds) {
                        Iterator<BaseMessage> iterator = failedMessages.iterator();
                        while (iterator.hasNext()) {
                            BaseMessage failedMessage = iterator.next();
                            if (requestId != null && requestId.length() > 0 && requestId.equals(t_2.a(failedMessage))) {
                                removeList.add(failedMessage);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }

                dispatchFailedEvent(removeList, MessageEventAction.REMOVE, reason);
            }
        });
    }

    /**
     * Resume sync.
     *
     * @param _isNext Is forward sync or not.
     * @param eventListener A callback to resume sync.
     */
    void resumeSync(final boolean _isNext, final q.d eventListener) {
        j.a("resumeSync(). isNext : " + _isNext + ", eventListener : " + eventListener);

        // A null channel completes the listener at once with a null error.
        if (channel == null) {
            if (eventListener != null) {
                eventListener.a(null);
            }
            return;
        }

        // A second pass is not started while one is running. The listener goes straight to
        // offsetObj.a, and s.a(810210) is only printed, not thrown or returned.
        if (applyingChangeLog) {
            if (eventListener != null) {
                offsetObj.a(_isNext, eventListener);
            }

            s.a(810210).printStackTrace();

            return;
        }

        applyChangeLog(new com.sendbird.syncmanager.u.b() {
            @Override
            public void a(SendBirdException e) {
                j.a("applyChangeLog onCompleted(). e : " + e);

                // The listener reaches offsetObj.a, followed by offsetObj.b(), only when
                // SendBirdSyncManager.f().c() is false; otherwise it is never called. The
                // change-log error e is logged but does not change this branch.
                if (!SendBirdSyncManager.f().c()) {
                    if (eventListener != null) {
                        offsetObj.a(_isNext, eventListener);
                    }

                    offsetObj.b();
                }
            }
        });
    }

    /**
     * Adds message to pending list if the given message is not duplicated.
     *
     * @param message A message to add to pending list.
     */
    private void addPendingMessage(BaseMessage message) {
        // Duplicates are judged by t_2.a key, so appending the same message with h() zero twice
        // inserts and reports it only once.
        if (isDuplicatePending(message)) {
            return;
        }

        synchronized (pendingLock) {
            pendingMessages.add(message);
        }

        // A pending insert is reported both through listener.a and through the pending-specific
        // listener.b.
        dispatchMessageEvent(Arrays.asList(message), MessageEventAction.INSERT);
        dispatchPendingEvent(Arrays.asList(message), MessageEventAction.INSERT);
    }

    /**
     * Removes the pending message with the same request id as the given message.
     *
     * @param message A message to remove from pending list.
     */
    private void removePendingMessage(BaseMessage message) {
        BaseMessage removedMessage = null;
        synchronized (pendingLock) {
            int idx = 0;
            while (idx < pendingMessages.size()) {
                BaseMessage pendingMessage = pendingMessages.get(idx);
                // Only the first match is removed, and no event is sent when nothing matches.
                if (t_2.a(pendingMessage).equals(t_2.a(message))) {
                    removedMessage = pendingMessages.remove(idx);
                    break;
                }

                idx++;
            }
        }

        if (removedMessage != null) {
            dispatchMessageEvent(Arrays.asList(removedMessage), MessageEventAction.REMOVE);
            dispatchPendingEvent(Arrays.asList(removedMessage), MessageEventAction.REMOVE);
        }
    }

    /**
     * Returns true if pendingMessages have the given message.
     *
     * @param message A message to check duplication.
     * @return True if pending have the given message.
     */
    private boolean isDuplicatePending(BaseMessage message) {
        boolean isDuplicated = false;
        // A message with a non-zero h() is never a duplicate, and a stored entry with an empty key
        // never matches.
        if (message != null && message.h() == 0) {
            synchronized (pendingLock) {
                int idx = 0;
                while (idx < pendingMessages.size()) {
                    BaseMessage pendingMessage = pendingMessages.get(idx);
                    String pendingRequestId = t_2.a(pendingMessage);
                    if (pendingRequestId.length() > 0 && pendingRequestId.equals(t_2.a(message))) {
                        isDuplicated = true;
                        break;
                    }

                    idx++;
                }
            }
        }

        return isDuplicated;
    }

    /**
     * Returns true if failedMessages have the given message.
     *
     * @param message A message to check duplication.
     * @return True if failed messages have the given message.
     */
    private boolean isDuplicateFailed(BaseMessage message) {
        boolean isDuplicated = false;
        // Same rule as isDuplicatePending, applied to failedMessages under failedLock.
        if (message != null && message.h() == 0) {
            synchronized (failedLock) {
                int idx = 0;
                while (idx < failedMessages.size()) {
                    BaseMessage failedMessage = failedMessages.get(idx);
                    String failedRequestId = t_2.a(failedMessage);
                    if (failedRequestId.length() > 0 && failedRequestId.equals(t_2.a(message))) {
                        isDuplicated = true;
                        break;
                    }

                    idx++;
                }
            }
        }

        return isDuplicated;
    }

    /**
     * Notifies the listener of a failed message event.
     *
     * @param list Messages which are related to the event.
     * @param action An action which happens in this collection.
     * @param reason A reason for updating failed message list.
     */
    private void dispatchFailedEvent(final List<BaseMessage> list, final MessageEventAction action, final FailedMessageEventActionReason reason) {
        j.a("onFailedMessageEvent. list size = " + list.size() + ", action = " + action);

        // An empty list is dropped for every action except CLEAR, which clearBefore sends with an
        // empty list.
        if (action != MessageEventAction.CLEAR && list.size() == 0) {
            return;
        }

        // The list object itself is handed to the listener, so a caller that changed it after this
        // call would change what the listener sees.
        SendBirdSyncManager.a(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(MessageCollection.this, list, action, reason);
                }
            }
        });
    }

    /**
     * Notifies the listener of a message event.
     *
     * @param list - The messages that are related to the event
     * @param action - The event type
     */
    private void dispatchMessageEvent(final List<BaseMessage> list, final MessageEventAction action) {
        j.a("onMessageEvent. list size = " + list.size() + ", action = " + action);

        if (action != MessageEventAction.CLEAR && list.size() == 0) {
            return;
        }

        SendBirdSyncManager.a(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(MessageCollection.this, list, action);
                }
            }
        });
    }

    /**
     * Notifies the listener of a succeeded message event.
     *
     * @param list - The messages that are related to the event
     * @param action - The event type
     */
    final void dispatchSucceededEvent(final List<BaseMessage> list, final MessageEventAction action) {
        j.a("onSucceededMessageEvent. list size = " + list.size() + ", action = " + action);

        if (action != MessageEventAction.CLEAR && list.size() == 0) {
            return;
        }

        // Calls listener.c, whereas dispatchMessageEvent calls listener.a and dispatchPendingEvent
        // calls listener.b with the same arguments; loads, updates and removals pair this with
        // dispatchMessageEvent.
        SendBirdSyncManager.a(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c(MessageCollection.this, list, action);
                }
            }
        });
    }

    /**
     * Notifies the listener of a pending message event.
     *
     * @param list - The messages that are related to the event
     * @param action - The event type
     */
    private void dispatchPendingEvent(final List<BaseMessage> list, final MessageEventAction action) {
        j.a("onPendingMessageEvent. list size = " + list.size() + ", action = " + action);

        if (action != MessageEventAction.CLEAR && list.size() == 0) {
            return;
        }

        SendBirdSyncManager.a(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.b(MessageCollection.this, list, action);
                }
            }
        });
    }

    /**
     * Sync messages which are appeared while not connected.
     */
    void sync() {
        // Because the listener is null, offsetObj.a is not called; only applyChangeLog and, when
        // allowed, offsetObj.b() run.
        resumeSync(true, null);
    }

    /**
     * Adds the given messages that are not in the chunk yet when they belong at the current end of the list,
     * then notifies each of them as a new message.
     *
     * @param messages Received messages.
     */
    void handleBackSync(final List<BaseMessage> messages) {
        execute(new Runnable() {
            @Override
            public void run() {
                boolean isTempEmpty;
                List<BaseMessage> notInChunkMessages = new ArrayList<>();
                for (BaseMessage message : messages) {
                    // Messages with h() zero and those already in chunkMessages are dropped; ones
                    // already in a temp list are filtered later by addToTempMessages.
                    if (message.h() != 0 && !hasChunkMessage(message.h())) {
                        notInChunkMessages.add(message);
                    }
                }

                // With nothing loaded, every remaining message is added with no chunk check.
                isTempEmpty = chunkMessages.isEmpty() && tempPrevious.isEmpty() && tempNext.isEmpty();

                if (isTempEmpty) {
                    // All lists are empty, so every new message is inserted.
                    addToTempMessages(notInChunkMessages);
                    dispatchMessageEvent(notInChunkMessages, MessageEventAction.INSERT);
                    dispatchSucceededEvent(notInChunkMessages, MessageEventAction.INSERT);
                }
                else {
                    // Otherwise messages are added only when offsetObj.b(true) is true and either
                    // there is no current chunk, or chunkMessages is non-empty and its last
                    // entry's c() is at least currentChunk.c(). Example: a last c() of 500 against
                    // a chunk c() of 480 adds the messages, while 470 does not.
                    l currentChunk = p.e().a().a(channel.d(), query, offsetTimestamp, offsetObj.a(), true);
                    boolean backSyncFinished = offsetObj.b(true);

                    j.a("currentChunk : " + (currentChunk == null ? null : currentChunk.e()) + ", isBack : " + backSyncFinished);

                    if (currentChunk == null) {
                        if (backSyncFinished) {
                            addToTempMessages(notInChunkMessages);
                            dispatchMessageEvent(notInChunkMessages, MessageEventAction.INSERT);
                            dispatchSucceededEvent(notInChunkMessages, MessageEventAction.INSERT);
                        }
                    }
                    else {
                        long chunkTs = currentChunk.c();
                        BaseMessage latestChunkMessage = chunkMessages.size() > 0 ? chunkMessages.get(chunkMessages.size() - 1) : null;
                        j.a("backSyncFinished : " + backSyncFinished + ", latestChunk : " + (latestChunkMessage == null ? -1L : latestChunkMessage.c()) + ", chunk : " + currentChunk.e() + ", chunkTx : " + chunkTs);
                        if (backSyncFinished && latestChunkMessage != null && latestChunkMessage.c() >= chunkTs) {
                            addToTempMessages(notInChunkMessages);
                            dispatchMessageEvent(notInChunkMessages, MessageEventAction.INSERT);
                            dispatchSucceededEvent(notInChunkMessages, MessageEventAction.INSERT);
                        }
                    }
                }

                // isNext true makes removeOverflow take entries from the first end, so the newest
                // end is kept.
                trimMessages(true);

                // Every message left in notInChunkMessages is announced, including those that were
                // not added to any list above.
                for (BaseMessage message : notInChunkMessages) {
                    notifyNewMessage(message);
                }
            }
        });
    }

    /**
     * Notifies the listener of a new message.
     *
     * @param message The new message.
     */
    private void notifyNewMessage(final BaseMessage message) {
        j.a("onNewMessage. messageId = " + (message == null ? null : message.h()));

        if (message == null) return;

        SendBirdSyncManager.a(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(MessageCollection.this, message);
                }
            }
        });
    }

    /**
     * Returns whether message is my message
     *
     * @param message A message to check.
     */
    private boolean isMyMessage(BaseMessage message) {
        // Admin messages are never counted as the current user's own.
        if (message instanceof AdminMessage) {
            return false;
        }

        User sender;
        if (message instanceof UserMessage) {
            sender = ((UserMessage)message).j();
        }
        else {
            // Callers may pass only AdminMessage, UserMessage or FileMessage here, because any
            // other subtype would fail this cast.
            sender = ((FileMessage)message).j();
        }

        User currentUser = SendBird.m();

        // When the sender or the current user cannot be compared, ownership falls back to h():
        // zero or below counts as own, positive does not.
        if (sender == null || sender.d() == null || currentUser == null) {
            return message.h() <= 0;
        }

        return currentUser.d().equals(sender.d());
    }

    /**
     * Checks whether chunkMessages contain a message with the given id.
     *
     * @param messageId Message id to check.
     */
    private boolean hasChunkMessage(long messageId) {
        // Linear scan; handleBackSync calls it once for each received message.
        for (int i = 0; i < chunkMessages.size(); i++) {
            if (chunkMessages.get(i).h() == messageId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the message at the given end of chunkMessages.
     *
     * @param toNext Direction for searching message.
     */
    private BaseMessage getChunkMessage(boolean toNext) {
        if (chunkMessages.size() == 0) {
            return null;
        }

        return toNext ? chunkMessages.get(chunkMessages.size() - 1) : chunkMessages.get(0);
    }

    /**
     * Returns the message at the given end of the temp messages.
     *
     * @param toNext Direction for searching message.
     */
    private BaseMessage getTempMessage(boolean toNext) {
        if (tempNext.isEmpty() && tempPrevious.isEmpty()) {
            return null;
        }

        // Treats tempPrevious followed by tempNext as one list. The NEXT end is the last entry of
        // tempNext, or of tempPrevious when tempNext is empty, and the PREVIOUS end mirrors that.
        if (toNext) {
            return tempNext.isEmpty() ? tempPrevious.get(tempPrevious.size() - 1) : tempNext.get(tempNext.size() - 1);
        }
        else {
            return tempPrevious.isEmpty() ? tempNext.get(0) : tempPrevious.get(0);
        }
    }

    /**
     * Clear messages which are lower than provided timestamp.
     */
    void clearBefore(final long ts) {
        execute(new Runnable() {
            @Override
            public void run() {
                boolean hasCleared = false;
                Iterator<BaseMessage> iterator = chunkMessages.iterator();
                while (iterator.hasNext()) {
                    // Removes every entry whose c() is at or below ts from all three loaded lists;
                    // pending and failed messages are untouched.
                    if (iterator.next().c() <= ts) {
                        iterator.remove();
                        hasCleared = true;
                    }
                }

                iterator = tempPrevious.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().c() <= ts) {
                        iterator.remove();
                        hasCleared = true;
                    }
                }

                iterator = tempNext.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().c() <= ts) {
                        iterator.remove();
                        hasCleared = true;
                    }
                }

                // Instead of per-message removals the listener gets CLEAR followed by one INSERT
                // of what remains; when nothing was removed no event is sent.
                if (hasCleared) {
                    dispatchMessageEvent(new ArrayList<BaseMessage>(), MessageEventAction.CLEAR);
                    dispatchSucceededEvent(new ArrayList<BaseMessage>(), MessageEventAction.CLEAR);

                    List<BaseMessage> messages = getAllMessages();
                    // getAllMessages joins the lists as chunk, tempNext, tempPrevious, and the
                    // joined list is passed through t_2.b before it is sent.
                    t_2.b(messages);

                    dispatchMessageEvent(messages, MessageEventAction.INSERT);
                    dispatchSucceededEvent(messages, MessageEventAction.INSERT);
                }
            }
        });
    }

    /**
     * Returns whole messages.
     */
    List<BaseMessage> getAllMessages() {
        List<BaseMessage> messages = new ArrayList<>();
        // Returns a new list, so callers can change it without touching the collection. The order
        // is chunk, then tempNext, then tempPrevious.
        messages.addAll(chunkMessages);
        messages.addAll(tempNext);
        messages.addAll(tempPrevious);

        return messages;
    }

    /**
     * Sets channel with provided param and notifies the listener.
     *
     * @param channel Channel to set.
     */
    void setChannel(final GroupChannel channel) {
        // Not routed through execute, so the new channel is assigned immediately; the listener is
        // then told through listener.b.
        this.channel = channel;
        SendBirdSyncManager.a(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.b(MessageCollection.this, channel);
                }
            }
        });
    }

    /**
     * Fetches message change logs starting from the stored token and applies them until there are no more.
     */
    private void applyChangeLog(final com.sendbird.syncmanager.u.b handler) {
        j.a("applyChangeLog()");

        // Set before the first request, so a resumeSync arriving during the pass does not start a
        // second one.
        applyingChangeLog = true;

        // Token read from r.c().a for this channel url; when it is null, the first request is made
        // with 0L instead.
        String token = r.c().a(channel.d());
        BaseChannel.k messageChangeLogsListener = new BaseChannel.k() {
            @Override
            public void a(List<BaseMessage> updatedMessages, List<Long> deletedMessageIds, boolean hasMore, final String token, SendBirdException e) {
                j.a("updatedMessages = [" + updatedMessages + "], deletedMessageIds = [" + deletedMessageIds + "], hasMore = [" + hasMore + "], token = [" + token + "], e = [" + e + "]");

                if (e != null) {
                    // error
                    e.printStackTrace();

                    // On error the saved token is not advanced, so the next pass repeats from the
                    // last saved token.
                    applyingChangeLog = false;
                    if (handler != null) {
                        handler.a(e);
                    }

                    return;
                }

                // The page's token is saved before its updated messages go to p.e().a and its
                // deleted ids go to p.e().c.
                r.c().a(channel.d(), token);

                p.e().a(channel.d(), false, updatedMessages);
                p.e().c(channel.d(), deletedMessageIds);

                // With more pages, the same listener instance requests the next one. The flag is
                // cleared and the handler called only when a page reports no more or an error
                // arrives.
                if (hasMore) {
                    channel.a(token, this);
                }
                else {
                    applyingChangeLog = false;
                    if (handler != null) {
                        handler.a(null);
                    }
                }
            }
        };

        if (token == null) {
            channel.a(0L, messageChangeLogsListener);
        }
        else {
            channel.a(token, messageChangeLogsListener);
        }
    }

    /**
     * Inserts messages that are not in [tempPrevious] or [tempNext] yet; messages older than the oldest chunk message
     * (or the offset timestamp) go into [tempPrevious], the others into [tempNext].
     *
     * @param messages Messages to insert into the temp lists.
     */
    private void addToTempMessages(List<BaseMessage> messages) {
        j.a("addToTempMessages : " + (messages == null ? -1 : messages.size()));

        if (messages == null) {
            return;
        }

        // Changes the caller's list in place: each temp entry removes the first input message with
        // the same h(), so handleBackSync and load later dispatch only what is left.
        for (BaseMessage tM : tempPrevious) {
            for (Iterator<BaseMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
                BaseMessage removeCandidate = iterator.next();
                if (removeCandidate.h() == tM.h()) {
                    iterator.remove();
                    break;
                }
            }
        }

        for (BaseMessage nM : tempNext) {
            for (Iterator<BaseMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
                BaseMessage removeCandidate = iterator.next();
                if (removeCandidate.h() == nM.h()) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Split value is the first chunkMessages entry's c(), or offsetTimestamp when the chunk
        // list is empty. Example: with a value of 1000, a message at 999 goes to tempPrevious and
        // one at 1000 goes to tempNext.
        long boundTs = chunkMessages.isEmpty() ? offsetTimestamp : chunkMessages.get(0).c();

        j.a("chuckMessage isEmpty : " + chunkMessages.isEmpty() + ", baseTs : " + boundTs);

        for (BaseMessage message : messages) {
            if (message.c() < boundTs) {
                tempPrevious.add(message);
            }
            else {
                tempNext.add(message);
            }
        }

        t_2.b(tempPrevious);
        t_2.b(tempNext);
    }

    /**
     * Inserts provided messages into chunkMessages, skipping ids that are already there.
     *
     * @param messages Messages to insert into chunkMessages.
     */
    private void addToChunkMessages(List<BaseMessage> messages) {
        j.a("addToChunkMessages : " + (messages == null ? -1 : messages.size()));

        if (messages == null) {
            return;
        }

        // Also changes the caller's list: input entries whose h() is already in chunkMessages are
        // removed from it, while duplicates within the input itself are all appended.
        for (Iterator<BaseMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
            BaseMessage removeCandidate = iterator.next();
            for (BaseMessage chunkM : chunkMessages) {
                if (chunkM.h() == removeCandidate.h()) {
                    iterator.remove();
                    break;
                }
            }
        }

        chunkMessages.addAll(messages);
        t_2.b(chunkMessages);
    }

    /**
     * Returns the outermost loaded message in the given direction.
     *
     * @param toNext Direction for querying messages.
     */
    private BaseMessage getNearestMessage(boolean toNext) {
        BaseMessage chunk = getChunkMessage(toNext);
        BaseMessage temp = getTempMessage(toNext);

        // When both exist it takes the one further out: for NEXT the larger c(), for PREVIOUS the
        // smaller, and temp on a tie. Example: NEXT with chunk 300 and temp 250 returns the chunk
        // message.
        if (chunk == null && temp == null) {
            return null;
        }
        else if (chunk != null && temp == null) {
            return chunk;
        }
        else if (chunk == null && temp != null) {
            return temp;
        }
        else {
            if (toNext) {
                return chunk.c() <= temp.c() ? temp : chunk;
            }
            else {
                return chunk.c() >= temp.c() ? temp : chunk;
            }
        }
    }

    /**
     *
     * @param isNext next or not.
     * @param limit Number to fetch.
     * @param handler A callback to return the result.
     */
    private synchronized void load(final boolean isNext, final int limit, final com.sendbird.syncmanager.u.c handler) {
        j.a("load(). channel url = " + channel.d() + ", isNext = " + isNext + ", limit = " + limit + ", handler : " + handler);

        // If offsetObj.a(isNext) reports PAUSED, offsetObj.b() is called before the local read.
        if (offsetObj.a(isNext) == BackgroundSyncThread.SyncState.PAUSED) {
            offsetObj.b();
        }

        l currentChunk = p.e().a().a(channel.d(), query, offsetTimestamp, offsetObj.a(), true);

        // The read starts at the outermost loaded message in this direction and excludes it; with
        // nothing loaded it starts at offsetTimestamp and includes it.
        BaseMessage chunkOffset = getNearestMessage(isNext);
        long ts = chunkOffset == null ? offsetTimestamp : chunkOffset.c();

        boolean isInclusive = chunkOffset == null;

        j.a("load(), curre : " + currentChunk + ", isNext : " + isNext + ", currentChunk : " + (currentChunk == null ? null : currentChunk.e()) + ", offset : " + chunkOffset + ", ts ; " + ts);

        // The read gets the channel url, start value, query, limit, direction and inclusiveness; a
        // null result counts as a failed read.
        final List<BaseMessage> messages = p.e().b().a(channel.d(), ts, query, limit, isNext, isInclusive);

        // The direction flag is cleared before s.a(810001) is posted, so loadMessages can be
        // called again after a failed read.
        if (messages == null) {
            if (isNext) {
                fetchingNext = false;
            }
            else {
                fetchingPrevious = false;
            }
            SendBirdSyncManager.a(new Runnable() {
                @Override
                public void run() {
                    // Notify fetch failed.
                    if (handler != null) {
                        handler.a(false, s.a( 810001));
                    }
                }
            });
            return;
        }

        List<BaseMessage> currentChunkMessages = new ArrayList<>();
        List<BaseMessage> currentTempMessages = new ArrayList<>();

        // The chunk is looked up again after the read. Each message goes to chunkMessages when
        // localChunk.a accepts it and to a temp list otherwise, and with no chunk all of them go
        // to temp.
        l localChunk = p.e().a().a(channel.d(), query, offsetTimestamp, offsetObj.a(), true);

        j.a("load(), on getSucceededMessagesByTimestamp currentChunk : " + (localChunk == null ? null : localChunk.e()));

        if (localChunk == null) {
            currentTempMessages.addAll(messages);
        }
        else {
            for (BaseMessage message : messages) {
                if (localChunk.a(message)) {
                    currentChunkMessages.add(message);
                }
                else {
                    currentTempMessages.add(message);
                }
            }
        }

        addToChunkMessages(currentChunkMessages);
        addToTempMessages(currentTempMessages);

        // Both parts are reported as one INSERT, passed through t_2.b first.
        List<BaseMessage> combinedList = new ArrayList<>();
        combinedList.addAll(currentTempMessages);
        combinedList.addAll(currentChunkMessages);
        t_2.b(combinedList);

        // Cleared here, before the sync decision, so a loadMessages queued now can run while a
        // SyncCallback for this direction is still outstanding.
        if (isNext) {
            fetchingNext = false;
        }
        else {
            fetchingPrevious = false;
        }

        dispatchMessageEvent(combinedList, MessageEventAction.INSERT);
        dispatchSucceededEvent(combinedList, MessageEventAction.INSERT);

        // Trims from the side opposite the one just loaded; loading NEXT removes from the first
        // end.
        trimMessages(isNext);

        // Only messages that landed in the chunk count toward the limit. Example: limit 20 with 12
        // chunk and 8 temp messages gives count 12, and SyncCallback starts with remaining 8.
        final int count = currentChunkMessages.size();
        j.a("load, isNext : " + isNext + ", chunkSize : " + count + ", limit : " + limit);

        if (count < limit) {
            j.a("isPaused : " + SendBirdSyncManager.f().c() + ", syncState : " + offsetObj.a(isNext));

            // No sync starts when SendBirdSyncManager.f().c() or offsetObj.b(isNext) is true; the
            // handler then gets false with no error.
            if (SendBirdSyncManager.f().c() || offsetObj.b(isNext)) {
                SendBirdSyncManager.a(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.a(false, null);
                        }
                    }
                });
            }
            else {
                // The load continues in SyncCallback, which comes back through execute; passing
                // limit makes any later load ask for at least as many messages as this one.
                offsetObj.a(isNext, new SyncCallback(isNext, limit, limit - count, handler));
            }
        }
        else {
            // A full page of chunk messages reports true, so the caller can ask for more in this
            // direction.
            SendBirdSyncManager.a(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.a(true, null);
                    }
                }
            });
        }
    }

    /**
     * Carries one load's direction, its limit and how many messages are still wanted across
     * offsetObj rounds. handleFetchedResult can hand the same instance back to offsetObj.a, so
     * remaining keeps falling across rounds.
     */
    class SyncCallback implements q.d {
        boolean isNext;
        int limit;
        /**
         * Starts as limit minus the chunk count from load and is reduced by each fetched batch in
         * handleChunkMessages; it can reach zero or go below.
         */
        int remaining;
        com.sendbird.syncmanager.u.c handler;

        SyncCallback(boolean isNext, int limit, int remaining, com.sendbird.syncmanager.u.c handler) {
            this.isNext = isNext;
            this.limit = limit;
            this.remaining = remaining;
            this.handler = handler;
        }

        /**
         *
         * @param e This is not null if synchronizing is failed. Otherwise, this is null.
         */
        @Override
        public void a(SendBirdException e) {
            j.a("onSynced(). channel url = " + channel.d() + ", isNext = " + isNext);

            // Returns to the executor so the diff runs in order with other list changes; after
            // remove() this work is dropped and the handler is never called.
            execute(new SyncedRunnable(e));
        }

        /**
         * Every path ends by calling load again, handing this callback back to offsetObj, or
         * posting a handler result through SendBirdSyncManager.a.
         */
        private class SyncedRunnable implements Runnable {
            private final SendBirdException error;
            SyncedRunnable(SendBirdException error) {
                this.error = error;
            }

            @Override
            public void run() {
                // A sync error ends the load with false and that error, and leaves the lists as
                // they were.
                if (error != null) {
                    SendBirdSyncManager.a(new ErrorNotifyRunnable());
                    return;
                }

                // Synchronize the message list.
                List<BaseMessage> temp = SyncCallback.this.isNext ? tempNext : tempPrevious;

                j.a("onSynced. isNext : " + SyncCallback.this.isNext + ", temp size : " + temp.size());

                // With nothing loaded outside the chunk in this direction, it simply loads again
                // with at least the original limit.
                if (temp.size() == 0) {
                    load(SyncCallback.this.isNext, Math.max(SyncCallback.this.limit, SyncCallback.this.remaining), SyncCallback.this.handler);
                }
                else {
                    j.a("onSynced(). diff with previous messages");
                    l currentChunk = p.e().a().a(channel.d(), query, offsetTimestamp, offsetObj.a(), true);

                    if (currentChunk == null) {
                        // Unable to diff with messages.
                        j.a("onSynced(). There is no chunk.");

                        SendBirdSyncManager.a(new NoChunkRunnable());
                        return;
                    }

                    // If any temp messages have intersection with current chunk, it should be reloaded.
                    if (currentChunk.a(temp.get(0)) || currentChunk.a(temp.get(temp.size() - 1))) {
                        // The re-read starts from the outer chunkMessages entry only, not from
                        // temp, so it covers the temp range again. requestLimit is at least the
                        // temp size, so every temp message can be matched; for example, limit 20
                        // with 35 temp messages gives 35.
                        BaseMessage chunkOffset = getChunkMessage(SyncCallback.this.isNext);
                        long ts = chunkOffset == null ? offsetTimestamp : chunkOffset.c();
                        boolean inclusive = chunkOffset == null;
                        int requestLimit = Math.max(limit, temp.size());

                        j.a("onSynced() next : " + SyncCallback.this.isNext + ", currentChunk : " + currentChunk.e() + ", chunkOffset : " + chunkOffset + ", ts : " + ts + ", isInclusive : " + inclusive + ", fetchLimit : " + limit + ", limit : " + requestLimit);

                        // This read passes currentChunk itself rather than the channel url and
                        // query.
                        final List<BaseMessage> messages = p.e().b().a(currentChunk, ts, SyncCallback.this.isNext, requestLimit, inclusive);

                        if (messages == null) {
                            SendBirdSyncManager.a(new FetchFailedRunnable());
                            return;
                        }

                        handleChunkMessages(messages, temp, requestLimit);
                    }
                    else {
                        j.a("none in chunk");

                        // Clear temp and reload
                        dispatchMessageEvent(temp, MessageEventAction.REMOVE);
                        dispatchSucceededEvent(temp, MessageEventAction.REMOVE);
                        // temp is the live tempNext or tempPrevious list, so this empties that
                        // field before the reload.
                        temp.clear();

                        load(SyncCallback.this.isNext, Math.max(SyncCallback.this.limit, SyncCallback.this.remaining), SyncCallback.this.handler);
                    }
                }
            }

            /**
             * Reports false together with the sync error held by the enclosing SyncedRunnable.
             */
            class ErrorNotifyRunnable implements Runnable {
                @Override
                public void run() {
                    // Notify error.
                    if (SyncCallback.this.handler != null) {
                        SyncCallback.this.handler.a(false, error);
                    }
                }
            }

            class NoChunkRunnable implements Runnable {
                @Override
                public void run() {
                    // Notify complete.
                    if (SyncCallback.this.handler != null) {
                        SyncCallback.this.handler.a(false, null);
                    }
                }
            }

            class FetchFailedRunnable implements Runnable {
                @Override
                public void run() {
                    // Notify fetch failed.
                    if (SyncCallback.this.handler != null) {
                        SyncCallback.this.handler.a(false, s.a(810001));
                    }
                }
            }

            /**
             * Divide messages into chunkMessages and tempMessages again, then reloads more messages.
             *
             * @param messages Messages to analyze with chunkMessage.
             * @param temp Previous temp messages.
             * @param fetchLimit Limit for fetching.
             */
            private void handleChunkMessages(List<BaseMessage> messages, List<BaseMessage> temp, int fetchLimit) {
                j.a("handleChunkMessages(). messages : " + messages.size() + ", temp messages : " + temp.size());

                // diffChunkMessages removes matched entries from the list it receives, so it gets
                // a copy while count below uses the untouched messages.
                List<BaseMessage> insertList = new ArrayList<>(messages);
                diffChunkMessages(insertList, temp);
                // Every pending message is dropped after a successful chunk re-read, whatever its
                // key.
                checkPendingMessages();
                trimMessages(SyncCallback.this.isNext);

                int count = messages.size();
                // All fetched messages are subtracted, including those that matched temp entries.
                remaining -= count;

                j.a("handleChunkMessages(). mess : " + messages.size() + ", inserted : " + count + ", remain : " + remaining);

                // The full-batch threshold is capped at 100. Example: fetchLimit 35 with 35
                // returned is full, and fetchLimit 150 already counts as full at 100 returned.
                handleFetchedResult(count >= Math.min(fetchLimit, 100));
            }

            /**
             * Compares fetched messages with cached temp messages.
             * Temp messages missing from the fetched ones are removed, changed ones are updated,
             * and all fetched messages are moved into chunkMessages.
             *
             * @param inserted Fetched items.
             * @param tempMessages Cache messages to compare.
             */
            final void diffChunkMessages(List<BaseMessage> inserted, List<BaseMessage> tempMessages) {
                j.a("diffWithChunkMessages. inserted : " + (inserted == null ? -1 : inserted.size()) + ", tempMessages : " + (tempMessages == null ? -1 : tempMessages.size()));

                if (inserted == null) {
                    return;
                }

                List<BaseMessage> removeList = new ArrayList<>();
                List<BaseMessage> updateList = new ArrayList<>();
                List<BaseMessage> nonUpdateList = new ArrayList<>();

                if (tempMessages != null) {
                    // Each temp message is matched to a fetched one by h(): an equal match goes to
                    // nonUpdateList, a different one to updateList, and no match to removeList.
                    // Matched pairs leave both lists, so inserted ends up holding only new
                    // messages. Example: temp {1, 2} and fetched {2', 3}, with 2' unequal to 2,
                    // give REMOVE 1, UPDATE 2' and INSERT 3.
                    for (Iterator<BaseMessage> iterTemp = tempMessages.iterator(); iterTemp.hasNext(); ) {
                        BaseMessage temp = iterTemp.next();
                        boolean isRemoved = true;

                        for (Iterator<BaseMessage> iterInsert = inserted.iterator(); iterInsert.hasNext(); ) {
                            BaseMessage insert = iterInsert.next();
                            if (temp.h() == insert.h()) {
                                isRemoved = false;

                                // check compare to update.
                                if (!temp.equals(insert)) {
                                    updateList.add(insert);
                                }
                                else {
                                    nonUpdateList.add(insert);
                                }

                                // Every temp entry is removed either here or in the no-match
                                // branch, so the live temp list is empty after the loop.
                                iterTemp.remove();
                                iterInsert.remove();
                                break;
                            }
                        }

                        if (isRemoved) {
                            removeList.add(temp);
                            iterTemp.remove();
                        }
                    }
                }

                // All three groups end up in chunkMessages; unchanged matches move there without
                // any event.
                addToChunkMessages(inserted);
                addToChunkMessages(updateList);
                addToChunkMessages(nonUpdateList);

                // Events go out in this order: REMOVE, then UPDATE, then INSERT.
                dispatchMessageEvent(removeList, MessageEventAction.REMOVE);
                dispatchSucceededEvent(removeList, MessageEventAction.REMOVE);
                dispatchMessageEvent(updateList, MessageEventAction.UPDATE);
                dispatchSucceededEvent(updateList, MessageEventAction.UPDATE);
                dispatchMessageEvent(inserted, MessageEventAction.INSERT);
                dispatchSucceededEvent(inserted, MessageEventAction.INSERT);
            }

            /**
             * Removes all pending messages and notifies the listener.
             */
            final void checkPendingMessages() {
                List<BaseMessage> removed;
                synchronized (pendingLock) {
                    // Copies and clears under the lock, then dispatches outside it, so pendingLock
                    // is not held during the dispatch calls.
                    removed = new ArrayList<>(pendingMessages);
                    pendingMessages.clear();
                }
                j.a("checkPendingMessages. pendingMessages : " + removed.size());
                if (removed.isEmpty() == false) {
                    dispatchMessageEvent(new ArrayList<>(removed), MessageEventAction.REMOVE);
                    dispatchPendingEvent(new ArrayList<>(removed), MessageEventAction.REMOVE);
                }
            }

            /**
             * Handles after onSynced is completed
             * @param hasMore Whether the last fetch reached its limit.
             *                If it is true, syncing continues while messages remain; otherwise the result returns to caller.
             *
             *                If it is false, load() method would be called while messages remain.
             */
            private void handleFetchedResult(boolean hasMore) {
                j.a("handleFetchedResult. hasFetchedToLimit : " + hasMore + ", isNext : " + SyncCallback.this.isNext);

                if (hasMore) {
                    // Full batch: while messages are still wanted and offsetObj.b(isNext) is
                    // false, offsetObj gets this same callback for another round. Otherwise the
                    // handler gets the negation of offsetObj.b(isNext) as its first argument.
                    if (remaining > 0 && !offsetObj.b(isNext)) {
                        offsetObj.a(SyncCallback.this.isNext, SyncCallback.this);
                    }
                    else {
                        final boolean hasReachedToEnd = offsetObj.b(isNext);
                        SendBirdSyncManager.a(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null) {
                                    handler.a(!hasReachedToEnd, null);
                                }
                            }
                        });
                    }
                }
                else {
                    // Load more messages.
                    if (remaining > 0) {
                        // Short batch: the rest comes from a local load with at least the original
                        // limit; for example, limit 20 and remaining 30 load 30.
                        load(SyncCallback.this.isNext, Math.max(limit, remaining), SyncCallback.this.handler);
                    }
                    else {
                        // Notify complete.
                        SendBirdSyncManager.a(new Runnable() {
                            @Override
                            public void run() {
                                if (SyncCallback.this.handler != null) {
                                    SyncCallback.this.handler.a(false, null);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Removes messages which are overflow the max length of messages.
     */
    private void trimMessages(boolean isNext) {
        // Example: with 130 loaded and d() returning 100, 30 messages are removed from the end
        // opposite isNext.
        int toRemoveCount = getMessageCount() - SendBirdSyncManager.f().a().d();
        if (toRemoveCount > 0) {
            removeOverflow(toRemoveCount, !isNext);
        }
    }

    /**
     * Removes up to the given number of messages from one end of the list.
     *
     * @param toRemoveCount Number of items to remove.
     * @param isFromLast Identifier whether remove from right or left.
     */
    private void removeOverflow(int toRemoveCount, boolean isFromLast) {
        List<BaseMessage> removeList = new ArrayList<>();

        // Stops early when pollOffset returns null, so fewer than toRemoveCount messages may be
        // removed.
        for (int i = 0; i < toRemoveCount; i++) {
            BaseMessage message = pollOffset(isFromLast);
            if (message != null) {
                removeList.add(message);
            } else {
                break;
            }
        }

        t_2.b(removeList);

        dispatchMessageEvent(removeList, MessageEventAction.REMOVE);
        dispatchSucceededEvent(removeList, MessageEventAction.REMOVE);
    }

    /**
     * Removes a message from which your direction.
     *
     * @param isFromLast Identifier whether remove from right or left.
     */
    private BaseMessage pollOffset(boolean isFromLast) {
        // Compares the outermost messages of chunk and temp on the given side
        // and removes the one that lies further out.

        BaseMessage chunkMessage = getChunkMessage(isFromLast);
        BaseMessage tempMessage;

        // On the last end tempNext is used, falling back to tempPrevious when it is empty; on the
        // first end the order is reversed.
        List<BaseMessage> messageList = isFromLast ? tempNext : tempPrevious;
        if (messageList.size() == 0) {
            messageList = isFromLast ? tempPrevious : tempNext;
        }

        if (messageList.size() > 0) {
            tempMessage = isFromLast ? messageList.get(messageList.size() - 1) : messageList.get(0);
        }
        else {
            tempMessage = null;
        }

        if (chunkMessage == null && tempMessage == null) {
            return null;
        }

        // If any message exists on each list, compares with timestamp.
        long chunkTs = chunkMessage == null ? (isFromLast ? 0 : Long.MAX_VALUE) : chunkMessage.c();
        // A missing side gets 0 when removing from the last end and Long.MAX_VALUE from the first,
        // so the side that exists wins the comparison below whenever its value differs.
        long tempTs = tempMessage == null ? (isFromLast ? 0 : Long.MAX_VALUE) : tempMessage.c();

        // Example from the last end: chunk 500 against temp 480 removes the chunk entry, and
        // against temp 520 removes the temp entry. Equal values remove nothing and end
        // removeOverflow's loop.
        if (isFromLast && chunkTs > tempTs || !isFromLast && chunkTs < tempTs) {
            chunkMessages.remove(chunkMessage);
            return chunkMessage;
        }
        else if (isFromLast && tempTs > chunkTs || !isFromLast && tempTs < chunkTs) {
            if (tempNext.remove(tempMessage)) {
                return tempMessage;
            }
            else {
                // Not in tempNext, so it is removed from tempPrevious.
                tempPrevious.remove(tempMessage);
                return tempMessage;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Executes the given runnable.
     */
    private void execute(Runnable runnable) {
        // Work submitted after remove() or a shutdown is dropped without notice, and its handlers
        // are never called.
        if (executor.isShutdown() || removed) {
            return;
        }

        executor.execute(runnable);
    }

    /**
     * Returns the index in failedMessages of the first entry with the same non-empty t_2.a key, or
     * null when there is none or when the message is null or has a non-zero h().
     */
    private Integer findFailedIndex(BaseMessage failedMessage) {
        if (failedMessage != null && failedMessage.h() == 0) {
            synchronized (failedLock) {
                int idx = 0;
                while (idx < failedMessages.size()) {
                    BaseMessage message = failedMessages.get(idx);
                    String failedRequestId = t_2.a(message);
                    if (failedRequestId.length() > 0 && failedRequestId.equals(t_2.a(failedMessage))) {
                        return idx;
                    }

                    idx++;
                }
            }
        }

        return null;
    }
}

package com.lorvinor.communicationhub.models;

/**
 * A campaign as shown to the user, with the session and the source it was shown in.
 *
 * @param <T> type of the campaign
 */
public class CommunicationItem<T> {

    private final T data;
    private final String sessionId;
    private final String source;

    public CommunicationItem(T data, String sessionId, String source) {
        this.data = data;
        this.sessionId = sessionId;
        this.source = source;
    }

    public T getData() {
        return data;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSource() {
        return source;
    }
}

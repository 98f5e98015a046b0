/*
 * Carries a session id, label, token, reason and long timestamp, copied unchecked from the
 * constructor arguments into public mutable fields.
 */
package com.lorvinor.olamoneyrest.core.events;

public class SessionEvent {

    public String sessionId;
    public String label;
    public String token;
    public String reason;
    public long timestamp;

    public SessionEvent(String sessionId, String label, String token, String reason, long timestamp) {
        this.sessionId = sessionId;
        this.label = label;
        this.token = token;
        this.reason = reason;
        this.timestamp = timestamp;
    }
}

/*
 * Holds one inbox row's values for InboxManager.save.
 */
package com.lorvinor.connect.inbox;

public class InboxEntity {
    public String type;
    public String entityId;
    public Long validFrom;
    public Long validTo;
    public String details;
}

package com.lorvinor.communicationhub.database.reader;

/**
 * target objects will be callback interfaces which will be notified upon completion of read op.
 */
public interface ReadRequest {
}

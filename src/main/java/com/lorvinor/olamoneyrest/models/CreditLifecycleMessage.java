/*
 * A header and body text pair.
 */
package com.lorvinor.olamoneyrest.models;

public class CreditLifecycleMessage {

    public String header;

    public String body;

}

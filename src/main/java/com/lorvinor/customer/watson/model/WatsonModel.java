/*
 * Top-level holder nesting NetworkModel, LogModel and SherlockModel records alongside email,
 * carrier and timestamp.
 */
package com.lorvinor.customer.watson.model;

public class WatsonModel {
    public NetworkModel network;
    public LogModel logs;
    public SherlockModel sherlock;
    public String email;
    public String carrier;
    public long timestamp;
}

/*
 * Plain holder pairing a campaign id with a count.
 */
package com.lorvinor.communicationhub.models;

public class ImpressionInfo {
    public String campaignId;
    public int count;
}

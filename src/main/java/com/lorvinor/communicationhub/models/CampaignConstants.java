/*
 * Final class that declares no members and holds no logic.
 */
package com.lorvinor.communicationhub.models;

public final class CampaignConstants {
}

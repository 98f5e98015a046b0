/*
 * Holds only the target user's name for a recent transaction.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class TargetUserDetails {

    public String name;


}

/*
 * Plain holder for a user's name, mobile number and email.
 */
package com.lorvinor.olamoneyrest.models;

public class Profile {
    public String name;
    public String mobile;
    public String email;
}

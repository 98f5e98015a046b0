/*
 * Holds a prompt flag and a latitude and longitude pair as public fields.
 */
package com.lorvinor.customer.model;

public class Suggest {
    public boolean prompt;
    public double lat;
    public double lng;

    public Suggest() {
    }

}

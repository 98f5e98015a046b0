/*
 * Offers reply with a status, a message, an image base path and two separate coupon lists, all and
 * near.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.lorvinor.olamoneyrest.models.Coupon;

import java.util.ArrayList;

public class Offer {
    public  String message;
    public String status;
    public String imageBasePath;
    public ArrayList<Coupon> allCoupons;
    public ArrayList<Coupon> nearCoupons;
}

/*
 * Decoded QR code details: status, timestamp, type, city, merchant identifier, name and hash.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class QRcodeResponse {
   public String status;
   public long timestamp;
   public String type;
   public String city;
   public String merchantIdentifier;
   public String name;
   public String hash;
}

/*
 * Wraps complaint details with a contact number and an OTP. The nested Complaint holds reference
 * numbers, the biller id and the complaint's type, reason and category, and every field is public
 * and set directly.
 */
package com.lorvinor.olamoneyrest.models.request;

public class ComplaintRequest {
    public String contactNo;
    public Complaint complaintGenerationRequestDetails;
    public String otp;

    public static class Complaint {
        public String uniqueBillId;
        public String complaintType;
        public String complaintReason;
        public String description;
        public String category;
        public String disposition;
        public String participationType;
        public String paymentRefNo;
        public String euronetRefNo;
        public String billerId;

    }
}

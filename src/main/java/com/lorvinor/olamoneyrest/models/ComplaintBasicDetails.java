/*
 * Summary fields of one complaint, with a Date derived from createdAt when first asked for.
 */
package com.lorvinor.olamoneyrest.models;

import java.util.Date;

public class ComplaintBasicDetails {

    public String uniqueBillId;
    public String complaintId;
    public String complaintType;
    public String complaintStatus;
    public String transactionHeader;
    public String participationType;
    public String baseImagePath;
    public String imagePath;
    public long createdAt;
    private Date createdDate;

    /**
     * Built from createdAt, read as milliseconds since the epoch, and cached on first call. Later
     * changes to createdAt are not picked up.
     */
    public Date getCreatedDate(){
        if(createdDate==null){
            createdDate=new Date(createdAt);
        }
        return createdDate;
    }


}

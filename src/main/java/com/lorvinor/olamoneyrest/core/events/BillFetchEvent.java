/*
 * Holds a bill fetch result: a status code, the fetched bill, a from and to time range, an update
 * time and card configuration, all passed straight from the constructor into public mutable
 * fields.
 */
package com.lorvinor.olamoneyrest.core.events;

import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.models.responses.GetBillResponse;

public class BillFetchEvent {

    public int status;
    public GetBillResponse bill;
    public long fromTime;
    public long toTime;
    public long updatedTime;
    public AutoRechargeActivity.CardInfo config;

    public BillFetchEvent(int status, GetBillResponse bill, long fromTime, long toTime, long updatedTime, AutoRechargeActivity.CardInfo config) {
        this.status = status;
        this.bill = bill;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.updatedTime = updatedTime;
        this.config = config;
    }
}

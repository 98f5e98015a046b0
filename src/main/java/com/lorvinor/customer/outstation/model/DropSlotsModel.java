/*
 * Gson reads the drop-slots reply into this class by the given JSON names. It adds a slot map and
 * a return start time to BaseResponse's fields and is parcelable via Parceler.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.BaseResponse;

import java.util.List;
import java.util.Map;

import org.parceler.Parcel;

@Parcel
public class DropSlotsModel extends BaseResponse {

    @SerializedName("drop")
    public Map<String, SlotsModel> dropSlots;

    @SerializedName("return_start_time")
    public long returnStartTime;

    @Parcel
    public static class SlotsModel {

        @SerializedName("slot_name")
        public String slotName;

        /**
         * Filled from the JSON "timing" array; parcelling keeps its order.
         */
        @SerializedName("timing")
        public List<SlotInfo> timings;

        @SerializedName("next_slot_diff")
        public int nextSlotDiff;
    }
}

package com.lorvinor.connect.event.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Gson model of the medium-priority config. Equality compares all three fields.
 */
public class MediumPriorityConfigData {

    @SerializedName("medium_priority_events")
    public ArrayList<String> eventNames;

    @SerializedName("batchSize")
    public Integer batchSize = 0;

    @SerializedName("timeInterval")
    public Integer timeInterval = 0;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MediumPriorityConfigData))
            return false;

        MediumPriorityConfigData rhs = (MediumPriorityConfigData) obj;

        return (Objects.equals(this.batchSize, rhs.batchSize) &&
                Objects.equals(this.timeInterval, rhs.timeInterval) &&
                Objects.equals(this.eventNames, rhs.eventNames)
        );
    }

    @Override
    public int hashCode() {
        // Example: null eventNames, batchSize 2 and timeInterval 5 give (0*31+2)*31+5 = 67.
        int hash = 0;
        if (eventNames != null) {
            hash += eventNames.hashCode();
        }

        hash *= 31;
        // A null eventNames adds 0, but batchSize and timeInterval are dereferenced here and must
        // be non-null.
        hash += batchSize.hashCode();

        hash *= 31;
        hash += timeInterval.hashCode();

        return hash;
    }
}

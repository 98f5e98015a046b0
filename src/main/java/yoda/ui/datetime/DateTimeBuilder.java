/*
 * Collects a start timestamp, a day count, a minute interval and a preselected timestamp. build()
 * validates them and produces a DateTimePickerInfo whose per-day timing map comes from
 * Utils.buildTimingMap.
 */
package yoda.ui.datetime;

import java.util.ArrayList;

import yoda.model.datetime.DateTimePickerInfo;

/**
 * Used to make {@link DateTimePickerInfo}
 */

public class DateTimeBuilder {
    private long fromMillis;
    private int tillDays;
    private int interval;
    private long currentMillis; //current selected timestamp in millis

    public DateTimePickerInfo build() {
        // currentMillis is not checked here. Zero or less makes the picker open on the first day's
        // start. Any interval other than 5, 10, 15, 20, 30 or 60 is rejected.
        if (fromMillis <= 0 || tillDays <= 0 || !Utils.isValidInterval(interval)) {
            throw new IllegalArgumentException("fromMillis or tillDays should have a range or interval should be valid");
        }
        DateTimePickerInfo model = new DateTimePickerInfo();
        model.currentTimeInMillis = currentMillis;
        model.timeInterval = interval;
        model.timeInfoMap = Utils.buildTimingMap(fromMillis, tillDays, interval);
        // The map is a LinkedHashMap, so its keys come out in day order and index i of
        // dateDisplayValues names the i-th day on the date wheel.
        model.dateDisplayValues = new ArrayList<>(model.timeInfoMap.keySet());
        return model;
    }

    public DateTimeBuilder setFromMillis(long fromMillis) {
        this.fromMillis = fromMillis;
        return this;
    }

    public DateTimeBuilder setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public DateTimeBuilder setTillDays(int tillDays) {
        this.tillDays = tillDays;
        return this;
    }

    public DateTimeBuilder setCurrentMillis(long currentMillis) {
        this.currentMillis = currentMillis;
        return this;
    }
}

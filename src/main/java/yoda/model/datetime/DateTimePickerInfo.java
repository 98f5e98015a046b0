package yoda.model.datetime;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.parceler.Parcel;

import yoda.rearch.models.calendar.TimingModel;

/**
 * Model class to hold date and time info for a date and time picker.
 */
@Parcel
public class DateTimePickerInfo {

    /**
     * Both collections start empty, but unparceling can set either one to null.
     */
    public ArrayList<String> dateDisplayValues = new ArrayList<>();
    public LinkedHashMap<String, TimingModel> timeInfoMap = new LinkedHashMap<>();

    public long currentTimeInMillis;

    public int timeInterval;

}

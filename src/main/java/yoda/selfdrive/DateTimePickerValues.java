/*
 * Plain holder of picker time bounds, selected time and interval; disableType starts empty, not
 * null.
 */
package yoda.selfdrive;

public class DateTimePickerValues {
    public long minStartTime;
    public long maxStartTime;
    public long minEndTime;
    public long maxEndTime;
    public long selectedTime;
    public String disableType = "";
    public long minStartInterval;
    public long minStartWithMinutes;
}

/*
 * Moves a DateTimePickerInfo through an Android Parcel for Parceler. write emits the fields in a
 * fixed order and read consumes them in that same order, so the two must change together. Both
 * methods share one IdentityCollection for each top-level call, so an instance already written in
 * that pass is sent as its identity number alone and read back as the same object. Nested
 * TimingModel values go through TimingModel$$Parcelable with the same collection.
 */
package yoda.model.datetime;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.rearch.models.calendar.TimingModel;
import yoda.rearch.models.calendar.TimingModel$$Parcelable;

public class DateTimePickerInfo$$Parcelable
    implements Parcelable, ParcelWrapper<DateTimePickerInfo> {

  private DateTimePickerInfo dateTimePickerInfo;

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<DateTimePickerInfo$$Parcelable> CREATOR = new Parcelable.Creator<DateTimePickerInfo$$Parcelable>() {
    @Override
    public DateTimePickerInfo$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts an empty IdentityCollection, so shared instances are matched
      // only within one parcel.
      return new DateTimePickerInfo$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public DateTimePickerInfo$$Parcelable[] newArray(int size) {
      return new DateTimePickerInfo$$Parcelable[size];
    }
  };

  public DateTimePickerInfo$$Parcelable(DateTimePickerInfo dateTimePickerInfo) {
    this.dateTimePickerInfo = dateTimePickerInfo;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(dateTimePickerInfo, parcel, flags, new IdentityCollection());
  }

  public static void write(DateTimePickerInfo info, Parcel parcel, int parcelFlags, IdentityCollection identityMap) {
    // getKey gives -1 when this instance has not been written in the current pass; otherwise only
    // its number is written and its fields are skipped.
    int identity = identityMap.getKey(info);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put registers the instance and returns its new number, which goes out first so that read
      // can file the object it builds under it.
      parcel.writeInt(identityMap.put(info));
      parcel.writeLong(info.currentTimeInMillis);
      // -1 marks a null list and is kept apart from an empty one, which is written as 0; for
      // example ["a","b"] writes 2, "a", "b".
      if (info.dateDisplayValues == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(info.dateDisplayValues.size());
        for (String displayValue : info.dateDisplayValues) {
          parcel.writeString(displayValue);
        }
      }
      if (info.timeInfoMap == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(info.timeInfoMap.size());
        for (Map.Entry<String, TimingModel> entry : info.timeInfoMap.entrySet()) {
          parcel.writeString(entry.getKey());
          // The values share identityMap, so a TimingModel referenced twice is written in full
          // only once.
          TimingModel$$Parcelable.write(entry.getValue(), parcel, parcelFlags, identityMap);
        }
      }
      parcel.writeInt(info.timeInterval);
    }
  }

  @SuppressWarnings("unchecked")
  public static DateTimePickerInfo read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known number returns the instance already read; a number that is still reserved means that
    // object is mid-build, so the read stops with an exception.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (DateTimePickerInfo) identityMap.get(identity);
      }
    } else {
      ArrayList<String> dateDisplayValues;
      LinkedHashMap<String, TimingModel> timeInfoMap;
      // The new instance is stored under a reservation before its fields are read, so a nested
      // reference to the same number gets this partly built object.
      int reservation = identityMap.reserve();
      DateTimePickerInfo info = new DateTimePickerInfo();
      identityMap.put(reservation, info);
      info.currentTimeInMillis = parcel.readLong();
      int displayValueCount = parcel.readInt();
      // Any negative count, not only -1, yields null, which replaces the empty list the model
      // starts with.
      if (displayValueCount >= 0) {
        dateDisplayValues = new ArrayList<String>(displayValueCount);
        String elementDateDisplayValues;
        for (int i = 0; i < displayValueCount; i++) {
          elementDateDisplayValues = parcel.readString();
          dateDisplayValues.add(elementDateDisplayValues);
        }
      } else {
        dateDisplayValues = null;
      }
      info.dateDisplayValues = dateDisplayValues;
      int timeInfoCount = parcel.readInt();
      if (timeInfoCount >= 0) {
        // LinkedHashMap keeps the entries in the order they were written.
        timeInfoMap = new LinkedHashMap<String, TimingModel>(timeInfoCount);
        String keyTimeInfoMap;
        TimingModel valueTimeInfoMap;
        for (int i = 0; i < timeInfoCount; i++) {
          keyTimeInfoMap = parcel.readString();
          valueTimeInfoMap = TimingModel$$Parcelable.read(parcel, identityMap);
          timeInfoMap.put(keyTimeInfoMap, valueTimeInfoMap);
        }
      } else {
        timeInfoMap = null;
      }
      info.timeInfoMap = timeInfoMap;
      info.timeInterval = parcel.readInt();
      // Also files the instance under the number that was read from the parcel.
      identityMap.put(identity, info);
      return info;
    }
  }

  @Override
  public int describeContents() {
    // 0 means the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public DateTimePickerInfo getParcel() {
    return dateTimePickerInfo;
  }
}

/*
 * Converts an OutstationPreBookingResponse to and from an Android Parcel with the Parceler
 * runtime. writeToParcel and CREATOR.createFromParcel each start a fresh IdentityCollection and
 * hand off to the static write and read. Those two must walk the fields in exactly the same order:
 * strings directly, and lists as a size (-1 for null) followed by their elements. Each object is
 * first written or read as an integer key, so an instance met again in the same graph is sent as
 * its key alone and comes back as the same Java object. The AvailableCabs elements go through
 * AvailableCabs$$Parcelable, which shares the same identity collection.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Holds one response so it can be put in a Parcel. ParcelWrapper exposes the model through
 * getParcel.
 */
public class OutstationPreBookingResponse$$Parcelable
    implements Parcelable, ParcelWrapper<OutstationPreBookingResponse> {
  /**
   * The wrapped response, set by the constructor. writeToParcel serializes it and getParcel
   * returns it.
   */
  private OutstationPreBookingResponse outstationPreBookingResponse$$0;

  /**
   * Android reads this static field by name to recreate the wrapper. Each createFromParcel uses a
   * new IdentityCollection, so back-references never span two separate parcels.
   */
  public static final Creator<OutstationPreBookingResponse$$Parcelable> CREATOR = new Creator<OutstationPreBookingResponse$$Parcelable>() {
    @Override
    public OutstationPreBookingResponse$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new OutstationPreBookingResponse$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public OutstationPreBookingResponse$$Parcelable[] newArray(int size) {
      // Only allocates the array; its slots stay null until Android fills them.
      return new OutstationPreBookingResponse$$Parcelable[size];
    }
  };

  public OutstationPreBookingResponse$$Parcelable(OutstationPreBookingResponse outstationPreBookingResponse$$2) {
    outstationPreBookingResponse$$0 = outstationPreBookingResponse$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    // A fresh identity collection per call means each writeToParcel encodes a self-contained
    // graph.
    write(outstationPreBookingResponse$$0, parcel, flags, new IdentityCollection());
  }

  /**
   * Writes an identity key and, the first time this instance is seen, its fields in the order read
   * expects. identity$$0 is passed to every nested write, so repeated instances anywhere in the
   * graph collapse to keys.
   */
  public static void write(OutstationPreBookingResponse outstationPreBookingResponse$$1, android.os.Parcel parcel$$0, int flags$$0, IdentityCollection identity$$0) {
    int identify$$0 = identity$$0.getKey(outstationPreBookingResponse$$1);
    // A key other than -1 means this instance was already written in this pass, so only the key
    // goes out and read resolves it to the earlier object.
    if (identify$$0 != -1) {
      parcel$$0.writeInt(identify$$0);
    } else {
      // put registers the instance and returns its new key. The key is written before the fields
      // so read can register the object under it.
      parcel$$0.writeInt(identity$$0.put(outstationPreBookingResponse$$1));
      parcel$$0.writeString(outstationPreBookingResponse$$1.requestType);
      parcel$$0.writeString(outstationPreBookingResponse$$1.packageSelectText);
      // Null and empty stay distinct: null writes -1, while an empty list writes 0 and no
      // elements.
      if (outstationPreBookingResponse$$1.availableCabs == null) {
        parcel$$0.writeInt(-1);
      } else {
        parcel$$0.writeInt(outstationPreBookingResponse$$1.availableCabs.size());
        java.util.Iterator<com.lorvinor.customer.outstation.model.AvailableCabs> availableCabs$$1$$iterator = outstationPreBookingResponse$$1.availableCabs.iterator();
        while(availableCabs$$1$$iterator.hasNext()) {
          com.lorvinor.customer.outstation.model.AvailableCabs availableCabs$$2 = availableCabs$$1$$iterator.next();
          AvailableCabs$$Parcelable.write(availableCabs$$2, parcel$$0, flags$$0, identity$$0);
        }
      }
      parcel$$0.writeString(outstationPreBookingResponse$$1.categorySelectText);
      parcel$$0.writeString(outstationPreBookingResponse$$1.cabSelectionEtaText);
      parcel$$0.writeString(outstationPreBookingResponse$$1.header);
      parcel$$0.writeString(outstationPreBookingResponse$$1.messageStripText);
      parcel$$0.writeString(outstationPreBookingResponse$$1.text);
      // tripDuration is a list of string lists. It is written as the outer size, then for each
      // inner list its own size (or -1 for null) and its strings; for example [["2","days"], null]
      // becomes 2, 2, "2", "days", -1.
      if (outstationPreBookingResponse$$1.tripDuration == null) {
        parcel$$0.writeInt(-1);
      } else {
        parcel$$0.writeInt(outstationPreBookingResponse$$1.tripDuration.size());
        java.util.Iterator<java.util.ArrayList<java.lang.String>> outstationPreBookingResponse$$1$$iterator = outstationPreBookingResponse$$1.tripDuration.iterator();
        while(outstationPreBookingResponse$$1$$iterator.hasNext()) {
          java.util.ArrayList<java.lang.String> string$$1$$iterator = outstationPreBookingResponse$$1$$iterator.next();
          if (string$$1$$iterator == null) {
            parcel$$0.writeInt(-1);
          } else {
            parcel$$0.writeInt(string$$1$$iterator.size());
            java.util.Iterator<java.lang.String> string = string$$1$$iterator.iterator();
            while(string.hasNext()) {
              java.lang.String string$$2 = string.next();
              parcel$$0.writeString(string$$2);
            }
          }
        }
      }
      // status sits between tripDuration and availableShuttles, so moving any write here needs the
      // same move in read.
      parcel$$0.writeString(outstationPreBookingResponse$$1.status);
      // Uses the same size-or-minus-one scheme as availableCabs, again through
      // AvailableCabs$$Parcelable.
      if (outstationPreBookingResponse$$1.availableShuttles == null) {
        parcel$$0.writeInt(-1);
      } else {
        parcel$$0.writeInt(outstationPreBookingResponse$$1.availableShuttles.size());
        java.util.Iterator<com.lorvinor.customer.outstation.model.AvailableCabs> availableCabs$$3$$iterator = outstationPreBookingResponse$$1.availableShuttles.iterator();
        while(availableCabs$$3$$iterator.hasNext()) {
          com.lorvinor.customer.outstation.model.AvailableCabs availableCabs$$4 = availableCabs$$3$$iterator.next();
          AvailableCabs$$Parcelable.write(availableCabs$$4, parcel$$0, flags$$0, identity$$0);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    // 0 tells Android the parcel carries no file descriptors.
    return 0;
  }

  @Override
  public OutstationPreBookingResponse getParcel() {
    return outstationPreBookingResponse$$0;
  }

  /**
   * Rebuilds a response from the stream that write produced, consuming values in the same order.
   * If the leading key is already known to this identity collection, the earlier instance is
   * returned without reading any fields.
   */
  public static OutstationPreBookingResponse read(android.os.Parcel parcel$$1, IdentityCollection identity$$1) {
    int localeApsoluteId$$0 = parcel$$1.readInt();
    if (identity$$1.containsKey(localeApsoluteId$$0)) {
      // A reserved but unfinished key means the stream points back at an object still being built,
      // which cannot be returned, so read throws.
      if (identity$$1.isReserved(localeApsoluteId$$0)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
      return (OutstationPreBookingResponse) identity$$1.get(localeApsoluteId$$0);
      }
    }
    // A slot is reserved and the empty object registered before any field is read, so nested reads
    // that refer back to this response find it.
    int localCurrentId$$0 = identity$$1.reserve();
    OutstationPreBookingResponse outstationPreBookingResponse$$3;
    outstationPreBookingResponse$$3 = new OutstationPreBookingResponse();
    identity$$1.put(localCurrentId$$0, outstationPreBookingResponse$$3);
    outstationPreBookingResponse$$3.requestType = parcel$$1.readString();
    outstationPreBookingResponse$$3.packageSelectText = parcel$$1.readString();
    // Any negative size restores null, not only -1. Otherwise the ArrayList is presized to the
    // written count.
    int availableCabs$$5 = parcel$$1.readInt();
    java.util.ArrayList<com.lorvinor.customer.outstation.model.AvailableCabs> availableCabs$$6;
    if (availableCabs$$5 < 0) {
      availableCabs$$6 = null;
    } else {
      availableCabs$$6 = new java.util.ArrayList<com.lorvinor.customer.outstation.model.AvailableCabs>(availableCabs$$5);
      for (int i$$0 = 0; i$$0 < availableCabs$$5; i$$0++) {
        com.lorvinor.customer.outstation.model.AvailableCabs availableCabs$$7;
        availableCabs$$7 = AvailableCabs$$Parcelable.read(parcel$$1, identity$$1);
        availableCabs$$6.add(availableCabs$$7);
      }
    }
    outstationPreBookingResponse$$3.availableCabs = availableCabs$$6;
    outstationPreBookingResponse$$3.categorySelectText = parcel$$1.readString();
    outstationPreBookingResponse$$3.cabSelectionEtaText = parcel$$1.readString();
    outstationPreBookingResponse$$3.header = parcel$$1.readString();
    outstationPreBookingResponse$$3.messageStripText = parcel$$1.readString();
    outstationPreBookingResponse$$3.text = parcel$$1.readString();
    // Reverses the nested encoding. For the example in write it reads 2, then 2 followed by "2"
    // and "days", then -1, giving [["2","days"], null].
    int tripDuration$$0 = parcel$$1.readInt();
    java.util.ArrayList<java.util.ArrayList<java.lang.String>> tripDuration$$2;
    if (tripDuration$$0 < 0) {
      tripDuration$$2 = null;
    } else {
      tripDuration$$2 = new java.util.ArrayList<java.util.ArrayList<java.lang.String>>(tripDuration$$0);
      for (int i$$1 = 0; i$$1 < tripDuration$$0; i$$1++) {
        java.util.ArrayList<java.lang.String> string$$5;
        int string$$3 = parcel$$1.readInt();
        if (string$$3 < 0) {
          string$$5 = null;
        } else {
          string$$5 = new java.util.ArrayList<java.lang.String>(string$$3);
          for (int j$$0 = 0; j$$0 < string$$3; j$$0++) {
            java.lang.String string$$4;
            string$$4 = parcel$$1.readString();
            string$$5.add(string$$4);
          }
        }
        tripDuration$$2.add(string$$5);
      }
    }
    outstationPreBookingResponse$$3.tripDuration = tripDuration$$2;
    outstationPreBookingResponse$$3.status = parcel$$1.readString();
    int availableShuttles$$0 = parcel$$1.readInt();
    java.util.ArrayList<com.lorvinor.customer.outstation.model.AvailableCabs> availableShuttles$$2;
    if (availableShuttles$$0 < 0) {
      availableShuttles$$2 = null;
    } else {
      availableShuttles$$2 = new java.util.ArrayList<com.lorvinor.customer.outstation.model.AvailableCabs>(availableShuttles$$0);
      for (int i$$2 = 0; i$$2 < availableShuttles$$0; i$$2++) {
        com.lorvinor.customer.outstation.model.AvailableCabs availableShuttles$$3;
        availableShuttles$$3 = AvailableCabs$$Parcelable.read(parcel$$1, identity$$1);
        availableShuttles$$2.add(availableShuttles$$3);
      }
    }
    outstationPreBookingResponse$$3.availableShuttles = availableShuttles$$2;
    // Also stores the finished object under the key read from the stream, which later
    // back-references in the same parcel use.
    identity$$1.put(localeApsoluteId$$0, outstationPreBookingResponse$$3);
    return outstationPreBookingResponse$$3;
  }
}

/*
 * Converts an OutstationRideEstimateResponse to and from an Android Parcel through the Parceler
 * runtime. The static write emits an identity key and then every field in a fixed order, and the
 * static read must consume them in exactly that order. Strings are written directly and booleans
 * as 1 or 0. Note and FareBreakupPreview go through their own wrappers, lists as a size (-1 for
 * null) followed by elements, and the booking blocker map as a size followed by key/value pairs.
 * writeToParcel and CREATOR each start a new IdentityCollection, which every nested call shares,
 * so an instance met twice in one graph is written once and restored as one object.
 */
package com.lorvinor.customer.outstation.model;

import android.os.Parcelable;

import com.lorvinor.customer.model.insurance.AddOnPackages$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.rearch.models.BookingBlockerSheetData$$Parcelable;

/**
 * Holds one estimate response so it can be placed in a Parcel. ParcelWrapper exposes the model
 * through getParcel.
 */
public class OutstationRideEstimateResponse$$Parcelable
    implements Parcelable, ParcelWrapper<OutstationRideEstimateResponse> {
  /**
   * The wrapped response; writeToParcel serializes it and getParcel returns it.
   */
  private OutstationRideEstimateResponse outstationRideEstimateResponse$$0;

  /**
   * Android reads this static field to recreate wrappers. Each createFromParcel reads one full
   * graph with its own fresh identity collection.
   */
  public static final Creator<OutstationRideEstimateResponse$$Parcelable> CREATOR = new Creator<OutstationRideEstimateResponse$$Parcelable>() {
    @Override
    public OutstationRideEstimateResponse$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new OutstationRideEstimateResponse$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public OutstationRideEstimateResponse$$Parcelable[] newArray(int size) {
      return new OutstationRideEstimateResponse$$Parcelable[size];
    }
  };

  public OutstationRideEstimateResponse$$Parcelable(OutstationRideEstimateResponse outstationRideEstimateResponse$$2) {
    outstationRideEstimateResponse$$0 = outstationRideEstimateResponse$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    // Starting with an empty identity collection means the keys written here only mean something
    // within this one parcel.
    write(outstationRideEstimateResponse$$0, parcel, flags, new IdentityCollection());
  }

  /**
   * Writes the key-then-fields record. The order of the writes below is the contract that read
   * depends on.
   */
  public static void write(OutstationRideEstimateResponse outstationRideEstimateResponse$$1, android.os.Parcel parcel$$0, int flags$$0, IdentityCollection identity$$0) {
    int identify$$0 = identity$$0.getKey(outstationRideEstimateResponse$$1);
    // A key other than -1 means this same instance was written earlier in this pass, so only the
    // reference key goes out.
    if (identify$$0 != -1) {
      parcel$$0.writeInt(identify$$0);
    } else {
      // The newly assigned key comes before the fields so read can register the object before it
      // reads nested values.
      parcel$$0.writeInt(identity$$0.put(outstationRideEstimateResponse$$1));
      parcel$$0.writeString(outstationRideEstimateResponse$$1.surchargeAmount);
      // note goes to Note$$Parcelable.write with the shared flags and identity collection. Its
      // record therefore lies between surchargeAmount and the fare breakup size.
      Note$$Parcelable.write(outstationRideEstimateResponse$$1.note, parcel$$0, flags$$0, identity$$0);
      // Lists keep null distinct from empty: null writes -1 and an empty list writes 0. For
      // example, two sections write 2 followed by two SectionDetails records.
      if (outstationRideEstimateResponse$$1.fareBreakupDetails == null) {
        parcel$$0.writeInt(-1);
      } else {
        parcel$$0.writeInt(outstationRideEstimateResponse$$1.fareBreakupDetails.size());
        java.util.Iterator<com.lorvinor.customer.outstation.model.SectionDetails> sectionDetails$$1$$iterator = outstationRideEstimateResponse$$1.fareBreakupDetails.iterator();
        while(sectionDetails$$1$$iterator.hasNext()) {
          com.lorvinor.customer.outstation.model.SectionDetails sectionDetails$$2 = sectionDetails$$1$$iterator.next();
          SectionDetails$$Parcelable.write(sectionDetails$$2, parcel$$0, flags$$0, identity$$0);
        }
      }
      // travelDetails uses the same size-then-elements scheme, with each element written by its
      // own type's wrapper; addOnDetails follows the same pattern.
      if (outstationRideEstimateResponse$$1.travelDetails == null) {
        parcel$$0.writeInt(-1);
      } else {
        parcel$$0.writeInt(outstationRideEstimateResponse$$1.travelDetails.size());
        java.util.Iterator<com.lorvinor.customer.outstation.model.TravelDetails> travelDetails$$1$$iterator = outstationRideEstimateResponse$$1.travelDetails.iterator();
        while(travelDetails$$1$$iterator.hasNext()) {
          com.lorvinor.customer.outstation.model.TravelDetails travelDetails$$2 = travelDetails$$1$$iterator.next();
          TravelDetails$$Parcelable.write(travelDetails$$2, parcel$$0, flags$$0, identity$$0);
        }
      }
      if (outstationRideEstimateResponse$$1.addOnDetails == null) {
        parcel$$0.writeInt(-1);
      } else {
        parcel$$0.writeInt(outstationRideEstimateResponse$$1.addOnDetails.size());
        java.util.Iterator<com.lorvinor.customer.model.insurance.AddOnPackages> addOnPackages$$1$$iterator = outstationRideEstimateResponse$$1.addOnDetails.iterator();
        while(addOnPackages$$1$$iterator.hasNext()) {
          com.lorvinor.customer.model.insurance.AddOnPackages addOnPackages$$2 = addOnPackages$$1$$iterator.next();
          AddOnPackages$$Parcelable.write(addOnPackages$$2, parcel$$0, flags$$0, identity$$0);
        }
      }
      // Parcel.writeString accepts null, so string fields missing from the JSON come back as null
      // after the round trip.
      parcel$$0.writeString(outstationRideEstimateResponse$$1.cancellationText);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.perKmFare);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.dynamicPricingLevel);
      if (outstationRideEstimateResponse$$1.features == null) {
        parcel$$0.writeInt(-1);
      } else {
        parcel$$0.writeInt(outstationRideEstimateResponse$$1.features.size());
        java.util.Iterator<com.lorvinor.customer.outstation.model.OutstationFeatures> outstationFeatures$$1$$iterator = outstationRideEstimateResponse$$1.features.iterator();
        while(outstationFeatures$$1$$iterator.hasNext()) {
          com.lorvinor.customer.outstation.model.OutstationFeatures outstationFeatures$$2 = outstationFeatures$$1$$iterator.next();
          OutstationFeatures$$Parcelable.write(outstationFeatures$$2, parcel$$0, flags$$0, identity$$0);
        }
      }
      // fareBreakupPreview is written through its wrapper at this exact position, between features
      // and cancellationheader.
      FareBreakupPreview$$Parcelable.write(outstationRideEstimateResponse$$1.fareBreakupPreview, parcel$$0, flags$$0, identity$$0);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.cancellationheader);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.surchargeReason);
      // Each benefitsList element is written by the nested BenefitsModel's own wrapper class.
      if (outstationRideEstimateResponse$$1.benefitsList == null) {
        parcel$$0.writeInt(-1);
      } else {
        parcel$$0.writeInt(outstationRideEstimateResponse$$1.benefitsList.size());
        java.util.Iterator<com.lorvinor.customer.outstation.model.OutstationRideEstimateResponse.BenefitsModel> benefitsModel$$1$$iterator = outstationRideEstimateResponse$$1.benefitsList.iterator();
        while(benefitsModel$$1$$iterator.hasNext()) {
          com.lorvinor.customer.outstation.model.OutstationRideEstimateResponse.BenefitsModel benefitsModel$$2 = benefitsModel$$1$$iterator.next();
          OutstationRideEstimateResponse$BenefitsModel$$Parcelable.write(benefitsModel$$2, parcel$$0, flags$$0, identity$$0);
        }
      }
      parcel$$0.writeString(outstationRideEstimateResponse$$1.addOnNotApplicableText);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.rateCardId);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.dynamicPricingText);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.carModelText);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.categoryText);
      // A boolean is stored as int 1 for true and 0 for false.
      parcel$$0.writeInt(outstationRideEstimateResponse$$1.dynamicPricingFlow ? 1 : 0);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.stripText);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.faqLink);
      // The map is written as its size, then for each entry its key string followed by its value's
      // record. Entry order follows the map's iteration, and read does not depend on it.
      if (outstationRideEstimateResponse$$1.bookingBlockerSheetData == null) {
        parcel$$0.writeInt(-1);
      } else {
        parcel$$0.writeInt(outstationRideEstimateResponse$$1.bookingBlockerSheetData.size());
        java.util.Iterator<java.util.Map.Entry<java.lang.String, yoda.rearch.models.BookingBlockerSheetData>> map$$1$$iterator = outstationRideEstimateResponse$$1.bookingBlockerSheetData.entrySet().iterator();
        while(map$$1$$iterator.hasNext()) {
          java.util.Map.Entry<java.lang.String, yoda.rearch.models.BookingBlockerSheetData> map$$2 = map$$1$$iterator.next();
          parcel$$0.writeString(map$$2.getKey());
          BookingBlockerSheetData$$Parcelable.write(map$$2.getValue(), parcel$$0, flags$$0, identity$$0);
        }
      }
      parcel$$0.writeString(outstationRideEstimateResponse$$1.merchandiseBaseUrl);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.surchargeType);
      // oldFlow uses the same 1-or-0 int encoding as dynamicPricingFlow.
      parcel$$0.writeInt(outstationRideEstimateResponse$$1.oldFlow ? 1 : 0);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.cancellationDescription);
      parcel$$0.writeString(outstationRideEstimateResponse$$1.categoryId);
      // The last field written. A new field must be added both here and at the matching position
      // in read.
      parcel$$0.writeString(outstationRideEstimateResponse$$1.outstationFareEstimate);
    }
  }

  @Override
  public int describeContents() {
    // 0 tells Android the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public OutstationRideEstimateResponse getParcel() {
    return outstationRideEstimateResponse$$0;
  }

  /**
   * Reads one response from the parcel's current position, mirroring write step for step. If the
   * leading key is already known, the previously built instance is returned instead.
   */
  public static OutstationRideEstimateResponse read(android.os.Parcel parcel$$1, IdentityCollection identity$$1) {
    int localeApsoluteId$$0 = parcel$$1.readInt();
    if (identity$$1.containsKey(localeApsoluteId$$0)) {
      // A reserved key with no finished object means the stream refers back to a response still
      // under construction. That cannot be resolved, so ParcelerRuntimeException is thrown.
      if (identity$$1.isReserved(localeApsoluteId$$0)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
      return (OutstationRideEstimateResponse) identity$$1.get(localeApsoluteId$$0);
      }
    }
    // A key is reserved and the empty object registered before any field is read, so nested
    // records that point back to this response resolve to it.
    int localCurrentId$$0 = identity$$1.reserve();
    OutstationRideEstimateResponse outstationRideEstimateResponse$$3;
    outstationRideEstimateResponse$$3 = new OutstationRideEstimateResponse();
    identity$$1.put(localCurrentId$$0, outstationRideEstimateResponse$$3);
    outstationRideEstimateResponse$$3.surchargeAmount = parcel$$1.readString();
    // Must follow surchargeAmount and come before the fare breakup size, exactly as in write.
    outstationRideEstimateResponse$$3.note = Note$$Parcelable.read(parcel$$1, identity$$1);
    int sectionDetails$$0 = parcel$$1.readInt();
    java.util.ArrayList<com.lorvinor.customer.outstation.model.SectionDetails> sectionDetails$$2;
    // Any negative size restores null. Otherwise an ArrayList presized to the count is filled by
    // the element wrapper's read, so fareBreakupDetails always returns as an ArrayList even though
    // the field is typed List.
    if (sectionDetails$$0 < 0) {
      sectionDetails$$2 = null;
    } else {
      sectionDetails$$2 = new java.util.ArrayList<com.lorvinor.customer.outstation.model.SectionDetails>(sectionDetails$$0);
      for (int i$$0 = 0; i$$0 < sectionDetails$$0; i$$0++) {
        com.lorvinor.customer.outstation.model.SectionDetails sectionDetails$$3;
        sectionDetails$$3 = SectionDetails$$Parcelable.read(parcel$$1, identity$$1);
        sectionDetails$$2.add(sectionDetails$$3);
      }
    }
    outstationRideEstimateResponse$$3.fareBreakupDetails = sectionDetails$$2;
    // travelDetails, addOnDetails, features and benefitsList repeat this pattern, each at the
    // position write used.
    int travelDetails$$0 = parcel$$1.readInt();
    java.util.ArrayList<com.lorvinor.customer.outstation.model.TravelDetails> travelDetails$$2;
    if (travelDetails$$0 < 0) {
      travelDetails$$2 = null;
    } else {
      travelDetails$$2 = new java.util.ArrayList<com.lorvinor.customer.outstation.model.TravelDetails>(travelDetails$$0);
      for (int i$$1 = 0; i$$1 < travelDetails$$0; i$$1++) {
        com.lorvinor.customer.outstation.model.TravelDetails travelDetails$$3;
        travelDetails$$3 = TravelDetails$$Parcelable.read(parcel$$1, identity$$1);
        travelDetails$$2.add(travelDetails$$3);
      }
    }
    outstationRideEstimateResponse$$3.travelDetails = travelDetails$$2;
    int addOnPackages$$0 = parcel$$1.readInt();
    java.util.ArrayList<com.lorvinor.customer.model.insurance.AddOnPackages> addOnPackages$$2;
    if (addOnPackages$$0 < 0) {
      addOnPackages$$2 = null;
    } else {
      addOnPackages$$2 = new java.util.ArrayList<com.lorvinor.customer.model.insurance.AddOnPackages>(addOnPackages$$0);
      for (int i$$2 = 0; i$$2 < addOnPackages$$0; i$$2++) {
        com.lorvinor.customer.model.insurance.AddOnPackages addOnPackages$$3;
        addOnPackages$$3 = AddOnPackages$$Parcelable.read(parcel$$1, identity$$1);
        addOnPackages$$2.add(addOnPackages$$3);
      }
    }
    outstationRideEstimateResponse$$3.addOnDetails = addOnPackages$$2;
    outstationRideEstimateResponse$$3.cancellationText = parcel$$1.readString();
    outstationRideEstimateResponse$$3.perKmFare = parcel$$1.readString();
    outstationRideEstimateResponse$$3.dynamicPricingLevel = parcel$$1.readString();
    int outstationFeatures$$0 = parcel$$1.readInt();
    java.util.ArrayList<com.lorvinor.customer.outstation.model.OutstationFeatures> outstationFeatures$$2;
    if (outstationFeatures$$0 < 0) {
      outstationFeatures$$2 = null;
    } else {
      outstationFeatures$$2 = new java.util.ArrayList<com.lorvinor.customer.outstation.model.OutstationFeatures>(outstationFeatures$$0);
      for (int i$$3 = 0; i$$3 < outstationFeatures$$0; i$$3++) {
        com.lorvinor.customer.outstation.model.OutstationFeatures outstationFeatures$$3;
        outstationFeatures$$3 = OutstationFeatures$$Parcelable.read(parcel$$1, identity$$1);
        outstationFeatures$$2.add(outstationFeatures$$3);
      }
    }
    outstationRideEstimateResponse$$3.features = outstationFeatures$$2;
    // Read at the same point where write placed the preview, between features and
    // cancellationheader.
    outstationRideEstimateResponse$$3.fareBreakupPreview = FareBreakupPreview$$Parcelable.read(parcel$$1, identity$$1);
    outstationRideEstimateResponse$$3.cancellationheader = parcel$$1.readString();
    outstationRideEstimateResponse$$3.surchargeReason = parcel$$1.readString();
    int benefitsModel$$0 = parcel$$1.readInt();
    java.util.ArrayList<com.lorvinor.customer.outstation.model.OutstationRideEstimateResponse.BenefitsModel> benefitsModel$$2;
    if (benefitsModel$$0 < 0) {
      benefitsModel$$2 = null;
    } else {
      benefitsModel$$2 = new java.util.ArrayList<com.lorvinor.customer.outstation.model.OutstationRideEstimateResponse.BenefitsModel>(benefitsModel$$0);
      for (int i$$4 = 0; i$$4 < benefitsModel$$0; i$$4++) {
        com.lorvinor.customer.outstation.model.OutstationRideEstimateResponse.BenefitsModel benefitsModel$$3;
        benefitsModel$$3 = OutstationRideEstimateResponse$BenefitsModel$$Parcelable.read(parcel$$1, identity$$1);
        benefitsModel$$2.add(benefitsModel$$3);
      }
    }
    outstationRideEstimateResponse$$3.benefitsList = benefitsModel$$2;
    outstationRideEstimateResponse$$3.addOnNotApplicableText = parcel$$1.readString();
    outstationRideEstimateResponse$$3.rateCardId = parcel$$1.readString();
    outstationRideEstimateResponse$$3.dynamicPricingText = parcel$$1.readString();
    outstationRideEstimateResponse$$3.carModelText = parcel$$1.readString();
    outstationRideEstimateResponse$$3.categoryText = parcel$$1.readString();
    // Only 1 becomes true; any other int reads as false.
    outstationRideEstimateResponse$$3.dynamicPricingFlow = parcel$$1.readInt()==1;
    outstationRideEstimateResponse$$3.stripText = parcel$$1.readString();
    outstationRideEstimateResponse$$3.faqLink = parcel$$1.readString();
    int bookingBlockerSheetData$$0 = parcel$$1.readInt();
    java.util.HashMap<java.lang.String, yoda.rearch.models.BookingBlockerSheetData> bookingBlockerSheetData$$2;
    // A negative size restores null. Otherwise the HashMap is sized by
    // MapsUtil.initialHashMapCapacity for the entry count, and each key is read before its value;
    // one entry reads as 1, then the key string, then one BookingBlockerSheetData record.
    if (bookingBlockerSheetData$$0 < 0) {
      bookingBlockerSheetData$$2 = null;
    } else {
      bookingBlockerSheetData$$2 = new java.util.HashMap<java.lang.String, yoda.rearch.models.BookingBlockerSheetData>(org.parceler.MapsUtil.initialHashMapCapacity(bookingBlockerSheetData$$0));
      for (int i$$5 = 0; i$$5 < bookingBlockerSheetData$$0; i$$5++) {
        java.lang.String string$$1;
        string$$1 = parcel$$1.readString();
        yoda.rearch.models.BookingBlockerSheetData bookingBlockerSheetData$$1;
        bookingBlockerSheetData$$1 = BookingBlockerSheetData$$Parcelable.read(parcel$$1, identity$$1);
      // A repeated key in the stream would replace the earlier value, but a map written by write
      // cannot contain one.
      bookingBlockerSheetData$$2.put(string$$1, bookingBlockerSheetData$$1);
      }
    }
    outstationRideEstimateResponse$$3.bookingBlockerSheetData = bookingBlockerSheetData$$2;
    outstationRideEstimateResponse$$3.merchandiseBaseUrl = parcel$$1.readString();
    outstationRideEstimateResponse$$3.surchargeType = parcel$$1.readString();
    // Read at the same position as in write, between surchargeType and cancellationDescription.
    outstationRideEstimateResponse$$3.oldFlow = parcel$$1.readInt()==1;
    outstationRideEstimateResponse$$3.cancellationDescription = parcel$$1.readString();
    outstationRideEstimateResponse$$3.categoryId = parcel$$1.readString();
    outstationRideEstimateResponse$$3.outstationFareEstimate = parcel$$1.readString();
    // Also records the finished object under the key taken from the stream, which later
    // back-references in the same parcel look up.
    identity$$1.put(localeApsoluteId$$0, outstationRideEstimateResponse$$3);
    return outstationRideEstimateResponse$$3;
  }
}

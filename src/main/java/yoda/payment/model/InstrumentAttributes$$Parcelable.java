/*
 * Converts an InstrumentAttributes object to and from an Android Parcel and wraps it in a
 * Parcelable whose getParcel hands the object back. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and pass it to the static write and read, which also give that same
 * collection to Gateway$$Parcelable for the gateway map values. Every object is preceded by an
 * integer identity: an object already met in the current write goes out as that number alone, and
 * read returns the instance it already rebuilt for that number. write and read visit the fields in
 * one fixed order, so any field added to or moved in one must be mirrored in the other.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InstrumentAttributes$$Parcelable
    implements Parcelable, ParcelWrapper<yoda.payment.model.InstrumentAttributes>
{

  /**
   * The wrapped instance, stored as given by the constructor and returned unchanged by getParcel.
   */
  private yoda.payment.model.InstrumentAttributes instrumentAttributes$$0;

  public InstrumentAttributes$$Parcelable(yoda.payment.model.InstrumentAttributes instrumentAttributes$$2) {
    instrumentAttributes$$0 = instrumentAttributes$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each call uses a new IdentityCollection, so repeated references are detected only within
    // this one write; two separate parcels each carry a full copy.
    write(instrumentAttributes$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Writes the identity number and then, on first sight, every field in the order read expects.
   * The identity map is also passed to the Gateway writer, so a Gateway instance that appears
   * under two keys is written in full once and referenced by number after that.
   */
  public static void write(yoda.payment.model.InstrumentAttributes instrumentAttributes$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    // getKey gives -1 for an object not yet recorded; any other value means it was already written
    // earlier in this same parcel.
    int identity$$0 = identityMap$$0.getKey(instrumentAttributes$$1);
    if (identity$$0 != -1) {
      // Back-reference: only the number goes out, and read resolves it to the instance it built
      // the first time it met that number.
      parcel$$1.writeInt(identity$$0);
    } else {
      // put records the object and returns its new identity number, which is written before the
      // fields so read can file the rebuilt instance under it.
      parcel$$1.writeInt(identityMap$$0.put(instrumentAttributes$$1));
      parcel$$1.writeString(instrumentAttributes$$1.expMon);
      // Primitive booleans go out as 1 or 0; read treats only 1 as true.
      parcel$$1.writeInt(instrumentAttributes$$1.isUserSetInstrument ? 1: 0);
      // Lists carry a length prefix with -1 for null, so null and empty stay distinct: null writes
      // -1, an empty list writes 0, and ["a","b"] writes 2, "a", "b".
      if (instrumentAttributes$$1.authMethods == null) {
        parcel$$1.writeInt(-1);
      } else  {
        parcel$$1.writeInt(instrumentAttributes$$1.authMethods.size());
        for (String string$$0 : instrumentAttributes$$1.authMethods) {
          parcel$$1.writeString(string$$0);
        }
      }
      parcel$$1.writeString(instrumentAttributes$$1.type);
      parcel$$1.writeString(instrumentAttributes$$1.mode);
      parcel$$1.writeString(instrumentAttributes$$1.cta);
      parcel$$1.writeString(instrumentAttributes$$1.subTitle);
      parcel$$1.writeInt(instrumentAttributes$$1.isThirdPartyWallet ? 1: 0);
      parcel$$1.writeString(instrumentAttributes$$1.iconUrl);
      parcel$$1.writeString(instrumentAttributes$$1.brand);
      parcel$$1.writeString(instrumentAttributes$$1.bankIfsc);
      parcel$$1.writeString(instrumentAttributes$$1.vpaSource);
      if (instrumentAttributes$$1.paymentNetworks == null) {
        parcel$$1.writeInt(-1);
      } else  {
        parcel$$1.writeInt(instrumentAttributes$$1.paymentNetworks.size());
        for (String string$$1 : instrumentAttributes$$1.paymentNetworks) {
          parcel$$1.writeString(string$$1);
        }
      }
      parcel$$1.writeString(instrumentAttributes$$1.addCardFlowType);
      parcel$$1.writeString(instrumentAttributes$$1.subGroup);
      parcel$$1.writeString(instrumentAttributes$$1.defaultInstrumentType);
      parcel$$1.writeString(instrumentAttributes$$1.compactLabel);
      parcel$$1.writeInt(instrumentAttributes$$1.thirdPartyVPA ? 1: 0);
      parcel$$1.writeString(instrumentAttributes$$1.textColor);
      parcel$$1.writeString(instrumentAttributes$$1.subType);
      // The nullable Boolean takes a presence marker to keep its three states apart: null writes
      // -1 alone, true writes 1 then 1, false writes 1 then 0.
      if (instrumentAttributes$$1.secured == null) {
        parcel$$1.writeInt(-1);
      } else  {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(instrumentAttributes$$1.secured ? 1: 0);
      }
      parcel$$1.writeString(instrumentAttributes$$1.status);
      parcel$$1.writeString(instrumentAttributes$$1.upiPackageName);
      if (instrumentAttributes$$1.availableIn == null) {
        parcel$$1.writeInt(-1);
      } else  {
        parcel$$1.writeInt(instrumentAttributes$$1.availableIn.size());
        for (String string$$2 : instrumentAttributes$$1.availableIn) {
          parcel$$1.writeString(string$$2);
        }
      }
      parcel$$1.writeString(instrumentAttributes$$1.description);
      parcel$$1.writeString(instrumentAttributes$$1.title);
      parcel$$1.writeString(instrumentAttributes$$1.expYr);
      parcel$$1.writeString(instrumentAttributes$$1.titleWithNickName);
      parcel$$1.writeInt(instrumentAttributes$$1.expired ? 1: 0);
      parcel$$1.writeString(instrumentAttributes$$1.cardBin);
      parcel$$1.writeString(instrumentAttributes$$1.nameOnCard);
      parcel$$1.writeInt(instrumentAttributes$$1.nonTrusted ? 1: 0);
      parcel$$1.writeString(instrumentAttributes$$1.mask);
      parcel$$1.writeString(instrumentAttributes$$1.newTitle);
      parcel$$1.writeString(instrumentAttributes$$1.bankCode);
      parcel$$1.writeInt(instrumentAttributes$$1.cvvRequired ? 1: 0);
      parcel$$1.writeString(instrumentAttributes$$1.vpa);
      parcel$$1.writeString(instrumentAttributes$$1.preAuthAmount);
      parcel$$1.writeString(instrumentAttributes$$1.mobile);
      parcel$$1.writeString(instrumentAttributes$$1.accountNumber);
      parcel$$1.writeString(instrumentAttributes$$1.newSubTitle);
      parcel$$1.writeString(instrumentAttributes$$1.token);
      parcel$$1.writeString(instrumentAttributes$$1.errorText);
      parcel$$1.writeString(instrumentAttributes$$1.offerDescription);
      parcel$$1.writeString(instrumentAttributes$$1.dortarixRegistrationRequestId);
      if (instrumentAttributes$$1.preferredFor == null) {
        parcel$$1.writeInt(-1);
      } else  {
        parcel$$1.writeInt(instrumentAttributes$$1.preferredFor.size());
        for (String string$$3 : instrumentAttributes$$1.preferredFor) {
          parcel$$1.writeString(string$$3);
        }
      }
      parcel$$1.writeString(instrumentAttributes$$1.uniqueAccountHash);
      parcel$$1.writeString(instrumentAttributes$$1.isExpired);
      // The map writes its size, then for each entry the key string followed by the Gateway
      // through its own writer, reusing flags and the identity map; entries follow whatever order
      // entrySet yields.
      if (instrumentAttributes$$1.gateway == null) {
        parcel$$1.writeInt(-1);
      } else  {
        parcel$$1.writeInt(instrumentAttributes$$1.gateway.size());
        for (Map.Entry<String, yoda.payment.model.Gateway> entry$$0 : instrumentAttributes$$1.gateway.entrySet()) {
          parcel$$1.writeString(entry$$0.getKey());
          Gateway$$Parcelable.write(entry$$0.getValue(), parcel$$1, flags, identityMap$$0);
        }
      }
    }
  }

  /**
   * Returns 0, declaring that the written data holds no special objects such as file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public yoda.payment.model.InstrumentAttributes getParcel() {
    return instrumentAttributes$$0;
  }

  /**
   * Android calls createFromParcel to rebuild the wrapper; each call starts a new identity map,
   * matching the fresh one that writeToParcel uses.
   */
  public static final android.os.Parcelable.Creator<yoda.payment.model.InstrumentAttributes$$Parcelable> CREATOR = new Creator<yoda.payment.model.InstrumentAttributes$$Parcelable>() {
    @Override
    public yoda.payment.model.InstrumentAttributes$$Parcelable createFromParcel(Parcel parcel$$1) {
      return new yoda.payment.model.InstrumentAttributes$$Parcelable(read(parcel$$1, new IdentityCollection()));
    }

    @Override
    public yoda.payment.model.InstrumentAttributes$$Parcelable[] newArray(int size) {
      return new yoda.payment.model.InstrumentAttributes$$Parcelable[size];
    }
  };

  /**
   * Rebuilds an InstrumentAttributes by reading the identity number first and then each field in
   * the exact order write emitted them; any difference in order or type would misalign every read
   * that follows.
   */
  public static yoda.payment.model.InstrumentAttributes read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    // A known identity is either a finished instance, which is returned without reading anything
    // more, or a reserved slot still under construction, which is treated as an unrecoverable
    // loop.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (yoda.payment.model.InstrumentAttributes) identityMap$$1.get(identity$$1);
    }
    // The new empty instance is bound to a freshly reserved key before any field is read, so
    // nested Gateway reads that use the same map take the keys that follow.
    int key$$1 = identityMap$$1.reserve();
    yoda.payment.model.InstrumentAttributes instrumentAttributes$$3 = new yoda.payment.model.InstrumentAttributes();
    identityMap$$1.put(key$$1, instrumentAttributes$$3);
    instrumentAttributes$$3.expMon = parcel$$2.readString();
    // Any value other than 1 reads as false.
    instrumentAttributes$$3.isUserSetInstrument = parcel$$2.readInt() == 1;
    // A negative length gives null; otherwise the list is sized up front and filled with exactly
    // that many strings.
    int length$$0 = parcel$$2.readInt();
    java.util.ArrayList<String> list$$0;
    if (length$$0 < 0) {
      list$$0 = null;
    } else {
      list$$0 = new java.util.ArrayList<String>(length$$0);
      for (int index= 0; index < length$$0; index ++) {
        list$$0.add(parcel$$2.readString());
      }
    }
    instrumentAttributes$$3.authMethods = list$$0;
    instrumentAttributes$$3.type = parcel$$2.readString();
    instrumentAttributes$$3.mode = parcel$$2.readString();
    instrumentAttributes$$3.cta = parcel$$2.readString();
    instrumentAttributes$$3.subTitle = parcel$$2.readString();
    instrumentAttributes$$3.isThirdPartyWallet = parcel$$2.readInt() == 1;
    instrumentAttributes$$3.iconUrl = parcel$$2.readString();
    instrumentAttributes$$3.brand = parcel$$2.readString();
    instrumentAttributes$$3.bankIfsc = parcel$$2.readString();
    instrumentAttributes$$3.vpaSource = parcel$$2.readString();
    int length$$1 = parcel$$2.readInt();
    java.util.ArrayList<String> list$$1;
    if (length$$1 < 0) {
      list$$1 = null;
    } else {
      list$$1 = new java.util.ArrayList<String>(length$$1);
      for (int index$$0= 0; index$$0 < length$$1; index$$0 ++) {
        list$$1.add(parcel$$2.readString());
      }
    }
    instrumentAttributes$$3.paymentNetworks = list$$1;
    instrumentAttributes$$3.addCardFlowType = parcel$$2.readString();
    instrumentAttributes$$3.subGroup = parcel$$2.readString();
    instrumentAttributes$$3.defaultInstrumentType = parcel$$2.readString();
    instrumentAttributes$$3.compactLabel = parcel$$2.readString();
    instrumentAttributes$$3.thirdPartyVPA = parcel$$2.readInt() == 1;
    instrumentAttributes$$3.textColor = parcel$$2.readString();
    instrumentAttributes$$3.subType = parcel$$2.readString();
    // The presence marker is read first, and a second int is consumed only when the marker is
    // non-negative, matching the one-int or two-int form that write used.
    instrumentAttributes$$3.secured = (parcel$$2.readInt() < 0)?null:parcel$$2.readInt() == 1;
    instrumentAttributes$$3.status = parcel$$2.readString();
    instrumentAttributes$$3.upiPackageName = parcel$$2.readString();
    int length$$2 = parcel$$2.readInt();
    java.util.ArrayList<String> list$$2;
    if (length$$2 < 0) {
      list$$2 = null;
    } else {
      list$$2 = new java.util.ArrayList<String>(length$$2);
      for (int index$$1= 0; index$$1 < length$$2; index$$1 ++) {
        list$$2.add(parcel$$2.readString());
      }
    }
    instrumentAttributes$$3.availableIn = list$$2;
    instrumentAttributes$$3.description = parcel$$2.readString();
    instrumentAttributes$$3.title = parcel$$2.readString();
    instrumentAttributes$$3.expYr = parcel$$2.readString();
    instrumentAttributes$$3.titleWithNickName = parcel$$2.readString();
    instrumentAttributes$$3.expired = parcel$$2.readInt() == 1;
    instrumentAttributes$$3.cardBin = parcel$$2.readString();
    instrumentAttributes$$3.nameOnCard = parcel$$2.readString();
    instrumentAttributes$$3.nonTrusted = parcel$$2.readInt() == 1;
    instrumentAttributes$$3.mask = parcel$$2.readString();
    instrumentAttributes$$3.newTitle = parcel$$2.readString();
    instrumentAttributes$$3.bankCode = parcel$$2.readString();
    instrumentAttributes$$3.cvvRequired = parcel$$2.readInt() == 1;
    instrumentAttributes$$3.vpa = parcel$$2.readString();
    instrumentAttributes$$3.preAuthAmount = parcel$$2.readString();
    instrumentAttributes$$3.mobile = parcel$$2.readString();
    instrumentAttributes$$3.accountNumber = parcel$$2.readString();
    instrumentAttributes$$3.newSubTitle = parcel$$2.readString();
    instrumentAttributes$$3.token = parcel$$2.readString();
    instrumentAttributes$$3.errorText = parcel$$2.readString();
    instrumentAttributes$$3.offerDescription = parcel$$2.readString();
    instrumentAttributes$$3.dortarixRegistrationRequestId = parcel$$2.readString();
    int length$$3 = parcel$$2.readInt();
    java.util.ArrayList<String> list$$3;
    if (length$$3 < 0) {
      list$$3 = null;
    } else {
      list$$3 = new java.util.ArrayList<String>(length$$3);
      for (int index$$2= 0; index$$2 < length$$3; index$$2 ++) {
        list$$3.add(parcel$$2.readString());
      }
    }
    instrumentAttributes$$3.preferredFor = list$$3;
    instrumentAttributes$$3.uniqueAccountHash = parcel$$2.readString();
    instrumentAttributes$$3.isExpired = parcel$$2.readString();
    // A negative size leaves the map null and the loop body never runs, so put is never called on
    // null; otherwise MapsUtil sizes the initial capacity for the expected number of entries.
    int size$$0 = parcel$$2.readInt();
    java.util.HashMap<String, yoda.payment.model.Gateway> map$$0 = (size$$0 < 0)?null:new java.util.HashMap<String, yoda.payment.model.Gateway>(org.parceler.MapsUtil.initialHashMapCapacity(size$$0));
    for (int index$$3= 0; index$$3 < size$$0; index$$3 ++) {
      String key$$0 = parcel$$2.readString();
      // Gateway values are read through the shared identity map, so a Gateway written once and
      // then referenced by number resolves to a single instance.
      yoda.payment.model.Gateway value$$0 = Gateway$$Parcelable.read(parcel$$2, identityMap$$1);
      map$$0.put(key$$0, value$$0);
    }
    instrumentAttributes$$3.gateway = map$$0;
    // Also files the instance under the number read from the parcel, which is the number any later
    // back-reference in this parcel will carry.
    identityMap$$1.put(identity$$1, instrumentAttributes$$3);
    return instrumentAttributes$$3;
  }

}

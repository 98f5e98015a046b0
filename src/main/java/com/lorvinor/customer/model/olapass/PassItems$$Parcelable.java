/*
 * Wraps a PassItems so it can travel in an Android Parcel by writing its fields in a fixed order
 * and reading them back in that same order. The static write and read methods pass one
 * IdentityCollection down through the nested FareInfo, PackageDetails, AutoRenewInfo and
 * IconUrlDetails values. Within one parcel operation, an instance met a second time is stored only
 * as its integer key. writeToParcel and CREATOR each start with a fresh IdentityCollection, so
 * sharing is only detected inside a single parcel operation.
 */
package com.lorvinor.customer.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

import yoda.model.olapass.FareInfo;
import yoda.model.olapass.FareInfo$$Parcelable;
import yoda.model.olapass.IconUrlDetails;
import yoda.model.olapass.IconUrlDetails$$Parcelable;

public class PassItems$$Parcelable
        implements Parcelable, ParcelWrapper<PassItems>
{

    /**
     * Android uses this to rebuild the wrapper: it reads the PassItems with an empty identity map
     * and wraps the result.
     */
    public static final Creator<PassItems$$Parcelable> CREATOR = new Creator<PassItems$$Parcelable>()
    {

        public PassItems$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PassItems$$Parcelable(PassItems$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public PassItems$$Parcelable[] newArray(int size)
        {
            return new PassItems$$Parcelable[size];
        }
    };
    /**
     * The wrapped instance, returned by getParcel and written by writeToParcel.
     */
    private PassItems passItems$$0;


    public PassItems$$Parcelable(PassItems passItems)
    {
        passItems$$0 = passItems;
    }

    /**
     * Rebuilds a PassItems from the parcel and expects exactly the sequence that write produced.
     */
    public static PassItems read(Parcel parcel, IdentityCollection identityMap)
    {
        // The leading int is the key write assigned to this instance. If the map already knows it,
        // that object was read earlier in the same parcel, and that instance is returned without
        // reading any fields.
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            // A key that is only reserved means its object is still being built higher up the call
            // chain. Returning it would hand out an unfinished instance, so reading stops with an
            // exception.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (PassItems)identityMap.get(identity);
        }
        // The new instance is registered before its fields are read, so nested reads that refer
        // back to it find this object instead of building another.
        int reservation = identityMap.reserve();
        PassItems passitems = new PassItems();
        identityMap.put(reservation, passitems);
        passitems.validTill = parcel.readString();
        // Nested objects receive the same identityMap, so the keys they record and look up live in
        // one table for the whole parcel.
        passitems.purchaseFare = FareInfo$$Parcelable.read(parcel, identityMap);
        passitems.footerText = parcel.readString();
        passitems.passDetilsCta = parcel.readString();
        passitems.backgroundImage = parcel.readString();
        boolean flag;
        IconUrlDetails iconurldetails;
        // Booleans travel as ints; only 1 reads as true, and 0 or any other value gives false.
        if(parcel.readInt() == 1)
            flag = true;
        else
            flag = false;
        passitems.cancelEnabled = flag;
        passitems.type = parcel.readString();
        passitems.subTitleText = parcel.readString();
        passitems.ridesLeftDetails = parcel.readString();
        passitems.finalPurchaseFare = FareInfo$$Parcelable.read(parcel, identityMap);
        passitems.titleText = parcel.readString();
        passitems.cancellOn = parcel.readString();
        passitems.currency = parcel.readString();
        passitems.categories = parcel.readString();
        passitems.packageDetails = PackageDetails$$Parcelable.read(parcel, identityMap);
        passitems.ctaText = parcel.readString();
        passitems.autoRenewInfo = AutoRenewInfo$$Parcelable.read(parcel, identityMap);
        if(parcel.readInt() == 1)
            flag = true;
        else
            flag = false;
        passitems.isCanRenewOn = flag;
        passitems.packageFare = FareInfo$$Parcelable.read(parcel, identityMap);
        passitems.subscribedFare = FareInfo$$Parcelable.read(parcel, identityMap);
        passitems.ridesLeft = parcel.readString();
        passitems.passState = parcel.readString();
        passitems.inActiveMessage = parcel.readString();
        passitems.renewPackageId = parcel.readString();
        iconurldetails = IconUrlDetails$$Parcelable.read(parcel, identityMap);
        passitems.offerIconUrlDetails = iconurldetails;
        passitems.subscriptionId = parcel.readString();
        // Stores the finished instance under the key taken from the parcel; later references in
        // the same parcel resolve to it.
        identityMap.put(identity, passitems);
        return passitems;
    }

    /**
     * Writes passitems in the exact field order read expects. Adding, removing or swapping a field
     * on one side only shifts every later value and corrupts what is read back.
     */
    public static void write(PassItems passitems, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey gives -1 for an instance not yet written in this operation; otherwise only its
        // key is written, and read returns the earlier copy.
        int identity = identityMap.getKey(passitems);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        }
        // put assigns a new key, which is written first so read can register the object under it.
        parcel.writeInt(identityMap.put(passitems));
        parcel.writeString(passitems.validTill);
        FareInfo$$Parcelable.write(passitems.purchaseFare, parcel, flags, identityMap);
        parcel.writeString(passitems.footerText);
        parcel.writeString(passitems.passDetilsCta);
        parcel.writeString(passitems.backgroundImage);
        char flagValue;
        PackageDetails packagedetails;
        // true is written as 1 and false as 0, matching the readInt() == 1 test in read.
        if(passitems.cancelEnabled)
            flagValue = '\001';
        else
            flagValue = '\0';
        parcel.writeInt(flagValue);
        parcel.writeString(passitems.type);
        parcel.writeString(passitems.subTitleText);
        parcel.writeString(passitems.ridesLeftDetails);
        FareInfo$$Parcelable.write(passitems.finalPurchaseFare, parcel, flags, identityMap);
        parcel.writeString(passitems.titleText);
        parcel.writeString(passitems.cancellOn);
        parcel.writeString(passitems.currency);
        parcel.writeString(passitems.categories);
        packagedetails = passitems.packageDetails;
        PackageDetails$$Parcelable.write(packagedetails, parcel, flags, identityMap);
        parcel.writeString(passitems.ctaText);
        AutoRenewInfo autorenewinfo = passitems.autoRenewInfo;
        AutoRenewInfo$$Parcelable.write(autorenewinfo, parcel, flags, identityMap);
        // The same 1/0 encoding is used for isCanRenewOn, placed after autoRenewInfo to mirror the
        // read order.
        if(passitems.isCanRenewOn)
            flagValue = '\001';
        else
            flagValue = '\0';
        parcel.writeInt(flagValue);
        FareInfo packageFare = passitems.packageFare;
        FareInfo$$Parcelable.write(packageFare, parcel, flags, identityMap);
        FareInfo subscribedFare = passitems.subscribedFare;
        FareInfo$$Parcelable.write(subscribedFare, parcel, flags, identityMap);
        parcel.writeString(passitems.ridesLeft);
        parcel.writeString(passitems.passState);
        parcel.writeString(passitems.inActiveMessage);
        parcel.writeString(passitems.renewPackageId);
        IconUrlDetails iconurldetails = passitems.offerIconUrlDetails;
        IconUrlDetails$$Parcelable.write(iconurldetails, parcel, flags, identityMap);
        parcel.writeString(passitems.subscriptionId);
    }

    public int describeContents()
    {
        return 0;
    }

    public PassItems getParcel()
    {
        return passItems$$0;
    }

    /**
     * Each call starts a new IdentityCollection, so keys begin afresh for every parcel.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(passItems$$0, parcel, flags, new IdentityCollection());
    }
}

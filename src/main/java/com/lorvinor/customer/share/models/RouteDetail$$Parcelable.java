/*
 * Copies a RouteDetail into and out of a Parcel. Each nested object goes to its own wrapper: two
 * LocationPoints, three Etas, a Route and an Introduction; only displayText and panelText are
 * written directly. All wrappers receive the same IdentityCollection, so keys found in nested
 * parts resolve against objects from the whole parcel. read must take the fields in the order
 * write emits them.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RouteDetail$$Parcelable
    implements Parcelable, ParcelWrapper<RouteDetail>
{

    private RouteDetail routeDetail;
    public static final Parcelable.Creator<RouteDetail$$Parcelable> CREATOR = new Parcelable.Creator<RouteDetail$$Parcelable>() {


        @Override
        public RouteDetail$$Parcelable createFromParcel(Parcel parcel)
        {
            return new RouteDetail$$Parcelable(RouteDetail$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public RouteDetail$$Parcelable[] newArray(int i)
        {
            return new RouteDetail$$Parcelable[i];
        }

    }
;

    public RouteDetail$$Parcelable(RouteDetail detail)
    {
        routeDetail = detail;
    }

    public static RouteDetail read(Parcel parcel, IdentityCollection identityCollection)
    {
        int i = parcel.readInt();
        if(identityCollection.containsKey(i))
        {
            // A reserved key throws, and a filled key returns the stored detail.
            if(identityCollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (RouteDetail)identityCollection.get(i);
        } else
        {
            int j = identityCollection.reserve();
            RouteDetail detail = new RouteDetail();
            // Registered before the nested route and points are read, and bound to the parcel key
            // only after all nine fields are set.
            identityCollection.put(j, detail);
            detail.drop = LocationPoint$$Parcelable.read(parcel, identityCollection);
            detail.displayText = parcel.readString();
            detail.walkTimePickup = Eta$$Parcelable.read(parcel, identityCollection);
            detail.travelTime = Eta$$Parcelable.read(parcel, identityCollection);
            detail.panelText = parcel.readString();
            // The nested Route goes through Route$$Parcelable.read, which itself reads six
            // LocationPoints with this same collection.
            detail.route = Route$$Parcelable.read(parcel, identityCollection);
            detail.walkTimeDrop = Eta$$Parcelable.read(parcel, identityCollection);
            detail.intro = Introduction$$Parcelable.read(parcel, identityCollection);
            detail.pickup = LocationPoint$$Parcelable.read(parcel, identityCollection);
            identityCollection.put(i, detail);
            return detail;
        }
    }

    public static void write(RouteDetail detail, Parcel parcel, int i, IdentityCollection identityCollection)
    {
        // -1 marks a detail not yet written with this collection. Any other key is written alone.
        int j = identityCollection.getKey(detail);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityCollection.put(detail));
            // The order here is drop, displayText, walkTimePickup, travelTime, panelText, route,
            // walkTimeDrop, intro, pickup, which is the same sequence read consumes.
            LocationPoint$$Parcelable.write(detail.drop, parcel, i, identityCollection);
            parcel.writeString(detail.displayText);
            Eta$$Parcelable.write(detail.walkTimePickup, parcel, i, identityCollection);
            Eta$$Parcelable.write(detail.travelTime, parcel, i, identityCollection);
            parcel.writeString(detail.panelText);
            // The route writes its own key and fields right here, between panelText and
            // walkTimeDrop.
            Route$$Parcelable.write(detail.route, parcel, i, identityCollection);
            Eta$$Parcelable.write(detail.walkTimeDrop, parcel, i, identityCollection);
            Introduction$$Parcelable.write(detail.intro, parcel, i, identityCollection);
            LocationPoint$$Parcelable.write(detail.pickup, parcel, i, identityCollection);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public RouteDetail getParcel()
    {
        return routeDetail;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(routeDetail, parcel, i, new IdentityCollection());
    }

}

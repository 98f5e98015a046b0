/*
 * Copies a Route into and out of a Parcel, mixing strings, two floats and six LocationPoint fields
 * that go through LocationPoint$$Parcelable. One IdentityCollection is passed through every nested
 * call, so the route and its points share one key space within a single parcel. The field order in
 * read and write follows neither the declaration order in Route nor the alphabet, but the two
 * methods must keep it identical.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Route$$Parcelable
    implements Parcelable, ParcelWrapper<Route>
{

    private Route route;
    public static final Parcelable.Creator<Route$$Parcelable> CREATOR = new Parcelable.Creator<Route$$Parcelable>() {


        @Override
        public Route$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Route$$Parcelable(Route$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Route$$Parcelable[] newArray(int i)
        {
            return new Route$$Parcelable[i];
        }

    }
;

    public Route$$Parcelable(Route value)
    {
        route = value;
    }

    public static Route read(Parcel parcel, IdentityCollection identityCollection)
    {
        int i = parcel.readInt();
        // A key already in the collection means this route was seen earlier in the same parcel. A
        // reserved entry throws instead of returning.
        if(identityCollection.containsKey(i))
        {
            if(identityCollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (Route)identityCollection.get(i);
        } else
        {
            int j = identityCollection.reserve();
            Route value = new Route();
            // Registered under the reserved key before any nested point is read, then bound to the
            // parcel key at the end.
            identityCollection.put(j, value);
            value.pickWalkPolyline = parcel.readString();
            // distance and eta go through writeFloat and readFloat, so they come back as the same
            // float values.
            value.distance = parcel.readFloat();
            value.routeChangeMsg = parcel.readString();
            value.endPolyline = parcel.readString();
            // Each point is read in the slot write used for it: destination, source and startPos
            // here, then endPos, labelPos and reqPickupPos further down.
            value.destination = LocationPoint$$Parcelable.read(parcel, identityCollection);
            value.source = LocationPoint$$Parcelable.read(parcel, identityCollection);
            value.startPos = LocationPoint$$Parcelable.read(parcel, identityCollection);
            value.routeName = parcel.readString();
            value.endPos = LocationPoint$$Parcelable.read(parcel, identityCollection);
            value.startPolyline = parcel.readString();
            value.walkTimePickup = parcel.readString();
            value.eta = parcel.readFloat();
            value.labelPos = LocationPoint$$Parcelable.read(parcel, identityCollection);
            value.reqPickupPos = LocationPoint$$Parcelable.read(parcel, identityCollection);
            value.id = parcel.readString();
            value.dropWalkPolyline = parcel.readString();
            value.polyline = parcel.readString();
            identityCollection.put(i, value);
            return value;
        }
    }

    public static void write(Route value, Parcel parcel, int i, IdentityCollection identityCollection)
    {
        // Only a route not yet in this collection (-1) is written out in full. Otherwise its key
        // alone stands for it.
        int j = identityCollection.getKey(value);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityCollection.put(value));
            parcel.writeString(value.pickWalkPolyline);
            parcel.writeFloat(value.distance);
            parcel.writeString(value.routeChangeMsg);
            parcel.writeString(value.endPolyline);
            // Points are written with the route's collection, so their keys come from the same key
            // space as the route's.
            LocationPoint$$Parcelable.write(value.destination, parcel, i, identityCollection);
            LocationPoint$$Parcelable.write(value.source, parcel, i, identityCollection);
            LocationPoint$$Parcelable.write(value.startPos, parcel, i, identityCollection);
            parcel.writeString(value.routeName);
            LocationPoint$$Parcelable.write(value.endPos, parcel, i, identityCollection);
            parcel.writeString(value.startPolyline);
            parcel.writeString(value.walkTimePickup);
            parcel.writeFloat(value.eta);
            LocationPoint$$Parcelable.write(value.labelPos, parcel, i, identityCollection);
            LocationPoint$$Parcelable.write(value.reqPickupPos, parcel, i, identityCollection);
            parcel.writeString(value.id);
            parcel.writeString(value.dropWalkPolyline);
            parcel.writeString(value.polyline);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Route getParcel()
    {
        return route;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // A fresh collection per top-level write keeps keys from leaking between separate parcels.
        write(route, parcel, i, new IdentityCollection());
    }

}

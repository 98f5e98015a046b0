/*
 * Wraps a TemplateData so it can travel in an Android Parcel, using the Parceler runtime's
 * IdentityCollection. write and read share one such collection per parcel, so a model met again is
 * sent as just its identity number and read back as the same instance. CREATOR rebuilds the
 * wrapper, and getParcel hands the model back.
 */
package daltetia.cabcategory;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TemplateData$$Parcelable
    implements Parcelable, ParcelWrapper<TemplateData>
{

    private TemplateData templateData;
    public final static Parcelable.Creator<TemplateData$$Parcelable> CREATOR = new Creator<TemplateData$$Parcelable>() {


        public TemplateData$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh collection for each parcel, so identity numbers never span two parcels.
            return new TemplateData$$Parcelable(TemplateData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public TemplateData$$Parcelable[] newArray(int size) {
            return new TemplateData$$Parcelable[size] ;
        }

    } ;

    public TemplateData$$Parcelable(TemplateData model) {
        templateData = model;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(templateData, parcel, flags, new IdentityCollection());
    }

    /**
     * Write order must match read(): identity int, then text, textColor and imageUrl.
     */
    public static void write(TemplateData model, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey is -1 for a model not yet written in this parcel; otherwise only its number is
        // written.
        int identity = identityMap .getKey(model);
        if (identity  != -1) {
            parcel .writeInt(identity );
        } else {
            // put assigns the new model's number, which goes ahead of its fields so read can file
            // the model under it.
            parcel .writeInt(identityMap .put(model));
            parcel .writeString(model .text);
            parcel .writeString(model .textColor);
            parcel .writeString(model .imageUrl);
        }
    }

    public static TemplateData read(Parcel parcel, IdentityCollection identityMap) {
        int assignment = parcel .readInt();
        if (identityMap .containsKey(assignment)) {
            // A reserved number belongs to a model whose read has not finished, so a reference
            // back to it is a loop and reading stops.
            if (identityMap .isReserved(assignment)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return  ((TemplateData) identityMap .get(assignment));
        }
        TemplateData model;
        int id = identityMap .reserve();
        model = new TemplateData();
        identityMap .put(id, model);
        model .text = parcel .readString();
        model .textColor = parcel .readString();
        model .imageUrl = parcel .readString();
        identityMap .put(assignment, model);
        return model;
    }

    public TemplateData getParcel() {
        return templateData;
    }

}

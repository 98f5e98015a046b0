/*
 * Writes a SeatSelectionModel to a Parcel and rebuilds it, recording each instance in an
 * IdentityCollection so a model already seen is written or read as just its key. CREATOR reads
 * with a fresh collection and wraps the result; writeToParcel writes the wrapped model the same
 * way; getParcel returns the model.
 */
package daltetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class SeatSelectionModel$$Parcelable
    implements Parcelable, ParcelWrapper<SeatSelectionModel>
{

    private SeatSelectionModel seatSelectionModel;
    public final static Parcelable.Creator<SeatSelectionModel$$Parcelable> CREATOR = new Creator<SeatSelectionModel$$Parcelable>() {


        public SeatSelectionModel$$Parcelable createFromParcel(Parcel parcel) {
            return new SeatSelectionModel$$Parcelable(SeatSelectionModel$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public SeatSelectionModel$$Parcelable[] newArray(int size) {
            return new SeatSelectionModel$$Parcelable[size] ;
        }

    } ;

    public SeatSelectionModel$$Parcelable(SeatSelectionModel model) {
        seatSelectionModel = model;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(seatSelectionModel, parcel, flags, new IdentityCollection());
    }

    public static void write(SeatSelectionModel model, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for a model not yet written; otherwise only its key is written as a
        // back-reference.
        int identity = identityMap .getKey(model);
        if (identity  != -1) {
            parcel .writeInt(identity );
        } else {
            parcel .writeInt(identityMap .put(model));
            // A null list is marked with -1 in place of a size; read turns any negative count back
            // into null. For radioTexts [A, B] and selectedSeat 1 the stream after the key is 2,
            // A, B, 1.
            if (model .radioTexts == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(model .radioTexts.size());
                Iterator iterator = model .radioTexts.iterator();
                while (iterator .hasNext()) {
                    parcel .writeString(((String) iterator .next()));
                }
            }
            parcel .writeInt(model .selectedSeat);
        }
    }

    public static SeatSelectionModel read(Parcel parcel, IdentityCollection identityMap) {
        int assignment = parcel .readInt();
        // A key already in the map means the instance was read earlier in this parcel and is
        // returned as is; a reserved key would mean it is still being built.
        if (identityMap .containsKey(assignment)) {
            if (identityMap .isReserved(assignment)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return  ((SeatSelectionModel) identityMap .get(assignment));
        }
        SeatSelectionModel model;
        int id = identityMap .reserve();
        model = new SeatSelectionModel();
        identityMap .put(id, model);
        // These reads must follow the exact order write used: size, strings, then selectedSeat.
        int count = parcel .readInt();
        ArrayList<String> list;
        if (count < 0) {
            list = null;
        } else {
            list = new ArrayList<String>(count);
            for (int index = 0; index < count; index++) {
                list .add(((String) parcel .readString()));
            }
        }
        model .radioTexts = list;
        model .selectedSeat = parcel .readInt();
        identityMap .put(assignment, model);
        return model;
    }

    public SeatSelectionModel getParcel() {
        return seatSelectionModel;
    }

}

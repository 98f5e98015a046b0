/*
 * Gson model for an outstation discovery payload, holding a note, a merchandising block and a list
 * of popular destinations. Validation accepts it when at least one of the two content parts is
 * present.
 */
package yoda.rearch.models.outstation;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import java.util.List;

import yoda.rearch.models.MerchandisingCategoryData;
import yoda.utils.ObjectsUtils;

public class OutstationDiscoveryModel implements Validatable {

    @SerializedName("note")
    public String note;

    @SerializedName("merchandising")
    public MerchandisingCategoryData merchandise;

    @SerializedName("popular_places")
    public List<DestinationItemModel> popularDestinationList;

    @Override
    public boolean isValid() {
        // The note is not checked, so a payload that carries only a note is invalid.
        return ObjectsUtils.isNonNull(merchandise) || ObjectsUtils.isNotEmptyList(popularDestinationList);
    }
}

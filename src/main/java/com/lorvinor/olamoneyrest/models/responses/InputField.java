/*
 * Describes one form input: its label, type, validation pattern, error text, options and choice
 * list. It can be parcelled, serialized, or converted into a database entity through
 * converToEntity.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.database.entities.EntityInputField;
import com.lorvinor.olamoneyrest.database.entities.EntityOptions;
import com.lorvinor.olamoneyrest.models.Options;

import java.io.Serializable;
import java.util.List;

public class InputField implements Parcelable, Serializable {

    public String name;
    public String label;
    /**
     * Starts as empty text, but the Parcel constructor overwrites it with whatever was written,
     * including null.
     */
    public String description = "";
    public String type;
    public String regExp;
    public String invalidationErrMsg;
    public Options options;
    public List<String> listOptions;

    public EntityInputField converToEntity(long parentId){
        // Requires options to be non-null, since its max length, min length and mandatory flag are
        // read directly.
        return new EntityInputField(0L, parentId, name, label, description, type, regExp, invalidationErrMsg, new EntityOptions(options.maxLength, options.minLength, options.mandatory));
    }

    public InputField() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first, then the string list, then options as a Serializable; the Parcel
        // constructor must read in exactly this order.
        dest.writeString(this.name);
        dest.writeString(this.label);
        dest.writeString(this.description);
        dest.writeString(this.type);
        dest.writeString(this.regExp);
        dest.writeString(this.invalidationErrMsg);
        dest.writeStringList(this.listOptions);
        dest.writeSerializable(this.options);
    }

    protected InputField(Parcel in) {
        this.name = in.readString();
        this.label = in.readString();
        this.description = in.readString();
        this.type = in.readString();
        this.regExp = in.readString();
        this.invalidationErrMsg = in.readString();
        // A list written as null reads back as null.
        this.listOptions = in.createStringArrayList();
        this.options = (Options) in.readSerializable();
    }

    public static final Parcelable.Creator<InputField> CREATOR = new Parcelable.Creator<InputField>() {
        @Override
        public InputField createFromParcel(Parcel source) {
            return new InputField(source);
        }

        @Override
        public InputField[] newArray(int size) {
            return new InputField[size];
        }
    };
}

/*
 * Models one entry in the recents list and converts it between three forms: a server transaction,
 * a stored JsonObject and an on-screen row. getRecentRecord picks a concrete subclass from the
 * transaction and service type, then fills name, time and image path in the base.
 * createSerializedObject writes the base fields and lets the subclass add its own, and
 * getRecentsRecordFromJsonObject with the JsonObject constructor reads them back. setView and
 * setImage draw the row, handleClick opens the activity named by className, and compareTo puts
 * add-money entries first and the rest newest first.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.lorvinor.olamoneyrest.models.RecentsEnum.TYPE_ADD_MONEY_DORTARIX;
import static com.lorvinor.olamoneyrest.models.RecentsEnum.TYPE_ADD_MONEY_PAYU;
import static com.lorvinor.olamoneyrest.models.RecentsEnum.TYPE_ADD_MONEY_UPI;

/**
 * Subclasses supply the row binding, extra JSON fields, click extras, analytics tagging and a
 * fallback icon, while the base holds the fields shared by parsing, storage, drawing and clicks.
 */
public abstract class RecentsRecord implements Comparable<RecentsRecord>{

    private static final String TAG = RecentsRecord.class.toString();

    public String title;
    public String desc;
    /**
     * Name of a drawable in this app's package, resolved at draw time with getIdentifier; when
     * empty, the subclass default icon is used.
     */
    public String imageName;
    /**
     * Either an http URL that setImage loads with Glide, the values "1" or "2" that setImage
     * checks for, or any other value, which setImage treats like "1".
     */
    public String imagePath;
    public RecentsEnum type;
    /**
     * Fully qualified activity class name that handleClick loads by reflection.
     */
    public String className;
    public String number;
    /**
     * Milliseconds since the epoch from the transaction date; stays 0 when the date is missing or
     * fails to parse, and a 0 is left out of the stored JSON.
     */
    public long time;
    public String name;

    public RecentsRecord() {}

    /**
     * Returns null when the transaction, its details or its transactionType is null, or when the
     * type and service pair has no subclass, for example servicepayment with serviceType water or
     * an unknown transactionType. Service types are compared lower-cased, so Electricity and
     * ELECTRICITY both give an electricity record. Mobile, data card and peer records get the
     * whole transaction; the others get only the details.
     */
    @Nullable
    public static RecentsRecord getRecentRecord(Context context, RecentsTransaction recentsTransaction) {

        RecentsRecord record = null;

        if (recentsTransaction != null) {
            RecentsTransactionsDetails details = recentsTransaction.details;

            if (details != null) {
                String transactionType = details.transactionType;

                if (transactionType != null) {
                    switch (transactionType) {
                        case "servicepayment":
                            // A switch on a null String throws, so a null serviceType becomes the
                            // empty string, which lands in default and gives no record.
                            switch (details.serviceType != null ? details.serviceType.toLowerCase() : "") {
                                case "electricity":
                                    record = new ElectricityRecentsRecord(context, details);
                                    break;
                                case "gas":
                                    record = new GasRecentsRecord(context, details);
                                    break;
                                case "dth":
                                    record = new DTHRecentsRecord(context, details);
                                    break;
                                case "mobile":
                                    record = new MobileRecentsRecord(context, recentsTransaction);
                                    break;
                                case "datacard":
                                    record = new DataCardRecentsRecord(context, recentsTransaction);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "peer":
                            record = new P2PRecentsRecord(context, recentsTransaction);
                            break;
                        // Any pg service other than upi, payzapp and dortarix falls back to a PayU
                        // record. A null serviceType gives no record.
                        case "pg":
                            String serviceType = details.serviceType;
                            if (serviceType != null) {
                                switch (serviceType.toLowerCase()) {
                                    case "upi":
                                        record = new UpiRecentsRecord(context, details);
                                        break;
                                    case "payzapp":
                                        // no recents record for PayZapp
                                        break;
                                    case "dortarix":
                                        record = new DortarixRecentsRecord(context, details);
                                        break;
                                    default:
                                        record = new PayURecentsRecord(context, details);
                                        break;
                                }
                            }
                            break;

                        default:
                            break;

                    }
                    // These base fields are set after the subclass constructor has run: name only
                    // when the subclass left it empty, time and imagePath whenever the details
                    // carry them.
                    if (record != null) {
                        if(TextUtils.isEmpty(record.name)) {
                            // Falls back to the target user's name when those details exist, else
                            // to an empty string.
                            record.name = recentsTransaction.targetUserDetailsUdf != null ? recentsTransaction.targetUserDetailsUdf.name : "";
                        }
                        if (details.date != null) {
                            // A date that does not match the pattern is dropped without logging
                            // and time stays 0.
                            try {
                                // The pattern is day, short month name, four-digit year, then
                                // 12-hour time with an AM/PM marker; Locale.US makes month and
                                // marker text parse in English whatever the device locale.
                                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);
                                Date date = formatter.parse(recentsTransaction.details.date);

                                if (date != null) {
                                    record.time = date.getTime();
                                }
                            } catch (ParseException e) {
                            }
                        }
                        // Only a non-empty path replaces imagePath; setImagePath turns it into a
                        // full URL-style path.
                        record.setImagePath(context, details.imagePath);
                    }
                }
            }
        }

        return record;
    }

    public abstract void setView(Context context, RecentsAdapter.RecentsViewHolder viewHolder, boolean isKycShown);

    /**
     * Rebuilds a record saved by createSerializedObject, picking the subclass from the stored
     * type. Enum values with no case here, such as TYPE_METRO or TYPE_PREPAID, and any string
     * getRecentsEnum maps to null give null. Recharge and bill variants of mobile and of data card
     * share one subclass each.
     */
    @Nullable
    public static RecentsRecord getRecentsRecordFromJsonObject(JsonObject serializedData) {
        RecentsEnum recentsEnum = RecentsEnum.getRecentsEnum(serializedData.get("type").getAsString());
        if (recentsEnum != null) {
            switch (recentsEnum) {
                case TYPE_ADD_MONEY_PAYU:
                    return new PayURecentsRecord(serializedData);
                case TYPE_ADD_MONEY_DORTARIX:
                    return new DortarixRecentsRecord(serializedData);
                case TYPE_ADD_MONEY_UPI:
                    return new UpiRecentsRecord(serializedData);
                case TYPE_P2P:
                    return new P2PRecentsRecord(serializedData);
                case TYPE_MOBILE_RECHARGE:
                case TYPE_MOBILE_BILL:
                    return new MobileRecentsRecord(serializedData);
                case TYPE_DTH:
                    return new DTHRecentsRecord(serializedData);
                case TYPE_ELECTRICITY:
                    return new ElectricityRecentsRecord(serializedData);
                case TYPE_GAS:
                    return new GasRecentsRecord(serializedData);
                case TYPE_DATA_CARD_RECHARGE:
                case TYPE_DATA_CARD_BILL:
                    return new DataCardRecentsRecord(serializedData);
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Subclass hook called last by createSerializedObject; its keys share one object with the base
     * keys, so adding a key that already exists replaces the base value.
     */
    public abstract void addFieldsInSerializableObject(JsonObject data);

    /**
     * Each null field is left out rather than written as JSON null, and time is written only when
     * positive, so the JsonObject constructor leaves those fields at null or 0 on reading. type is
     * written with toString and read back through RecentsEnum.getRecentsEnum, so the two must
     * agree.
     */
    @NonNull
    public JsonObject createSerializedObject() {
        JsonObject serializedData = new JsonObject();

        if (title != null) {
            serializedData.addProperty("title", title);
        }
        if (desc != null) {
            serializedData.addProperty("desc", desc);
        }
        if (imageName != null) {
            serializedData.addProperty("imageName", imageName);
        }
        if (imagePath != null) {
            serializedData.addProperty("imagePath", imagePath);
        }
        if (type != null) {
            serializedData.addProperty("type", type.toString());
        }
        if (className != null) {
            serializedData.addProperty("className", className);
        }
        if (number != null) {
            serializedData.addProperty("number", number);
        }
        if (time > 0) {
            serializedData.addProperty("time", time);
        }
        if (name != null) {
            serializedData.addProperty("name", name);
        }

        addFieldsInSerializableObject(serializedData);
        return serializedData;
    }

    /**
     * A null context does nothing. If className names no class, Class.forName throws before the
     * intent is built, so only the log runs: no extras, no analytics, no activity.
     */
    public void handleClick(Context context, boolean showOnlyEnabledRecents, boolean isKycShown) {
        if (context != null) {
            if (!TextUtils.isEmpty(className)) {
                try {
                    Intent intent = new Intent(context, Class.forName(className));
                    intent.putExtra("from_recent", true);
                    intent.putExtra("image_name", imageName);
                    intent.putExtra("uri_path", imagePath);
                    intent.putExtra("name", desc);
                    intent.putExtra("kyc_shown", isKycShown);
                    intent.putExtra("number", number);
                    intent.putExtra("type", RechargeTypeEnum.getRechargeType(type));
                    // Runs after the base extras, so a subclass can add more or replace a base key
                    // such as number.
                    addExtrasForClickIntent(intent);
                    // Tagged before startActivity, so the click is already recorded if
                    // startActivity then throws.
                    tagRecentClickLocalytics(showOnlyEnabledRecents);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    OlaLog.logInfo(TAG, "Wrong class name: " + className);
                }
            } else {
                OlaLog.logInfo(TAG, "Empty class name " );
            }
        }
    }

    public abstract void addExtrasForClickIntent(Intent intent);
    public abstract void tagRecentClickLocalytics(boolean showOnlyEnabledRecents);

    @DrawableRes
    public abstract int getDefaultImageResId();

    /**
     * Chooses the icon source in this order: a Glide load when imagePath is an http URL, else a
     * letter tile from desc, else the drawable, else a transparent image; "2" in imagePath skips
     * the letter tile. The drawable is imageName looked up by name, or getDefaultImageResId when
     * imageName is empty.
     */
    void setImage(Context context, ImageView imageView, RecentsRecord record) {
        if (context != null) {
            // c and f are 30 and 13 density-independent pixels in real pixels; on a density 2.0
            // screen they are 60 and 26.
            float density = context.getResources().getDisplayMetrics().density;
            float c = 30 * density;
            float f = 13 * density;
            int resID;
            // Use Icon if present in the local drawables otherwise use default icons
            if (TextUtils.isEmpty(record.imageName)) {
                resID = getDefaultImageResId();
            } else {
                // getIdentifier returns 0 when no drawable has that name; Utils.isValidResource
                // decides below whether the id gets used.
                resID = context.getResources().getIdentifier(record.imageName , "drawable", context.getPackageName());
            }

            String imageText = record.desc;

            if (!TextUtils.isEmpty(imagePath) && imagePath.startsWith("http")) {
                // The local drawable serves as the Glide placeholder only when it is a valid
                // resource; otherwise Glide loads with default options.
                RequestOptions options = Utils.isValidResource(resID) ? RequestOptions.placeholderOf(ContextCompat.getDrawable(context, resID)) : new RequestOptions();

                Glide.with(context)
                        .load(imagePath)
                        .apply(options)
                        .into(imageView);

            } else if ("1".equals(imagePath)) {
                setImage(context, imageView, imageText, resID, c, f);

            } else if ("2".equals(imagePath)) {
                // Null text skips the letter tile, leaving the drawable or, failing that, a
                // transparent image.
                setImage(context, imageView, null, resID, c, f);

            } else {
                // Any other imagePath, including null or one not starting with http, takes the
                // same path as "1".
                setImage(context, imageView, imageText, resID, c, f);
            }
        }
    }

    /**
     * A letter tile from the first character of imageText wins over the drawable; the drawable is
     * used only when the text is null or empty.
     */
    private void setImage(Context context, ImageView imageView, String imageText, int resID, float c, float f) {
        if (!TextUtils.isEmpty(imageText)) {
            BitmapDrawable bitmapDrawable = Utils.createLetterDrawable(context, imageText.charAt(0), c, f);
            imageView.setImageBitmap(bitmapDrawable.getBitmap());
        } else if (Utils.isValidResource(resID)) {
            imageView.setImageResource(resID);
        } else {
            // clear old image
            imageView.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Joins base path, response path, density folder and index.png with slashes: base B, path p
     * and folder F give B/p/F/index.png. A null or empty path leaves the current imagePath as it
     * was.
     */
    public void setImagePath(Context context, String pathFromResponse) {
        if (!TextUtils.isEmpty(pathFromResponse)) {
            imagePath = OMSessionInfo.getInstance().getRecentImageBasePath() + "/" + pathFromResponse + "/" + Utils.getDeviceDensityFolder(context) + "/index.png";
        }
    }

    /**
     * Reads back the keys createSerializedObject writes; each missing key leaves its field at null
     * or 0, and type becomes whatever getRecentsEnum returns for the stored string.
     */
    public RecentsRecord(JsonObject data) {
        JsonElement jsonElement;

        jsonElement = data.get("title");
        if (jsonElement != null) {
            title = jsonElement.getAsString();
        }
        jsonElement = data.get("desc");
        if (jsonElement != null) {
            desc = jsonElement.getAsString();
        }
        jsonElement = data.get("imageName");
        if (jsonElement != null) {
            imageName = jsonElement.getAsString();
        }
        jsonElement = data.get("imagePath");
        if (jsonElement != null) {
            imagePath = jsonElement.getAsString();
        }
        jsonElement = data.get("type");
        if (jsonElement != null) {
            type = RecentsEnum.getRecentsEnum(jsonElement.getAsString());
        }
        jsonElement = data.get("className");
        if (jsonElement != null) {
            className = jsonElement.getAsString();
        }
        jsonElement = data.get("number");
        if (jsonElement != null) {
            number = jsonElement.getAsString();
        }
        jsonElement = data.get("time");
        if (jsonElement != null) {
            time = jsonElement.getAsLong();
        }
        jsonElement = data.get("name");
        if (jsonElement != null) {
            name = jsonElement.getAsString();
        }

    }

    // add money always comes before a transaction which is not add money
    @Override
    public int compareTo(@NonNull RecentsRecord o) {
        // The add-money types are TYPE_ADD_MONEY_PAYU, TYPE_ADD_MONEY_DORTARIX and
        // TYPE_ADD_MONEY_UPI, and once either side is one of them, time plays no part in the
        // result.
        if (type == TYPE_ADD_MONEY_PAYU
                || type == TYPE_ADD_MONEY_DORTARIX
                || type == TYPE_ADD_MONEY_UPI
                || o.type == TYPE_ADD_MONEY_PAYU
                || o.type == TYPE_ADD_MONEY_DORTARIX
                || o.type == TYPE_ADD_MONEY_UPI) {

            // Two add-money records compare equal, so a stable sort keeps their existing order.
            if (type == TYPE_ADD_MONEY_PAYU
                    || type == TYPE_ADD_MONEY_DORTARIX
                    || type == TYPE_ADD_MONEY_UPI) {
                return (o.type == TYPE_ADD_MONEY_PAYU
                        || o.type == TYPE_ADD_MONEY_DORTARIX
                        || o.type == TYPE_ADD_MONEY_UPI) ? 0 : -1;
            }

            // Reached only when o is add-money and this record is not, so this record sorts after
            // o.
            return 1;
        }

        // The remaining records sort newest first: with time 200 and o.time 100, value is -100 and
        // the result is -1, so this record comes before o. A record whose time stayed 0 sorts
        // after all dated ones.
        long value = o.time - time;

        if (value > 0) {
            return 1;
        } else if (value == 0){
            return 0;
        }

        return -1;
    }
}

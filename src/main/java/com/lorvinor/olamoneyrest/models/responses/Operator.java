/*
 * Describes a recharge or bill-pay operator sent by the server. It moves between Android
 * components as a Parcel, or into storage as an EntityOperator. The Parcel constructor and
 * writeToParcel handle the same fields in the same order, because a Parcel is read back by
 * position. Helper methods turn the string flags into UI rules, and the image URLs depend on the
 * cached operators list.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.database.entities.EntityOperator;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.List;
import java.util.Locale;

public class Operator implements Parcelable {
    public String operator;
    public String imagePath;
    public String operatorDesc;
    public String operatorName;
    public String operatorStatusMsg;
    public String type;
    public String typeOfPlan;
    public boolean isBBPSTransaction;
    public String fetchRequirement;
    public String amountAllowed;
    public String minAmountLimit;
    public List<InputField> inputFields;

    public Operator() {
    }

    public Operator(String operatorName) {
        this.operatorName = operatorName;
    }

    /**
     * The boolean travels as one byte, where any nonzero value means true.
     */
    protected Operator(Parcel in) {
        operator = in.readString();
        imagePath = in.readString();
        operatorDesc = in.readString();
        operatorName = in.readString();
        operatorStatusMsg = in.readString();
        type = in.readString();
        typeOfPlan = in.readString();
        isBBPSTransaction = in.readByte() != 0;
        fetchRequirement = in.readString();
        amountAllowed = in.readString();
        minAmountLimit = in.readString();
        inputFields = in.createTypedArrayList(InputField.CREATOR);
    }

    public static final Creator<Operator> CREATOR = new Creator<Operator>() {
        @Override
        public Operator createFromParcel(Parcel in) {
            return new Operator(in);
        }

        @Override
        public Operator[] newArray(int size) {
            return new Operator[size];
        }
    };

    /**
     * True for every non-BBPS operator; a BBPS operator qualifies only when fetchRequirement is
     * MANDATORY or OPTIONAL.
     */
    public boolean supportsFetchBill() {
        return !isBBPSTransaction || supportsMobileFetchBill();
    }

    public boolean supportsMobileFetchBill() {
        // A null fetchRequirement gives false rather than throwing, because the constant is the
        // receiver of equals.
        return "MANDATORY".equals(fetchRequirement) || "OPTIONAL"
                .equals(fetchRequirement);
    }

    /**
     * Only BBPS operators can change the amount, and not when amountAllowed is EXACT; a null
     * amountAllowed counts as changeable.
     */
    public boolean canChangeAmount() {
        return isBBPSTransaction && !"EXACT".equals(amountAllowed);
    }

    public double getMinimumAmountAllowed() {
        try {
            // The limit is divided by 100 and rounded to two decimals, so "1050" gives 10.5.
            // Locale.US keeps a dot separator so the second parse succeeds, and a null or
            // non-numeric limit falls to 0.
            return Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(minAmountLimit) / 100));
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getPopImageUrl(Context mContext) {
        // The path is base/imagePath/popup/density/index.png; with no cached list there is no
        // base, so an empty string is returned.
        if (OperatorUtils.loadOperatorsCache(mContext) == null) return "";
        return OperatorUtils.loadOperatorsCache(mContext).imageBasePath + "/" + imagePath + "/" + "popup" + "/" + Utils
                .getDeviceDensityFolder(mContext) + "/index.png";
    }

    /**
     * Same as getPopImageUrl but without the popup segment.
     */
    public String getImageUrl(Context mContext) {
        if (OperatorUtils.loadOperatorsCache(mContext) == null) return "";
        return OperatorUtils.loadOperatorsCache(mContext).imageBasePath + "/" + imagePath + "/" + Utils
                .getDeviceDensityFolder(mContext) + "/index.png";
    }

    /**
     * Passes 0L as the row id and takes the circle from the caller; input fields are set after
     * construction.
     */
    public EntityOperator convertToEntity(String circle, String circleId) {
        EntityOperator operator1 = new EntityOperator(0L, operator, imagePath, operatorDesc,
                operatorName, operatorStatusMsg, type, typeOfPlan, isBBPSTransaction, fetchRequirement, amountAllowed,
                minAmountLimit, circle, circleId);
        operator1.setInputFields(inputFields);
        return operator1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operator);
        dest.writeString(imagePath);
        dest.writeString(operatorDesc);
        dest.writeString(operatorName);
        dest.writeString(operatorStatusMsg);
        dest.writeString(type);
        dest.writeString(typeOfPlan);
        dest.writeByte((byte) (isBBPSTransaction ? 1 : 0));
        dest.writeString(fetchRequirement);
        dest.writeString(amountAllowed);
        dest.writeString(minAmountLimit);
        dest.writeTypedList(inputFields);
    }
}

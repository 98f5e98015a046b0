/*
 * Parcelable holder for the texts of an error screen: screen title, error message, retry message,
 * detail title and a list of detail lines. writeToParcel and the Parcel constructor use the same
 * field order, and CREATOR lets the platform rebuild instances, for example after passing them in
 * a Bundle.
 */
package com.razorpay.upi.turbo_view.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelErrorView implements Parcelable {

    private String errorMsg;
    private ArrayList<String> detailBlockMsgs;
    private String detailTitle;
    private String screenTitle;
    private String retryMsg;

    /**
     * The list is stored by reference, so later changes by the caller show up here.
     */
    public ModelErrorView(String screenTitle, String errorMsg, String retryMsg, String detailTitle, ArrayList<String> detailBlockMsgs) {
        this.screenTitle = screenTitle;
        this.errorMsg = errorMsg;
        this.retryMsg = retryMsg;
        this.detailTitle = detailTitle;
        this.detailBlockMsgs = detailBlockMsgs;
    }

    /**
     * Reads in the order writeToParcel writes: screenTitle, errorMsg, retryMsg, detailTitle, then
     * the list; reordering one side without the other shifts every later field.
     */
    public ModelErrorView(Parcel in) {
        this.screenTitle = in.readString();
        this.errorMsg = in.readString();
        this.retryMsg = in.readString();
        this.detailTitle = in.readString();
        // Gives null when a null list was written, and a new list otherwise.
        this.detailBlockMsgs = in.createStringArrayList();
    }

    public static final Parcelable.Creator<ModelErrorView> CREATOR = new Creator<ModelErrorView>() {
        @Override
        public ModelErrorView createFromParcel(Parcel source) {
            return new ModelErrorView(source);
        }

        @Override
        public ModelErrorView[] newArray(int size) {
            return new ModelErrorView[size];
        }
    };

    public ArrayList<String> getDetailBlockMsgs() {
        return detailBlockMsgs;
    }

    public String getDetailTitle() {
        return detailTitle;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getRetryMsg() {
        return retryMsg;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public void setDetailBlockMsgs(ArrayList<String> detailBlockMsgs) {
        this.detailBlockMsgs = detailBlockMsgs;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setRetryMsg(String retryMsg) {
        this.retryMsg = retryMsg;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly.
        dest.writeString(this.screenTitle);
        dest.writeString(this.errorMsg);
        dest.writeString(this.retryMsg);
        dest.writeString(this.detailTitle);
        dest.writeStringList(this.detailBlockMsgs);
    }
}

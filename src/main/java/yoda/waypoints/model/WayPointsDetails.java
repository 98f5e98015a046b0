package yoda.waypoints.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A stop of a ride: where it is, how it was picked (favourite, search result or recent place)
 * and, once the ride runs, whether it was reached. dropType carries the ordinal of the drop type,
 * -1 for an untyped point.
 */
public class WayPointsDetails implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("lat")
    private double lat;

    @SerializedName("lng")
    private double lng;

    @SerializedName("place_id")
    private String placeId;

    @SerializedName("address")
    private String address;

    @SerializedName("place_type")
    private String placeType;

    @SerializedName("flat_detail")
    private String flatDetail;

    @SerializedName("locality")
    private String locality;

    @SerializedName("drop_type")
    private int dropType;

    @SerializedName("favourite_id")
    private String favouriteId;

    @SerializedName("google_place_id")
    private String googlePlaceId;

    @SerializedName("recent_type")
    private String recentType;

    @SerializedName("result_uid")
    private String resultUid;

    @SerializedName("result_score")
    private String resultScore;

    @SerializedName("api_version")
    private String apiVersion;

    @SerializedName("stop_status")
    private String stopStatus;

    @SerializedName("serial_id")
    private String serialId;

    @SerializedName("name")
    private String name;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("landmark")
    private String landmark;

    @SerializedName("eta")
    private String eta;

    public WayPointsDetails() {
        this.dropType = -1;
    }

    public WayPointsDetails(String id,
            double lat,
            double lng,
            String placeId,
            String address,
            String placeType,
            String flatDetail,
            String locality,
            int dropType,
            String favouriteId,
            String googlePlaceId,
            String recentType,
            String resultUid,
            String resultScore,
            String apiVersion,
            String stopStatus,
            String serialId,
            String name,
            String landmark,
            String eta) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.placeId = placeId;
        this.address = address;
        this.placeType = placeType;
        this.flatDetail = flatDetail;
        this.locality = locality;
        this.dropType = dropType;
        this.favouriteId = favouriteId;
        this.googlePlaceId = googlePlaceId;
        this.recentType = recentType;
        this.resultUid = resultUid;
        this.resultScore = resultScore;
        this.apiVersion = apiVersion;
        this.stopStatus = stopStatus;
        this.serialId = serialId;
        this.name = name;
        this.landmark = landmark;
        this.eta = eta;
    }

    protected WayPointsDetails(Parcel in) {
        id = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        placeId = in.readString();
        address = in.readString();
        placeType = in.readString();
        flatDetail = in.readString();
        locality = in.readString();
        dropType = in.readInt();
        favouriteId = in.readString();
        googlePlaceId = in.readString();
        recentType = in.readString();
        resultUid = in.readString();
        resultScore = in.readString();
        apiVersion = in.readString();
        stopStatus = in.readString();
        serialId = in.readString();
        name = in.readString();
        landmark = in.readString();
        eta = in.readString();
        phoneNumber = in.readString();
    }

    public static final Creator<WayPointsDetails> CREATOR = new Creator<WayPointsDetails>() {
        @Override
        public WayPointsDetails createFromParcel(Parcel in) {
            return new WayPointsDetails(in);
        }

        @Override
        public WayPointsDetails[] newArray(int size) {
            return new WayPointsDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(placeId);
        dest.writeString(address);
        dest.writeString(placeType);
        dest.writeString(flatDetail);
        dest.writeString(locality);
        dest.writeInt(dropType);
        dest.writeString(favouriteId);
        dest.writeString(googlePlaceId);
        dest.writeString(recentType);
        dest.writeString(resultUid);
        dest.writeString(resultScore);
        dest.writeString(apiVersion);
        dest.writeString(stopStatus);
        dest.writeString(serialId);
        dest.writeString(name);
        dest.writeString(landmark);
        dest.writeString(eta);
        dest.writeString(phoneNumber);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public String getFlatDetail() {
        return flatDetail;
    }

    public void setFlatDetail(String flatDetail) {
        this.flatDetail = flatDetail;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public int getDropType() {
        return dropType;
    }

    public void setDropType(int dropType) {
        this.dropType = dropType;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    public String getGooglePlaceId() {
        return googlePlaceId;
    }

    public void setGooglePlaceId(String googlePlaceId) {
        this.googlePlaceId = googlePlaceId;
    }

    public String getRecentType() {
        return recentType;
    }

    public void setRecentType(String recentType) {
        this.recentType = recentType;
    }

    public String getResultUid() {
        return resultUid;
    }

    public void setResultUid(String resultUid) {
        this.resultUid = resultUid;
    }

    public String getResultScore() {
        return resultScore;
    }

    public void setResultScore(String resultScore) {
        this.resultScore = resultScore;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getStopStatus() {
        return stopStatus;
    }

    public void setStopStatus(String stopStatus) {
        this.stopStatus = stopStatus;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }
}

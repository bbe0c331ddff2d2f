/*
 * Holds one delivery request and carries it between Android components as a Parcelable. Rows
 * arrive with details as JSON array text, which the constructor parses into a JSONArray.
 * getDetailsSummary reads that array as pairs of a type index and a count and renders them through
 * WaterSale.TYPES_NAMES string resources. writeToParcel and the Parcel constructor keep the same
 * field order, with details sent last as JSON text.
 */
package systems.welrinex.async.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

import systems.welrinex.async.out.WaterSale;

public class DeliveryRequestEntity implements Parcelable{

    /**
     * This is the Creator that Parcelable requires; createFromParcel hands the Parcel to the
     * protected constructor below.
     */
    public static final Creator<DeliveryRequestEntity> CREATOR = new Creator<DeliveryRequestEntity>() {
        @Override
        public DeliveryRequestEntity createFromParcel(Parcel in) {
            return new DeliveryRequestEntity(in);
        }

        @Override
        public DeliveryRequestEntity[] newArray(int size) {
            return new DeliveryRequestEntity[size];
        }
    };
    private String id;
    private String name;
    private String telephone;
    private String latitude;
    private String longitude;
    private String alias;
    private String locationDescription;
    private int status;
    /**
     * Holds parsed [type index, count] pairs, which is how getDetailsSummary reads them.
     */
    private JSONArray details;
    private String dateCreated;
    private String timePreferred;

    /**
     * Takes details as JSON text so that database rows can be passed straight in; every other
     * value is stored as given.
     */
    public DeliveryRequestEntity(String id, String name, String telephone,
                                 String latitude, String longitude, String alias, String locationDescription,
                                 int status, String details, String dateCreated, String timePreferred) {
        this.id = id;
        this.name = name;
        this.telephone = telephone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.alias = alias;
        this.locationDescription = locationDescription;
        this.status = status;
        this.dateCreated = dateCreated;
        this.timePreferred = timePreferred;
        // If details is not valid JSON array text, the stack trace is printed and details is
        // left empty; the other fields are still set.
        try {
            this.details = new JSONArray(details);
        } catch (JSONException e) {
            e.printStackTrace();
            this.details = new JSONArray();
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with details last. Changing
     * only one side would shift every later field.
     */
    protected DeliveryRequestEntity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.telephone = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.alias = in.readString();
        this.locationDescription = in.readString();
        this.status = in.readInt();
        this.dateCreated = in.readString();
        this.timePreferred = in.readString();
        try {
            this.details = new JSONArray(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public JSONArray getDetails() {
        return details;
    }

    public void setDetails(JSONArray details) {
        this.details = details;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getTimePreferred() {
        return timePreferred;
    }

    public void setTimePreferred(String timePreferred) {
        this.timePreferred = timePreferred;
    }

    /**
     * Turns [[0,3],[2,1]] into "<name of type 0>: 3, <name of type 2>: 1". Element 0 of each pair
     * indexes WaterSale.TYPES_NAMES, and that entry is passed to getString; element 1 is the
     * count. A pair that fails to read as JSON is logged and left out, and an empty array gives
     * "".
     */
    public String getDetailsSummary(Context context) {
        String result = "";
        for (int i = 0; i < details.length(); i++){
            try {
                result += context.getString(WaterSale.TYPES_NAMES[details.getJSONArray(i).getInt(0)])
                        + ": " + details.getJSONArray(i).getInt(1) + ", ";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Drop the trailing ", " separator
        if (result.length() >= 2) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(telephone);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(alias);
        dest.writeString(locationDescription);
        dest.writeInt(status);
        dest.writeString(dateCreated);
        dest.writeString(timePreferred);
        // details goes last as its JSON text, and the Parcel constructor parses it back into a
        // JSONArray.
        dest.writeString(details.toString());
    }
}

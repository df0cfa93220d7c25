/*
 * Read-only details of a search result: fee and tax percentage, a uzba count, contact and map
 * data, policy and penalty text, check-in and check-out times, images and amenities.
 */
package ae.quadebex.camelstay.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchResult implements Serializable {

    private int gstPercentage;
    private double uzbaFees;
    private int uzbaCount;
    private String contactNumber;
    private String policies;
    private String mapLocation;
    private String penalties;
    /**
     * By default the capitalised field names act as their own JSON keys. getCheckoutTime returns
     * CheckOutTime despite the different casing.
     */
    private String CheckinTime;
    private String CheckOutTime;
    /**
     * Maps the JSON key "Images" to the lower-case field.
     */
    @SerializedName("Images")
    private List<String> images;
    private List<Amenity> amenities;


    public List<Amenity> getAmenities() {
        return amenities;
    }

    public String getPenalties() {
        return penalties;
    }

    public double getUzbaFees() {
        return uzbaFees;
    }

    public int getGstPercentage() {
        return gstPercentage;
    }

    public List<String> getImages() {
        return images;
    }

    public int getUzbaCount() {
        return uzbaCount;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getPolicies() {
        return policies;
    }

    public String getMapLocation() {
        return mapLocation;
    }

    public String getCheckinTime() {
        return CheckinTime;
    }

    public String getCheckoutTime() {
        return CheckOutTime;
    }
}

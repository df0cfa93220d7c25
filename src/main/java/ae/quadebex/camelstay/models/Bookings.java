/*
 * Holds a list of booking records, each a BookingsItem with dates, fees, party size, payment
 * references, images and amenities. The Gson annotation shows the data is parsed from JSON, where
 * each field name is its own key unless annotated. Items are Serializable so a single booking can
 * be passed on by itself, while the wrapping list class is not.
 */
package ae.quadebex.camelstay.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bookings {

    public List<BookingsItem> getBookings() {
        return bookings;
    }

    private List<BookingsItem> bookings;

    /**
     * One booking, whose getters return the parsed values unchanged. Only the upcoming flag, the
     * creation date and the success flag have setters, so code can adjust those after parsing.
     */
    public class BookingsItem implements Serializable {

        private String bookingReferenceNumber;
        private String dateFrom;
        private String dateTo;
        /**
         * Status is kept both as a numeric code and as ready-made display text; this class derives
         * neither from the other.
         */
        private int bookingStatus;
        private String displayBookingStatus;
        /**
         * The JSON key here is "isUpComing" as written, while the accessors are isUpComing and
         * setUpComing.
         */
        private boolean isUpComing;
        private int userId;
        private int bookingId;
        private int uzbaId;

        /**
         * Amounts are stored as parsed; totalFees is not computed here from regularFees, taxAmount
         * or gstPercentage.
         */
        private float regularFees;
        private float totalFees;
        private float taxAmount;
        private int gstPercentage;
        private int totalPeople;
        private int totalCamels;
        private String transactionReference;
        private String paymentReference;
        private String contactNumber;
        private String mapLocation;
        /**
         * Maps the capitalised JSON key "Images" onto this lower-case field.
         */
        @SerializedName("Images")
        private List<String> images;
        private ArrayList<Amenity> amenities;
        private boolean IsSuccess;
        private String createdDate;


        public String getBookingReferenceNumber() {
            return bookingReferenceNumber;
        }

        public int getBookingId() {
            return bookingId;
        }

        public int getUzbaId() {
            return uzbaId;
        }

        public int getUserId() {
            return userId;
        }

        public String getDateFrom() {
            return dateFrom;
        }

        public String getDateTo() {
            return dateTo;
        }

        public float getRegularFees() {
            return regularFees;
        }

        public float getTotalFees() {
            return totalFees;
        }

        public float getTaxAmount() {
            return taxAmount;
        }

        public int getGstPercentage() {
            return gstPercentage;
        }

        public int getTotalPeople() {
            return totalPeople;
        }

        public int getTotalCamels() {
            return totalCamels;
        }

        public int getBookingStatus() {
            return bookingStatus;
        }

        public String getDisplayBookingStatus() {
            return displayBookingStatus;
        }

        public String getTransactionReference() {
            return transactionReference;
        }

        public String getPaymentReference() {
            return paymentReference;
        }

        public String getContactNumber() {
            return contactNumber;
        }

        public String getMapLocation() {
            return mapLocation;
        }

        public ArrayList<Amenity> getAmenities() {
            return amenities;
        }

        public List<String> getImages() {
            return images;
        }

        public boolean isUpComing() {
            return isUpComing;
        }

        public void setUpComing(boolean upComing) {
            isUpComing = upComing;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }

        public boolean isSuccess() {
            return IsSuccess;
        }

        public void setSuccess(boolean success) {
            IsSuccess = success;
        }
    }
}

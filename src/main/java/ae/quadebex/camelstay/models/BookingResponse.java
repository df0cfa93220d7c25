/*
 * Holds a booking id and request URI, exposed through getters only.
 */
package ae.quadebex.camelstay.models;

public class BookingResponse {

    int bookingId;

    String requestUri;

    public int getBookingId() {
        return bookingId;
    }

    public String getRequestUri() {
        return requestUri;
    }
}

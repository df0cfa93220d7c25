/*
 * Read-only description of one amenity: its text, whether it is included, and a count.
 * Serializable so it can travel with its parent objects.
 */
package ae.quadebex.camelstay.models;

import java.io.Serializable;

public class Amenity implements Serializable {
    private String amenitiesDescription;
    private boolean isIncluded;
    private int count;

    public String getAmenitiesDescription() {
        return amenitiesDescription;
    }

    public boolean isIncluded() {
        return isIncluded;
    }

    public int getCount() {
        return count;
    }
}

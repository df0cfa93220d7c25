package ae.quadebex.camelstay.models;

import java.io.Serializable;

/**
 * An included amenity as shown: its label, icon and count. Serializable, as it travels in
 * intents.
 */
public class AmenityData implements Serializable {

    private String title;
    private int image;
    private int count;

    public AmenityData(String title, int image, int count) {
        this.title = title;
        this.image = image;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }
}

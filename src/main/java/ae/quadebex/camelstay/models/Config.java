package ae.quadebex.camelstay.models;

/**
 * Office contacts shown in the drawer.
 */
public class Config {

    private String officeNumber;
    private String officeEmail;

    public String getOfficeNumber() {
        return officeNumber;
    }

    public String getOfficeEmail() {
        return officeEmail;
    }
}

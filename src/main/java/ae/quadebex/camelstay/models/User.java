package ae.quadebex.camelstay.models;

/**
 * The signed-in user; the token goes with every request that acts for the user.
 */
public class User {

    private int userId;
    private String fullName;
    private String email;
    private String mobileNumber;
    private String token;

    public int getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getToken() {
        return token;
    }
}

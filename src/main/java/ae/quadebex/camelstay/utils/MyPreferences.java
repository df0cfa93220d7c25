/*
 * Persists the signed-in user's session fields, office contact details and a first-run flag in the
 * app's default SharedPreferences. Every instance, including each new one from getInstance, reads
 * and writes that same store, so an instance holds no state of its own. Getters return fixed
 * defaults for absent keys, and the single-value setters each write one key through apply.
 */
package ae.quadebex.camelstay.utils;

import ae.quadebex.camelstay.models.User;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyPreferences {
    private static final String TOKEN = "token";
    private static final String USER_NAME = "userName";
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String USER_ID = "userId";
    private static final String IS_FIRST_TIME = "is_first_time";
    private static final String OFFICE_PHONE = "officePhone";
    private static final String OFFICE_EMAIL = "officeEmail";

    private final SharedPreferences prefs;

    public MyPreferences(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Creates a fresh wrapper on each call rather than caching one.
     */
    public static MyPreferences getInstance(Context context) {
        return new MyPreferences(context);
    }

    /**
     * A null user signs out by removing the five session keys, leaving the office details and the
     * first-time flag untouched. Otherwise all five keys are overwritten from the user.
     */
    public void setUser(User user) {
        SharedPreferences.Editor editor = prefs.edit();
        if (user == null) {
            editor.remove(TOKEN);
            editor.remove(USER_NAME);
            editor.remove(PHONE);
            editor.remove(EMAIL);
            editor.remove(USER_ID);
        } else {
            editor.putString(TOKEN, user.getToken());
            editor.putString(USER_NAME, user.getFullName());
            editor.putString(PHONE, user.getMobileNumber());
            editor.putString(EMAIL, user.getEmail());
            editor.putInt(USER_ID, user.getUserId());
        }
        // apply saves asynchronously, but getters see the new values at once.
        editor.apply();
    }

    public String getToken() {
        // Returns an empty string when no token is stored, for example after setUser(null).
        return prefs.getString(TOKEN, "");
    }

    public String getUserName() {
        return prefs.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME, userName);
        editor.apply();
    }

    public int getUserId() {
        // Returns 0 when no user id is stored.
        return prefs.getInt(USER_ID, 0);
    }

    public String getPhone() {
        return prefs.getString(PHONE, "");
    }

    public void setPhone(String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PHONE, phone);
        editor.apply();
    }

    public String getEmail() {
        return prefs.getString(EMAIL, "");
    }

    public void setEmail(String email) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EMAIL, email);
        editor.apply();
    }

    public String getOfficePhone() {
        // Falls back to a fixed default number until setOfficePhone stores one.
        return prefs.getString(OFFICE_PHONE, "0400000000");
    }

    public void setOfficePhone(String phone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(OFFICE_PHONE, phone);
        editor.apply();
    }

    public String getOfficeEmail() {
        // Same fallback pattern for the office email.
        return prefs.getString(OFFICE_EMAIL, "info@mail.example");
    }

    public void setOfficeEmail(String email) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(OFFICE_EMAIL, email);
        editor.apply();
    }

    public boolean isFirstTime() {
        // Defaults to true, so a fresh install or a cleared store reports a first run.
        return prefs.getBoolean(IS_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_FIRST_TIME, firstTime);
        editor.apply();
    }

    /**
     * Wipes every key, including the office details and the first-time flag. commit writes
     * synchronously before returning.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

}

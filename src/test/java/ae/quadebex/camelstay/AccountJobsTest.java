/*
 * Drives the account flows end to end under Robolectric. Each test starts from the launcher, moves
 * only by following intents the app itself started, and checks screens, dialogs, toasts and
 * MyPreferences against what the local BookingApiServer holds. Users are either registered
 * straight through the API beforehand or created through the sign-up screens. Alerts are read
 * through title and message, which wait for a showing MyDialog. Sign-in results are handed back to
 * HomeActivity by hand, since Robolectric does not return them itself.
 */
package ae.quadebex.camelstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.quadebex.camelstay.models.User;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.MyPreferences;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** The account jobs (SCOPE.md 9-13, 20, 21), each from the launcher through the app's own intents. */
public class AccountJobsTest extends AppTestCase {

    /**
     * While signed out, the drawer's sign-in entry starts SigninActivity, and next follows that
     * intent.
     */
    private Activity openSignIn(HomeActivity home) throws Exception {
        click(home, R.id.signIn);
        return next(home);
    }

    /** Waits past the progress spinner for the newest MyDialog alert and gives its title. */
    private String title() throws Exception {
        // The instanceof test skips any other dialog that happens to be the latest one, so only a
        // MyDialog alert counts.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof MyDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString();
    }

    private String message() throws Exception {
        // Called only to wait until the alert shows; its title is dropped.
        title();
        return dialogMessage();
    }

    /** Picks a country in the sign-in screen's picker and returns the flag then shown. */
    private int pickCountry(Activity signin, int position) throws Exception {
        click(signin, R.id.rl_countryContainer);
        ListView list = dialog().findViewById(R.id.lv_list);
        // The picker is expected to list six countries.
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, position, position);
        idle(10);
        // The flag is compared by the drawable resource the ImageView was created from.
        return shadowOf(((ImageView) signin.findViewById(R.id.iv_country)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signInStoresTheUserAndTheDrawerShowsIt() throws Exception {
        register("Salem Ali", "501234567", "salem@example.com", "123456");
        HomeActivity home = launch();
        Activity signin = openSignIn(home);

        // Index 1 gives the Saudi flag and code. Going back to index 0 leaves the UAE code in
        // place for the sign-in below.
        assertEquals(R.drawable.ic_flag_saudi, pickCountry(signin, 1));
        assertEquals("+966", text(signin, R.id.tv_country));
        assertEquals(R.drawable.ic_flag_uae, pickCountry(signin, 0));
        assertEquals("+971", text(signin, R.id.tv_country));

        click(signin, R.id.bt_login);
        // With both fields empty, the required-fields toast comes first.
        assertEquals(signin.getString(R.string.validation_required_empty), toast());

        EditText phone = signin.findViewById(R.id.et_phonenumber);
        phone.setText("0");
        // A lone zero is rewritten into the "(0)" prefix. The digits appended after it are
        // expected to reach preferences without the prefix and with the 971 code, as the stored
        // phone checked below shows.
        assertEquals("(0)", text(signin, R.id.et_phonenumber));
        phone.append("501234567");
        type(signin, R.id.et_password, "654321");
        click(signin, R.id.bt_login);
        // A wrong password gets the server's own message in an alert, not a local toast.
        assertEquals("Invalid mobile number or password", message());
        confirm();

        type(signin, R.id.et_password, "123456");
        click(signin, R.id.bt_login);
        MyPreferences prefs = MyPreferences.getInstance(signin);
        // Sign-in is a network call, so the test polls until a token is stored.
        waitFor("the stored user", () -> !prefs.getToken().isEmpty());
        assertEquals("Salem Ali", prefs.getUserName());
        assertEquals("971501234567", prefs.getPhone());
        assertEquals("salem@example.com", prefs.getEmail());
        assertEquals(1, prefs.getUserId());
        // On success the sign-in screen finishes itself.
        assertTrue(signin.isFinishing());

        // Hands HomeActivity a cancelled result with no data. The drawer is still expected to show
        // the stored user's name and the sign-out label.
        shadowOf(home).receiveResult(new Intent(home, SigninActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("Salem Ali", home.tv_userName.getText().toString());
        assertEquals(home.getString(R.string.sign_out), home.tv_signIn.getText().toString());
    }

    /** From the launcher through sign-up to its OTP screen. */
    private Activity signUpToOtp(String phone) throws Exception {
        Activity signin = openSignIn(launch());
        click(signin, R.id.signUp);
        Activity signup = next(signin);
        type(signup, R.id.et_name, "Mariam Saeed");
        type(signup, R.id.et_phonenumber, phone);
        type(signup, R.id.et_email, "mariam.s@example.com");
        type(signup, R.id.et_create_password, "246810");
        click(signup, R.id.register);
        // Sign-up first shows an alert, and the OTP screen is started once it is confirmed.
        assertEquals(signup.getString(R.string.alert_sign_up_success_message), message());
        confirm();
        return next(signup);
    }

    @Test
    public void signUpValidatesCreatesTheUserAndOpensItsOtpScreen() throws Exception {
        Activity signin = openSignIn(launch());
        click(signin, R.id.signUp);
        Activity signup = next(signin);
        // The terms link is expected to open an https page through a view intent.
        click(signup, R.id.terms);
        Intent browser = shadowOf(signup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
        type(signup, R.id.et_name, "Mariam Saeed");
        type(signup, R.id.et_phonenumber, "52123");
        // With the name filled and a five-digit number, the phone message comes before any
        // complaint about the empty email and password.
        click(signup, R.id.register);
        assertEquals(signup.getString(R.string.validation_mobile_number), toast());

        Activity otp = signUpToOtp("521234567");
        Intent intent = otp.getIntent();
        // The OTP screen gets the full number with its dialling code, the new user id as a string
        // (1 on a fresh server), and a four-digit code.
        assertEquals("971521234567", intent.getStringExtra("mobileNumber"));
        assertEquals("1", intent.getStringExtra("userId"));
        assertTrue(intent.getStringExtra("otp").matches("\\d{4}"));
        assertTrue(otp instanceof OtpSignupActivity);
    }

    @Test
    public void signUpOtpConfirmsTheUserAfterResendAndTheUserSignsIn() throws Exception {
        OtpSignupActivity otp = (OtpSignupActivity) signUpToOtp("521234567");
        // A five-digit code cannot match the four-digit OTP, so the incorrect-code toast is
        // expected.
        type(otp, R.id.et_enter_otp, "12345");
        click(otp, R.id.verify);
        assertEquals(otp.getString(R.string.validation_otp_incorrect), toast());

        // Resend is expected to be enabled once 30 seconds of main-looper time have passed.
        idle(30000);
        assertTrue(otp.findViewById(R.id.resend).isEnabled());
        click(otp, R.id.resend);
        assertEquals(otp.getString(R.string.alert_sign_up_success_message), message());
        confirm();
        // Resend replaces otpMessage with a new four-digit code, which is then typed back.
        assertTrue(otp.otpMessage.matches("\\d{4}"));
        type(otp, R.id.et_enter_otp, otp.otpMessage);
        click(otp, R.id.verify);
        assertEquals(otp.getString(R.string.alert_registration_done_title), title());
        confirm();

        // Confirming the registration-done alert starts the sign-in screen, where the new password
        // works.
        Activity signin = next(otp);
        type(signin, R.id.et_phonenumber, "521234567");
        type(signin, R.id.et_password, "246810");
        click(signin, R.id.bt_login);
        waitFor("the sign-in", () -> !MyPreferences.getInstance(signin).getToken().isEmpty());
        assertEquals("Mariam Saeed", MyPreferences.getInstance(signin).getUserName());
    }

    @Test
    public void forgotPasswordResetsItWithTheOtp() throws Exception {
        register("Hamad", "551112222", "hamad@example.com", "111111");
        Activity signin = openSignIn(launch());
        click(signin, R.id.forgotpassword);
        Activity forgot = next(signin);
        type(forgot, R.id.et_phonenumber, "559998888");
        click(forgot, R.id.send);
        // An unknown number gets the server's message in an alert.
        assertEquals("No account is registered with this mobile number", message());
        confirm();

        type(forgot, R.id.et_phonenumber, "551112222");
        click(forgot, R.id.send);
        assertEquals(forgot.getString(R.string.alert_sign_up_success_message), message());
        confirm();
        Activity otp = next(forgot);
        // The code is read from the intent extra that the forgot screen passed on.
        type(otp, R.id.et_enter_otp, otp.getIntent().getStringExtra("otp"));
        type(otp, R.id.et_create_password, "222222");
        click(otp, R.id.verify);
        assertEquals(otp.getString(R.string.alert_password_changed_title), title());
        confirm();

        Activity again = next(otp);
        type(again, R.id.et_phonenumber, "551112222");
        type(again, R.id.et_password, "111111");
        click(again, R.id.bt_login);
        // After the reset the old password is refused and the new one signs in.
        assertEquals("Invalid mobile number or password", message());
        confirm();
        type(again, R.id.et_password, "222222");
        click(again, R.id.bt_login);
        waitFor("the sign-in", () -> !MyPreferences.getInstance(again).getToken().isEmpty());
    }

    @Test
    public void signOutClearsTheUserAndTheServerDropsTheToken() throws Exception {
        register("Saif", "561234567", "saif@example.com", "123456");
        HomeActivity home = launch();
        signIn(home, "561234567", "123456");
        String token = MyPreferences.getInstance(home).getToken();

        click(home, R.id.signIn);
        // While signed in, the same drawer entry asks to sign out instead of opening sign-in.
        assertEquals(home.getString(R.string.alert_logout_title), title());
        confirm();
        // Sign-out is a network call. Once the token is cleared, the name is expected to be empty
        // too.
        waitFor("the sign-out", () -> MyPreferences.getInstance(home).getToken().isEmpty());
        assertEquals("", MyPreferences.getInstance(home).getUserName());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // Back home, the drawer shows the guest name and the sign-in label again.
        assertEquals("Guest", home.tv_userName.getText().toString());
        assertEquals(home.getString(R.string.signin), home.tv_signIn.getText().toString());

        // Calls the server directly with the old token in the token header. A 401 shows the server
        // no longer accepts it.
        HttpURLConnection profile = (HttpURLConnection) new URL(server.baseUrl() + "getUserProfile").openConnection();
        profile.setRequestProperty("version", "1.1");
        profile.setRequestProperty("token", token);
        assertEquals(401, profile.getResponseCode());
    }

    @Test
    public void outdatedAppGetsTheUpdateAlert() throws Exception {
        // A minimum version above the app's own makes the server reject the sign-in with the
        // update alert. Confirming opens a view intent for this package's store page.
        server.setMinimumVersion("9.9");
        Activity signin = openSignIn(launch());
        type(signin, R.id.et_phonenumber, "501234567");
        type(signin, R.id.et_password, "123456");
        click(signin, R.id.bt_login);
        assertEquals(signin.getString(R.string.version_update_title), title());
        confirm();
        Intent store = shadowOf(signin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + signin.getPackageName()));
    }

    @Test
    public void expiredSessionAlertLeadsToSignIn() throws Exception {
        HomeActivity home = launch();
        // Stores a user whose only field is a token the server does not know.
        MyPreferences.getInstance(home).setUser(new Gson().fromJson("{\"token\":\"stale\"}", User.class));
        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(1).select();
        // The tab switch above is expected to make a call that the server answers with 401,
        // raising the logout alert. Confirming it starts SigninActivity.
        assertEquals(home.getString(R.string.alert_logout_title), title());
        confirm();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(SigninActivity.class.getName(), intent.getComponent().getClassName());
    }
}

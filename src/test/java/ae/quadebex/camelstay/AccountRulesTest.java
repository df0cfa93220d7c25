/*
 * Checks the validation order, field marking and phone formatting of the account screens, building
 * each screen directly rather than from the launcher. It also checks how ApiCallback turns call
 * results into toasts and alerts. Fields are filled through submit, which leaves unlisted fields
 * as they were, so later steps in a test build on earlier input. A failing field is recognized by
 * its activated state.
 */
package ae.quadebex.camelstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.utils.MyDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** The rules the account screens rest on: validation order, the "(0)" prefix, and server errors. */
public class AccountRulesTest extends AppTestCase {

    /**
     * OTP screens read the number and the expected code from these extras, so the tests know which
     * code is correct.
     */
    private <T extends Activity> T screen(Class<T> type, String otp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (otp != null) {
            intent.putExtra("mobileNumber", "971501234567").putExtra("otp", otp);
        }
        // setup runs create, start and resume, so the screen's listeners are in place before any
        // click.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills the fields given as id/text pairs (null leaves a field empty), submits, gives the toast. */
    private String submit(Activity activity, int button, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            // Empty text is written for null, so a field filled by an earlier submit is cleared.
            type(activity, (Integer) fields[i], fields[i + 1] == null ? "" : (String) fields[i + 1]);
        }
        click(activity, button);
        // Toasts are not cleared between calls, so this reads whichever toast is newest.
        return toast();
    }

    @Test
    public void signInMessagesBothEmptyFirstThenPhoneThenPassword() {
        SigninActivity a = screen(SigninActivity.class, null);
        int phone = R.id.et_phonenumber, password = R.id.et_password;
        assertEquals(a.getString(R.string.validation_required_empty), submit(a, R.id.bt_login, phone, null, password, null));
        // With both fields empty, both the phone container and the password field are marked.
        assertTrue(a.rl_mobileContainer.isActivated() && a.et_password.isActivated());
        // "(0)" alone is no number.
        assertEquals(a.getString(R.string.validation_mobile_empty), submit(a, R.id.bt_login, phone, "(0)", password, "1"));
        // Once the password has text its mark is removed, leaving only the phone marked.
        assertFalse(a.et_password.isActivated());
        // An empty password is reported with the password hint text.
        assertEquals(a.getString(R.string.hint_login_passsword), submit(a, R.id.bt_login, phone, "501234567", password, null));
        assertFalse(a.rl_mobileContainer.isActivated());
    }

    @Test
    public void signInEyeShowsAndHidesOnlyATypedPassword() {
        SigninActivity a = screen(SigninActivity.class, null);
        int hidden = a.et_password.getInputType();
        click(a, R.id.view_eye);
        // With nothing typed, the eye leaves the input type as it was.
        assertEquals(hidden, a.et_password.getInputType());
        type(a, R.id.et_password, "123456");
        click(a, R.id.view_eye);
        // With six digits typed, the eye shows them as plain numbers and keeps the cursor at the
        // end, position 6. A second tap hides them again.
        assertEquals(InputType.TYPE_CLASS_NUMBER, a.et_password.getInputType());
        assertEquals(6, a.et_password.getSelectionEnd());
        click(a, R.id.view_eye);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, a.et_password.getInputType());
    }

    @Test
    public void signUpMessagesFollowTheFieldOrder() {
        SignupActivity a = screen(SignupActivity.class, null);
        int name = R.id.et_name, phone = R.id.et_phonenumber, email = R.id.et_email, password = R.id.et_create_password;
        // An empty name is reported even though the phone and email are also invalid, so the empty
        // check runs before the format checks.
        assertEquals(a.getString(R.string.validation_required_empty),
                submit(a, R.id.register, name, null, phone, "123", email, "x", password, "1"));
        assertEquals(a.getString(R.string.validation_mobile_number),
                submit(a, R.id.register, name, "Ali", phone, "(0)123456", email, "x", password, "1"));
        // The name keeps its earlier value. Seven digits pass the phone check, and the email given
        // here fails the email check.
        assertEquals(a.getString(R.string.validation_email),
                submit(a, R.id.register, phone, "1234567", email, "ali@mail", password, "1"));
        // Capitals, digits, hyphens and subdomains are valid.
        assertEquals(a.getString(R.string.validation_required_empty),
                submit(a, R.id.register, email, "Ali.b-c_d@Mail-2.co.uk", password, null));
        // A five-digit password gets the password message, and only its field stays marked.
        assertEquals(a.getString(R.string.validation_password), submit(a, R.id.register, password, "12345"));
        assertTrue(a.et_createPassword.isActivated());
        assertFalse(a.et_emailId.isActivated() || a.et_name.isActivated() || a.rl_mobileContainer.isActivated());
    }

    @Test
    public void forgotAndOtpMessagesPhoneThenOtpThenPassword() {
        ForgotActivity f = screen(ForgotActivity.class, null);
        assertEquals(f.getString(R.string.validation_required_empty), submit(f, R.id.send, R.id.et_phonenumber, null));
        // A six-digit number fails the forgot screen's phone check.
        assertEquals(f.getString(R.string.validation_mobile_number), submit(f, R.id.send, R.id.et_phonenumber, "123456"));

        OtpForgotActivity o = screen(OtpForgotActivity.class, "4321");
        int otp = R.id.et_enter_otp, password = R.id.et_create_password;
        // The expected code is 4321. Empty and wrong codes are reported before the empty password,
        // and the password messages appear once the code matches.
        assertEquals(o.getString(R.string.validation_otp_empty), submit(o, R.id.verify, otp, null, password, null));
        assertEquals(o.getString(R.string.validation_otp_incorrect), submit(o, R.id.verify, otp, "1234", password, null));
        assertEquals(o.getString(R.string.validation_required_empty), submit(o, R.id.verify, otp, "4321"));
        assertEquals(o.getString(R.string.validation_password), submit(o, R.id.verify, password, "12345"));
        assertTrue(o.et_password.isActivated());
        assertFalse(o.et_enterOTP.isActivated());

        OtpSignupActivity s = screen(OtpSignupActivity.class, "4321");
        assertEquals(s.getString(R.string.validation_otp_empty), submit(s, R.id.verify, otp, null));
        // Resend starts disabled on the sign-up OTP screen.
        assertFalse(s.tv_resend.isEnabled());
    }

    @Test
    public void aLoneLeadingZeroShowsAsPrefixAndBackspaceIntoItClears() {
        // The same phone-field behaviour is checked on all three screens, and the class name
        // labels a failing assertion.
        for (Class<? extends Activity> type : new Class[] {SigninActivity.class, SignupActivity.class, ForgotActivity.class}) {
            EditText phone = screen(type, null).findViewById(R.id.et_phonenumber);
            phone.setText("0");
            assertEquals(type.getSimpleName(), "(0)", phone.getText().toString());
            phone.append("5");
            assertEquals("(0)5", phone.getText().toString());
            // Deleting the 5 leaves "(0)". Deleting the closing bracket then clears the whole
            // field rather than leaving "(0".
            phone.getText().delete(3, 4);
            phone.getText().delete(2, 3);
            assertEquals(type.getSimpleName(), "", phone.getText().toString());
            // Only a lone zero is rewritten.
            phone.setText("05");
            assertEquals("05", phone.getText().toString());
        }
    }

    @Test
    public void callResultsGoThroughBackgroundAlert() throws Exception {
        SigninActivity a = screen(SigninActivity.class, null);
        ApiCallback<String> callback = new ApiCallback<>(a);

        // A successful response is expected to show neither a toast nor a dialog.
        callback.onResponse(null, Response.success("ok"));
        idle(10);
        assertNull(toast());
        assertNull(ShadowDialog.getLatestDialog());

        // A 500 gives the generic error toast, and a thrown IOException gives the connection
        // toast.
        callback.onResponse(null, Response.error(500, ResponseBody.create(null, "")));
        idle(10);
        assertEquals("Something went wrong.", toast());

        callback.onFailure(null, new IOException("no route"));
        idle(10);
        assertEquals("Connection failed.", toast());
        // With no screen to show it on, a failure shows nothing.
        new ApiCallback<String>(null).onFailure(null, new IOException("no route"));

        // A 401 raises the sign-out alert with a No button. Tapping No just closes it and starts
        // no activity.
        callback.onResponse(null, Response.error(401, ResponseBody.create(null, "")));
        Dialog alert = dialog();
        assertTrue(alert instanceof MyDialog);
        assertEquals(a.getString(R.string.alert_logout_message), dialogMessage());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.bt_no).getVisibility());
        alert.findViewById(R.id.bt_no).performClick();
        idle(10);
        assertFalse(alert.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aServerThatNeverAnswersEndsInConnectionFailed() throws Exception {
        // A bound socket that never accepts lets the connection open but never answers, so the
        // call can only end by timing out.
        try (ServerSocket stalled = new ServerSocket(0)) {
            // Set before the screen is built, so the sign-in request goes to the silent socket.
            System.setProperty("camelstay.api.url", "http://localhost:" + stalled.getLocalPort() + "/");
            SigninActivity a = screen(SigninActivity.class, null);
            submit(a, R.id.bt_login, R.id.et_phonenumber, "501234567", R.id.et_password, "123456");
            // The timeout runs in real time on the network side, so the test sleeps as well as
            // idling the looper, for up to 60 seconds.
            long end = System.currentTimeMillis() + 60_000;
            while (toast() == null && System.currentTimeMillis() < end) {
                idle(100);
                Thread.sleep(100);
            }
            assertEquals("Connection failed.", toast());
        }
    }
}

/*
 * Lets the user finish a password reset by typing the code sent to their phone and a new password.
 * The typed code is checked here against an expected code; the server call that follows carries
 * only the mobile number and the new password. onCreate reads the mobile number and expected code
 * from the intent extras and starts a 30-second countdown. onClick routes the verify,
 * show-password, resend and back taps. The fields otpMessage and timer are shared state: a
 * successful resend replaces otpMessage with the server's message, and confirming the resend
 * dialog starts a fresh countdown. A successful reset opens a dialog that leads to the sign-in
 * screen.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class OtpForgotActivity extends AppCompatActivity implements View.OnClickListener {

    Button bt_verify;
    EditText et_enterOTP, et_password;
    ImageView iv_back, iv_viewEye;
    /**
     * otpMessage is the code the typed value must equal exactly; it starts as the "otp" extra and
     * is replaced after each successful resend.
     */
    String mobileNumber, otpMessage;
    TextView tv_resend, tv_timer;
    /**
     * Holds the latest countdown so onDestroy can cancel it; each resend assigns a new timer to
     * this field.
     */
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView so the layout is inflated into the
        // fullscreen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forget_otp);

        bt_verify = findViewById(R.id.verify);
        tv_resend = findViewById(R.id.resend);
        tv_timer = findViewById(R.id.timer);

        et_enterOTP = findViewById(R.id.et_enter_otp);
        et_password = findViewById(R.id.et_create_password);
        iv_back = findViewById(R.id.iv_back);
        iv_viewEye = findViewById(R.id.iv_viewEye);


        bt_verify.setOnClickListener(this);
        tv_resend.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_viewEye.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // The countdown starts only when extras arrived; otherwise mobileNumber and otpMessage
        // stay null.
        if (bundle != null) {
            mobileNumber = bundle.getString("mobileNumber");
            otpMessage = bundle.getString("otp");
            runTimer();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.verify) {
            // Highlights are cleared first so each tap rebuilds them; setActivated(true) below
            // marks every field that fails.
            et_enterOTP.setActivated(false);
            et_password.setActivated(false);
            String otp = et_enterOTP.getText().toString();
            String password = et_password.getText().toString();

            // Validation
            String error = null;
            // Checks run in a fixed order and only the first message is kept, but every failing
            // field stays highlighted; e.g. an empty code and a 3-character password show the
            // empty-code message with both fields marked.
            if (otp.isEmpty()) {
                et_enterOTP.setActivated(true);
                error = getString(R.string.validation_otp_empty);
            }
            // An empty expected code means no code reached this screen; this message wins only
            // when the code field was filled.
            if (otpMessage.isEmpty() && error == null) {
                error = "Failed to send OTP";
            }
            // The comparison is exact, so case and spaces count; it also runs for an empty field,
            // which stays marked while keeping the earlier message.
            if (!otp.equals(otpMessage)) {
                et_enterOTP.setActivated(true);
                if (error == null) {
                    error = getString(R.string.validation_otp_incorrect);
                }
            }

            if (password.isEmpty()) {
                et_password.setActivated(true);
                if (error == null) {
                    error = getString(R.string.validation_required_empty);
                }
            }
            // An empty password also fails this length rule, but the required-field message set
            // above is kept; "abc12" (5 characters) gets the password-rule message.
            if (password.length() < 6) {
                et_password.setActivated(true);
                if (error == null) {
                    error = getString(R.string.validation_password);
                }
            }

            // The reset request is sent only when every check above passed.
            if (error == null) {
                resetPassword(password);
            } else {
                Utils.showToast(this, error);
            }


        } else if (v.getId() == R.id.iv_viewEye) {
            // With no text, the toggle does nothing.
            if (et_password.getText().toString().isEmpty()) {
                return;
            }
            // Only the exact value TYPE_CLASS_NUMBER counts as visible, so any other input type
            // becomes plain numeric on this tap, and plain numeric becomes masked numeric.
            if (et_password.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                et_password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            } else {
                et_password.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // Changing the input type moves the cursor, so it is put back at the end of the text.
            et_password.setSelection(et_password.getText().length());

        } else if (v.getId() == R.id.resend) {
            resendOTP(mobileNumber);

        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null when no extras arrived; cancelling stops ticks from writing to views
        // after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide pairs with the forward slide used when opening sign-in.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void resendOTP(String number) {
        Utils.showProgressBar(OtpForgotActivity.this, "", true);
        // The second argument is true here, while the sign-up screen sends false for the same
        // call.
        ApiClient.getJsonClient(ApiService.class).resendOTP(number, true).enqueue(new ApiCallback<Envelope<String>>(OtpForgotActivity.this) {
            @Override
            public void onResponse(Call<Envelope<String>> call, Response<Envelope<String>> response) {
                // The progress bar is dismissed before the base callback runs its own handling.
                Utils.dismissProgressBar();
                super.onResponse(call, response);

                // Any exception while reading the body, such as a null body, is printed and the
                // screen is left unchanged.
                try {
                    Envelope<String> envelope = response.body();
                    // An outdated-version reply shows the update alert and skips all other
                    // handling.
                    if (!envelope.isVersionOK()) {
                        Utils.showUpdateAlert(OtpForgotActivity.this);
                        return;
                    }

                    if (envelope.isSuccess()) {
                        // On success the reply's message is the new expected code used by the
                        // verify check.
                        otpMessage = envelope.getMessage();
                        showResendSuccess();
                    } else {
                        String message = envelope.getMessage();
                        Utils.showInfoAlert(OtpForgotActivity.this, null, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Envelope<String>> call, Throwable t) {
                Utils.dismissProgressBar();
                super.onFailure(call, t);
            }
        });
    }

    private void runTimer() {

        // Counts down 30,000 ms in 1,000 ms ticks. Each tick shows the whole seconds left, e.g.
        // 12,400 ms left → 12 → "00 : 12", and resend is enabled when it ends.
        timer = new CountDownTimer(30000, 1000) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                tv_timer.setText(String.format(Locale.ENGLISH,"00 : %02d",
                        millisUntilFinished / 1000));
            }

            public void onFinish() {
                tv_resend.setEnabled(true);
            }
        }.start();
    }

    private void showResendSuccess() {
        // The success dialog reuses the sign-up success message text.
        MyDialog myDialog = new MyDialog(this, getString(R.string.alert_success_title), getString(R.string.alert_sign_up_success_message));
        myDialog.setButtonText(getString(R.string.ok), null);
        myDialog.setSigleButton(true);
        myDialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                // Resend stays disabled until this new countdown ends. The countdown starts only
                // after the user taps OK, so the 30 seconds run from dismissal.
                tv_resend.setEnabled(false);
                timer = new CountDownTimer(30000, 1000) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {
                        tv_timer.setText(String.format(Locale.ENGLISH,"00 : %02d",
                                millisUntilFinished / 1000));
                    }

                    public void onFinish() {
                        tv_resend.setEnabled(true);
                    }
                }.start();

            }

            @Override
            public void onNegativeClick() {
            }
        });
        myDialog.show();

    }

    private void resetPassword(String password) {
        Utils.showProgressBar(OtpForgotActivity.this, "", true);
        // Verification already happened locally, so only the mobile number and new password are
        // sent.
        ApiClient.getJsonClient(ApiService.class).resetPassowrd(mobileNumber, password).enqueue(new ApiCallback<Envelope<String>>(OtpForgotActivity.this) {
            @Override
            public void onResponse(Call<Envelope<String>> call, Response<Envelope<String>> response) {
                Utils.dismissProgressBar();
                super.onResponse(call, response);
                try {
                    Envelope<String> envelope = response.body();
                    if (!envelope.isVersionOK()) {
                        Utils.showUpdateAlert(OtpForgotActivity.this);
                        return;
                    }

                    // A successful reset shows the dialog that leads to sign-in; a failure shows
                    // the server's message in an untitled alert.
                    if (envelope.isSuccess()) {
                        showLoginAlert();
                    } else {
                        String message = envelope.getMessage();
                        Utils.showInfoAlert(OtpForgotActivity.this, null, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Envelope<String>> call, Throwable t) {
                Utils.dismissProgressBar();
                super.onFailure(call, t);
            }
        });
    }

    private void showLoginAlert() {
        MyDialog myDialog = new MyDialog(this, getString(R.string.alert_password_changed_title), getString(R.string.alert_password_changed_message));
        myDialog.setButtonText(getString(R.string.signin), null);
        myDialog.setSigleButton(true);
        myDialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent(OtpForgotActivity.this, SigninActivity.class);
                // CLEAR_TOP removes the activities above an existing sign-in screen in the task,
                // including this one, and brings that screen forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Forward slide, the mirror of the back animation.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            @Override
            public void onNegativeClick() {
            }
        });
        myDialog.show();
    }
}

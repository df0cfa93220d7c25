/*
 * Collects the current, new and confirmed passwords in a dialog-sized window, checks them locally,
 * and sends them with the stored phone number to the change-password call. onClick passes the
 * confirm button through validation into changePassword, which shows a progress indicator and
 * handles the reply envelope asynchronously. The close icon goes through onBackPressed so the
 * slide animation is applied. A successful change clears the stored user in MyPreferences and then
 * calls showLoginAlert, whose button opens SigninActivity and finishes this screen, so the user
 * has to sign in again.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Response;

public class ChangepasswordActivity extends AppCompatActivity implements View.OnClickListener {

    Button bt_confirm;
    EditText et_currentPassword;
    EditText et_newPassword;
    EditText et_confirmPassword;
    ImageView iv_close_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_change_password);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width comes from the default display's metrics: a 1080 px wide display gives a 972 px
        // wide window, whose height follows its content.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Dialog-style window: 90% of the screen width
        getWindow().setLayout((int) (width * .9f), RelativeLayout.LayoutParams.WRAP_CONTENT);

         bt_confirm = findViewById(R.id.bt_changePassword);
         et_currentPassword = findViewById(R.id.et_password);
         et_newPassword = findViewById(R.id.et_newPassword);
         et_confirmPassword = findViewById(R.id.et_confirmPassword);
         iv_close_button = findViewById(R.id.close_button);
         iv_close_button.setOnClickListener(this);
         bt_confirm.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.bt_changePassword) {

            // Clears highlights left by an earlier attempt; each failing check below re-activates
            // its own field, so every bad field is marked while only the first message found is
            // shown.
            et_currentPassword.setActivated(false);
            et_newPassword.setActivated(false);
            et_confirmPassword.setActivated(false);



            // The phone number comes from preferences rather than from the form, so the user never
            // types it here.
            String phone = MyPreferences.getInstance(this).getPhone();
            String oldPass = et_currentPassword.getText().toString();
            String password = et_newPassword.getText().toString();
            String confirmPass = et_confirmPassword.getText().toString();
            String err = null;
            if (oldPass.isEmpty()) {
                et_currentPassword.setActivated(true);
                err = getString(R.string.validation_required_empty);
            }

            if (password.isEmpty()) {
                et_newPassword.setActivated(true);
                if (err == null) {
                    err = getString(R.string.validation_required_empty);
                }
            }


            if (confirmPass.isEmpty()) {
                et_confirmPassword.setActivated(true);
                if (err == null) {
                    err = getString(R.string.validation_required_empty);
                }
            }


            // Length checks still run after an empty check has failed, but then they only add
            // highlights because err is already set. Example: new and confirm both "abc" pass the
            // empty checks, fail here, and the toast shows the length message.
            if (password.length()<6) {
                et_newPassword.setActivated(true);
                if (err == null) {
                    err = getString(R.string.password_length_validation);
                }
            }

            if (confirmPass.length()<6) {
                et_confirmPassword.setActivated(true);
                if (err == null) {
                    err = getString(R.string.password_length_validation);
                }
            }


            // The mismatch message can appear only when every earlier check passed, for example
            // "secret1" against "secret2", both filled and at least six characters long.
            if (!(password.equals(confirmPass))) {
                et_confirmPassword.setActivated(true);
                if (err == null) {
                    err = getString(R.string.confirm_password_check);
                }
            }




            if (err == null) {
                changePassword(phone, oldPass, password);
            } else {
                Utils.showToast(this, err);
            }
        }
        else if (v.getId()==R.id.close_button)
        {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first so that overridePendingTransition follows the finish it applies to,
        // replacing the default closing animation with the slide.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    private void changePassword(String phone, String oldPass, String password) {

        // The progress indicator is shown before the call is queued and is dismissed at the start
        // of both callbacks, before the ApiCallback base handling runs.
        Utils.showProgressBar(this, null, true);
        ApiService apiService = ApiClient.getJsonClient(ApiService.class);
        Call<Envelope<String>> envelopeCall = apiService.changePassword(phone, oldPass, password);
        envelopeCall.enqueue(new ApiCallback<Envelope<String>>(this) {
            @Override
            public void onResponse(Call<Envelope<String>> call, Response<Envelope<String>> response) {
                Utils.dismissProgressBar();
                super.onResponse(call, response);
                // Any exception while reading the envelope, such as a null body on an unsuccessful
                // HTTP response, is printed and dropped, and the window stays open with no alert.
                try {
                    Envelope<String> envelope = response.body();
                    // Version is checked before success, so an outdated client sees the update
                    // alert instead of the server's message.
                    if (envelope.isVersionOK()) {
                        if (envelope.isSuccess()) {
                             // The stored user is already null before the alert appears, even if
                             // its button is never pressed.
                             MyPreferences.getInstance(ChangepasswordActivity.this).setUser(null);
                            showLoginAlert();

                        } else {
                            String error = envelope.getMessage();
                            Utils.showInfoAlert(ChangepasswordActivity.this, null, error);
                        }
                    } else {
                        Utils.showUpdateAlert(ChangepasswordActivity.this);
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
        // Single-button mode with no negative text, which is why onNegativeClick below is left
        // empty.
        myDialog.setSigleButton(true);
        myDialog.setButtonText(getString(R.string.signin), null);
        myDialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                Intent i = new Intent(ChangepasswordActivity.this, SigninActivity.class);
                startActivity(i);
                // finish removes this window, so going back from the sign-in screen does not
                // return here; the transition is set after both startActivity and finish.
                finish();
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

            }

            @Override
            public void onNegativeClick() {

            }
        });
        myDialog.show();
    }
}

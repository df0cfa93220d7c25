/*
 * Lets the user edit their name and email in a dialog-sized window prefilled from MyPreferences.
 * onClick validates both fields and, if they pass, updateProfile sends them through the JSON API
 * client. When the reply envelope reports success, the same values are written back to preferences
 * and the window closes. The userName and email fields hold the stored values at first, then the
 * last typed values after any press of the verify button, whether or not validation passed.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Response;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    String userName;
    String email;
    Button bt_verify;
    EditText et_name;
    EditText et_email;
    ImageView iv_close_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit_profile);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A 720 px wide display gives a 648 px wide window, whose height follows its content.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Dialog-style window: 90% of the screen width
        getWindow().setLayout((int) (width * .9f), RelativeLayout.LayoutParams.WRAP_CONTENT);

        bt_verify = findViewById(R.id.verify);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        iv_close_button = findViewById(R.id.close_button);
        iv_close_button.setOnClickListener(this);
        bt_verify.setOnClickListener(this);

        // Prefilling with the stored values means a user who changes nothing resubmits them
        // unchanged.
        userName = MyPreferences.getInstance(this).getUserName();
        email = MyPreferences.getInstance(this).getEmail();

        et_name.setText(userName);
        et_email.setText(email);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.verify) {

            // Resets highlights from an earlier attempt before the checks below mark each failing
            // field again.
            et_name.setActivated(false);
            et_email.setActivated(false);

            userName = et_name.getText().toString();
            email = et_email.getText().toString();

            String err = null;
            if (userName.isEmpty()) {
                et_name.setActivated(true);
                err = getString(R.string.validation_required_empty);
            }

            if (email.isEmpty()) {
                et_email.setActivated(true);
                if (err == null) {
                    err = getString(R.string.validation_required_empty);
                }
            }

            // An empty email also fails this pattern, but err is already set by then, so the
            // empty-field message is shown; "name@host", with no dot in the domain, fails only
            // here.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                et_email.setActivated(true);
                if (err==null) {
                    err = getString(R.string.validation_email);
                }
            }


            if (err == null) {

                updateProfile(userName, email);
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
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }



    /**
     * The parameters are captured by the callback, so preferences receive exactly what was sent,
     * not what the fields hold when the response arrives.
     */
    private void updateProfile( String name,String newEmail) {
        Utils.showProgressBar(EditProfileActivity.this, null, true);
        ApiService apiService = ApiClient.getJsonClient(ApiService.class);
        Call<Envelope<String>> envelopeCall = apiService.updateProfile( name, newEmail);
        envelopeCall.enqueue(new ApiCallback<Envelope<String>>(this) {
            @Override
            public void onResponse(Call<Envelope<String>> call, Response<Envelope<String>> response) {
                Utils.dismissProgressBar();
                super.onResponse(call, response);
                try {
                    Envelope<String> envelope = response.body();
                    if (envelope.isVersionOK()) {
                        // Preferences change only after both the version check and the success
                        // flag pass; any other outcome leaves the stored values as they were.
                        if (envelope.isSuccess()) {
                            MyPreferences.getInstance(EditProfileActivity.this).setUserName(name);
                            MyPreferences.getInstance(EditProfileActivity.this).setEmail(newEmail);

                            // finish is called directly rather than through onBackPressed, so the
                            // slide animation set there is not applied on success.
                            finish();
                        } else {
                            String error = envelope.getMessage();
                            Utils.showInfoAlert(EditProfileActivity.this, null, error);
                        }
                    } else {
                        Utils.showUpdateAlert(EditProfileActivity.this);
                    }
                } catch (Exception e) {
                    // A null body or any other exception while reading the envelope is printed and
                    // swallowed, and the window stays open.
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
}

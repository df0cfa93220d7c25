/*
 * Logs a user in with a mobile number and password. A leading zero typed into the phone field is
 * shown as "(0)" by the TextWatcher; on login that marker is stripped and the chosen country code,
 * without "+", is prefixed. validateUser sends the number, password, device ANDROID_ID and the FCM
 * token fetched asynchronously in onCreate, and on success stores the user in MyPreferences and
 * closes the screen. The country picker dialog updates the code label and flag that the next login
 * reads.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.adapters.CustomFlagAdapter;
import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.models.User;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class SigninActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private final static String TAG = "SigninActivity";
    Button bt_login;
    TextView tv_signUp, tv_forgotPassword, tv_country;
    EditText et_phoneNumber, et_password;
    ImageView iv_viewEye, iv_close, iv_country;
    RelativeLayout rl_countryContainer, rl_mobileContainer;
    /**
     * Stays empty until the Firebase request succeeds, so a login sent before then carries an
     * empty token.
     */
    String fcmToken = "";
    boolean zeroFormatted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signin);

        rl_mobileContainer = findViewById(R.id.rl_mobileContainer);
        rl_countryContainer = findViewById(R.id.rl_countryContainer);
        tv_country = findViewById(R.id.tv_country);
        iv_country = findViewById(R.id.iv_country);
        bt_login = findViewById(R.id.bt_login);
        tv_signUp = findViewById(R.id.signUp);
        tv_forgotPassword = findViewById(R.id.forgotpassword);
        et_phoneNumber = findViewById(R.id.et_phonenumber);
        et_password = findViewById(R.id.et_password);
        iv_viewEye = findViewById(R.id.view_eye);
        iv_close = findViewById(R.id.iv_close);

        bt_login.setOnClickListener(this);
        tv_signUp.setOnClickListener(this);
        tv_forgotPassword.setOnClickListener(this);
        iv_viewEye.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        rl_countryContainer.setOnClickListener(this);
        et_phoneNumber.setOnFocusChangeListener(this);
        // The phone field drives both the container's selected state and the "(0)" formatting.
        et_phoneNumber.addTextChangedListener(this);

        // Started at creation so the token can arrive while the user types; validateUser receives
        // whatever fcmToken holds at tap time.
        getFcmToken();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_login) {

            // deactivate all first
            rl_mobileContainer.setActivated(false);
            // Both highlights are cleared first so only fields that are empty on this attempt stay
            // marked.
            et_password.setActivated(false);

            // Strips the zero marker, e.g. "(0)501234567" becomes "501234567".
            String username = et_phoneNumber.getText().toString().replace("(0)","");
            String password = et_password.getText().toString();

            String errorMessage = null;

            // Checks run in order and later ones set the message only while it is still null, so
            // the first matching message wins.
            if (username.isEmpty() && password.isEmpty()) {
                errorMessage = getString(R.string.validation_required_empty);
            }

            // username is empty
            if (username.isEmpty()) {
                // Activated state marks the empty field in the layout.
                rl_mobileContainer.setActivated(true);
                if (errorMessage == null) {
                    errorMessage = getString(R.string.validation_mobile_empty);
                }
            }

            // password is empty
            if (password.isEmpty()) {
                et_password.setActivated(true);
                if (errorMessage == null) {
                    errorMessage = getString(R.string.hint_login_passsword);
                }
            }

            if (errorMessage == null) {
                // here do the login
                String mobileNumber = tv_country.getText().toString().replace("+","") + username;
                // ANDROID_ID identifies this device to the server alongside the credentials.
                String deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                validateUser(mobileNumber, password, deviceId, fcmToken);
            } else {
                Utils.showToast(this, errorMessage);
            }

        } else if (view.getId() == R.id.signUp) {
            Intent intent = new Intent(this, SignupActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (view.getId() == R.id.view_eye) {
            String currentPassword = et_password.getText().toString();

            // Nothing to reveal or hide in an empty field.
            if (currentPassword.isEmpty()) {
                return;
            }

            // make invisible
            if (et_password.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                et_password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            // make visible
            } else {
                et_password.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // set cursor position at last
            et_password.setSelection(et_password.getText().length());

        } else if (view.getId() == R.id.forgotpassword) {
            Intent intent = new Intent(this, ForgotActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if(view.getId() == R.id.iv_close) {
            onBackPressed();
        } else if(view.getId() == R.id.rl_countryContainer) {
            selectCountry();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Vertical slide, the reverse of how RoomDetailsActivity opens this screen.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    private void validateUser(String mobileNumber, String password, String deviceId, String fcmToken) {
        // The progress bar is dismissed in both callbacks before the base ApiCallback handling
        // runs.
        Utils.showProgressBar(this, null, true);
        ApiService service = ApiClient.getJsonClient(ApiService.class);
        Call<Envelope<User>> call = service.validateUser(mobileNumber, password, deviceId, fcmToken);
        call.enqueue(new ApiCallback<Envelope<User>>(this) {
            @Override
            public void onResponse(Call<Envelope<User>> call, Response<Envelope<User>> response) {
                Utils.dismissProgressBar();
                super.onResponse(call, response);

                // Any exception thrown while reading the envelope is caught and printed, leaving
                // the screen unchanged.
                try {
                    Envelope<User> envelope  = response.body();
                    // The version check comes before the success flag, so an outdated app only
                    // sees the update alert.
                    if (!envelope.isVersionOK()) {
                        Utils.showUpdateAlert(SigninActivity.this);
                        return;
                    }

                    if (envelope.isSuccess()) {
                        User user = envelope.getData();
                        MyPreferences.getInstance(SigninActivity.this).setUser(user);
                        // Closing through onBackPressed applies the same slide animation as the
                        // close icon.
                        SigninActivity.this.onBackPressed();
                    } else {
                        String errorMessage = envelope.getMessage();
                        Utils.showInfoAlert(SigninActivity.this,
                                SigninActivity.this.getString(R.string.alert_login_error_title),
                                errorMessage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<Envelope<User>> call, Throwable t) {
                Utils.dismissProgressBar();
                super.onFailure(call, t);
            }
        });
    }

    private void getFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure fcmToken keeps its previous value, empty at first.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        fcmToken = task.getResult();

                        Log.d(TAG, "fcm token : " + fcmToken);
                    }
                });
    }

    public void selectCountry() {
        final String countryArray[] =
                getResources().getStringArray(R.array.countryNames);

        final String countryCodeArray[] =
                getResources().getStringArray(R.array.mobile_code_array);

        // Order must match countryNames and mobile_code_array, since one list position indexes all
        // three arrays.
        final int flags[] = {
                R.drawable.ic_flag_uae,
                R.drawable.ic_flag_saudi,
                R.drawable.ic_flag_oman,
                R.drawable.ic_flag_bahrain,
                R.drawable.ic_flag_kuwait,
                R.drawable.ic_flag_qatar};

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Back press and outside taps don't dismiss it; only the close icon or picking a country
        // does.
        dialog.setCancelable(false);

        View dialogView = getLayoutInflater().inflate(R.layout.popup_country_list, null);
        dialog.setView(dialogView);

        final AlertDialog alert = dialog.create();
        // A transparent window background lets the custom layout's own shape show.
        Objects.requireNonNull(alert.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView lv_list = dialogView.findViewById(R.id.lv_list);
        CustomFlagAdapter adapter =
                new CustomFlagAdapter(this, countryArray, flags, true);
        lv_list.setAdapter(adapter);
        lv_list.setDividerHeight(1);

        alert.show();

        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.choose_mobile_code));

        ImageView iv_close = dialogView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The tapped position selects the flag and the dialing code in parallel.
                Drawable countryIcon = ContextCompat.getDrawable(SigninActivity.this, flags[position]);
                iv_country.setImageDrawable(countryIcon);
                tv_country.setText(countryCodeArray[position]);
                alert.cancel();
            }
        });
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Selected state tracks focus so the container styling follows the field.
        rl_mobileContainer.setSelected(hasFocus);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
        // The listener is detached so the setText calls below don't trigger this method again; it
        // is reattached at the end.
        et_phoneNumber.removeTextChangedListener(this);
        Log.d(TAG, "onTextChanged:" + str.toString() + "| zeroFormatted:" + zeroFormatted
                + " | start:" + start + " | count:" + count + " | before:" + before);
        // a leading zero is shown as "(0)"; deleting into "(0" clears the field
        if (str.length() == 1 && str.toString().equals("0")) {
            // Turns a lone "0" into "(0)"; subSequence(1, 1) is empty, and the cursor is moved to
            // the end.
            et_phoneNumber.setText("(0)" + str.subSequence(1, str.length()));
            et_phoneNumber.setSelection(et_phoneNumber.getText().length());
        } else {
            // E.g. one backspace on "(0)" leaves "(0", which is wiped, so the whole marker goes at
            // once.
            if (str.length() == 2 && str.toString().equals("(0")) {
                et_phoneNumber.setText("");
            }
        }
        et_phoneNumber.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}

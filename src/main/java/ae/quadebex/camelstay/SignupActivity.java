/*
 * Collects a new user's name, mobile number, email and password, checks them locally, and
 * registers the user through the JSON API client. onClick routes every tap. The register button
 * runs the checks and then createUser, whose callback shows a success dialog that passes the user
 * id, full phone number and returned OTP to OtpSignupActivity. The phone field is watched as text
 * is typed so that a leading zero is shown as "(0)". onClick strips that prefix again before
 * joining the number to the dialling code picked in selectCountry, which writes its choice into
 * tv_country and iv_country.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.adapters.CustomFlagAdapter;
import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.Utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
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

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click, focus and text listener, so each callback below tells the source apart by
 * view id or by the single field it was registered on.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private static final String TAG = "SignupActivity";
    RelativeLayout rl_countryContainer, rl_mobileContainer;
    TextView tv_country;
    EditText et_name, et_phoneNumber, et_emailId, et_createPassword;
    Button bt_register;
    ImageView iv_country, iv_viewEye, iv_back;
    boolean zeroFormatted = false;
    TextView terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView so the layout is drawn without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signup);

        rl_mobileContainer = findViewById(R.id.rl_mobileContainer);
        rl_countryContainer = findViewById(R.id.rl_countryContainer);
        tv_country = findViewById(R.id.tv_country);
        iv_country = findViewById(R.id.iv_country);
        bt_register = findViewById(R.id.register);
        et_name = findViewById(R.id.et_name);
        et_phoneNumber = findViewById(R.id.et_phonenumber);
        et_emailId = findViewById(R.id.et_email);
        et_createPassword = findViewById(R.id.et_create_password);
        iv_viewEye = findViewById(R.id.iv_viewEye);
        iv_back = findViewById(R.id.iv_back);
        terms = findViewById(R.id.terms);

        bt_register.setOnClickListener(this);
        iv_viewEye.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rl_countryContainer.setOnClickListener(this);
        // Focus and text listeners are attached only to the phone field, so onFocusChange and
        // onTextChanged never need to check which view fired.
        et_phoneNumber.setOnFocusChangeListener(this);
        et_phoneNumber.addTextChangedListener(this);
        terms.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register) {

            // Highlights from a previous attempt are cleared first; each check below re-activates
            // only the fields that fail this time.
            et_name.setActivated(false);
            rl_mobileContainer.setActivated(false);
            et_emailId.setActivated(false);
            et_createPassword.setActivated(false);

            String name = et_name.getText().toString();
            // The "(0)" prefix added by onTextChanged is for display only and is removed here,
            // e.g. "(0)501234567" becomes "501234567".
            String mobileNumber = et_phoneNumber.getText().toString().replace("(0)", "");
            String email = et_emailId.getText().toString();
            String password = et_createPassword.getText().toString();
            String message = null;

            // Every check runs so that all bad fields get highlighted, but message keeps only the
            // first failure in the order name, mobile, email, password, and one toast shows it.
            if (name.isEmpty()) {
                et_name.setActivated(true);
                message = getString(R.string.validation_required_empty);
            }
            if (mobileNumber.isEmpty()) {
                rl_mobileContainer.setActivated(true);
                if (message == null)
                    message = getString(R.string.validation_required_empty);
            }
            // An empty number also fails this length test; message already holds the
            // required-field text, so the empty case wins.
            if (mobileNumber.length() < 7) {
                rl_mobileContainer.setActivated(true);
                if (message == null)
                    message = getString(R.string.validation_mobile_number);
            }
            if (email.isEmpty()) {
                et_emailId.setActivated(true);
                if (message == null)
                    message = getString(R.string.validation_required_empty);
            }
            // An empty email fails the pattern as well, but the earlier required-field message is
            // kept, as with the number.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                et_emailId.setActivated(true);
                if (message == null)
                    message = getString(R.string.validation_email);
            }
            if (password.isEmpty()) {
                et_createPassword.setActivated(true);
                if (message == null)
                    message = getString(R.string.validation_required_empty);
            }
            if (password.length() < 6) {
                et_createPassword.setActivated(true);
                if (message == null)
                    message = getString(R.string.validation_password);
            }

            if (message == null) {
                // The dialling code is read from the picker label with its plus sign removed and
                // put in front of the local number, e.g. "+44" and "7123456" give "447123456".
                String countryCode = tv_country.getText().toString().replace("+", "");
                createUser(name, email, countryCode + mobileNumber, password);
            } else {
                Utils.showToast(this, message);
            }

        } else if (v.getId() == R.id.iv_viewEye) {
            if (et_createPassword.getText().toString().isEmpty()) return;
            // Only plain TYPE_CLASS_NUMBER counts as the visible state; any other input type,
            // including whatever the field starts with, is switched to plain digits, and from then
            // on it alternates with the masked numeric password type.
            if (et_createPassword.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                et_createPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            } else {
                et_createPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            et_createPassword.setSelection(et_createPassword.getText().length());
        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.rl_countryContainer) {
            selectCountry();
        } else if (v.getId() == R.id.terms) {
            openTermsActivity();
        }
    }

    private void openTermsActivity() {
        // Opens a fixed web page in whichever app handles the VIEW intent, with a slide-up
        // transition.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.club.example/privacy-policy"));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super so the finishing screen slides out to the
        // right.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * phone is final because the anonymous callback reads it later to pass on to the OTP screen.
     */
    private void createUser(String name, String email, final String phone, String password) {
        // The progress bar shown here is dismissed in both onResponse and onFailure, before the
        // shared ApiCallback handling runs.
        Utils.showProgressBar(this, null, true);
        ApiService apiService = ApiClient.getJsonClient(ApiService.class);
        Call<Envelope<Integer>> call = apiService.createUser(name, email, phone, password);
        call.enqueue(new ApiCallback<Envelope<Integer>>(this) {
            @Override
            public void onResponse(Call<Envelope<Integer>> call, Response<Envelope<Integer>> response) {
                Utils.dismissProgressBar();
                super.onResponse(call, response);
                try {
                    Envelope<Integer> envelope = response.body();
                    // The version check comes first; an outdated client gets the update alert and
                    // skips both success and error handling.
                    if (!envelope.isVersionOK()) {
                        Utils.showUpdateAlert(SignupActivity.this);
                        return;
                    }
                    if (envelope.isSuccess()) {
                        // On success the envelope's data is the new user id and its message
                        // carries the OTP, and both go as strings to the confirmation dialog.
                        String userId = envelope.getData().toString();
                        String otp = envelope.getMessage();
                        showSuccessAlert(userId, phone, otp);
                    } else {
                        String message = envelope.getMessage();
                        // On failure the server message is shown under the incomplete-registration
                        // title, and the form stays filled for another try.
                        Utils.showInfoAlert(SignupActivity.this, SignupActivity.this.getString(R.string.incomplete_registration), message);
                    }
                } catch (Exception e) {
                    // Any exception while reading the envelope, for example from a null body, is
                    // only printed, and the user sees no dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Envelope<Integer>> call, Throwable t) {
                Utils.dismissProgressBar();
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Pressing OK opens OtpSignupActivity with the extras "userId", "mobileNumber" and "otp", and
     * the next screen must read them under these same keys.
     */
    private void showSuccessAlert(final String userId, final String phone, final String otp) {
        MyDialog dialog = new MyDialog(this, getString(R.string.alert_success_title), getString(R.string.alert_sign_up_success_message));
        dialog.setButtonText(getString(R.string.ok), null);
        dialog.setSigleButton(true);
        dialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent(SignupActivity.this, OtpSignupActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("mobileNumber", phone);
                intent.putExtra("otp", otp);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    public void selectCountry() {
        // Rows are matched by index across both string arrays and the flags array, so all three
        // must list countries in the same order and there must be no more names than flags.
        final String[] countryName = getResources().getStringArray(R.array.countryNames);
        final String[] mobileCode = getResources().getStringArray(R.array.mobile_code_array);
        final int[] flags = {R.drawable.ic_flag_uae, R.drawable.ic_flag_saudi, R.drawable.ic_flag_oman, R.drawable.ic_flag_bahrain, R.drawable.ic_flag_kuwait, R.drawable.ic_flag_qatar};

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Back presses and outside taps do not close the dialog; it closes only through iv_close
        // or a pick.
        alertDialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.popup_country_list, null);
        alertDialog.setView(view);
        final AlertDialog alert = alertDialog.create();
        // The window background is made transparent so the inflated layout's own background shapes
        // the popup.
        Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView countryList = view.findViewById(R.id.lv_list);
        // The trailing true makes the adapter show a flag beside each name.
        CustomFlagAdapter adapter = new CustomFlagAdapter(this, countryName, flags, true);
        countryList.setAdapter(adapter);
        countryList.setDividerHeight(1);
        alert.show();
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.choose_mobile_code));
        ImageView iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A pick updates the flag image and the dialling-code label that register reads
                // back, e.g. row 2 shows flags[2] and mobileCode[2].
                Drawable drawable = ContextCompat.getDrawable(SignupActivity.this, flags[position]);
                iv_country.setImageDrawable(drawable);
                tv_country.setText(mobileCode[position]);
                alert.cancel();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The container around the phone field mirrors the field's focus through its selected
        // state.
        rl_mobileContainer.setSelected(hasFocus);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The listener is removed while the field is rewritten so that setText does not call
        // onTextChanged again, and it is added back at the end.
        et_phoneNumber.removeTextChangedListener(this);
        Log.d(TAG, "onTextChanged:" + s.toString() + "| zeroFormatted:" + zeroFormatted + " | start:" + start + " | count:" + count + " | before:" + before);
        // Typing a single "0" turns the field into "(0)" with the cursor after it, and later
        // digits append, as in "(0)5".
        if (s.length() == 1 && s.toString().equals("0")) {
            et_phoneNumber.setText("(0)" + s.subSequence(1, s.length()));
            et_phoneNumber.setSelection(et_phoneNumber.getText().length());
        } else if (s.length() == 2 && s.toString().equals("(0")) {
            et_phoneNumber.setText("");
        }
        et_phoneNumber.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

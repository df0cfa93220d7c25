/*
 * Runs the forgot-password step: the user picks a mobile code from a country list and types a
 * number, which is validated, joined with the code and sent to the resend-OTP call. onClick
 * dispatches the send button, the back icon and the country row. resendOTP posts the request and,
 * on success, showResendSuccess opens OtpForgotActivity with the full number and the OTP taken
 * from the envelope message. The activity also watches its own phone field: focus changes mark the
 * container as selected, and onTextChanged rewrites a leading zero as "(0)", which onClick strips
 * again before validation.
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
import android.os.Bundle;
import android.text.Editable;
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

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    private static final String TAG = "ForgotActivity";
    Button bt_send;
    EditText et_phoneNumber;

    ImageView iv_back;
    RelativeLayout rl_mobileContainer, rl_countryContainer;
    TextView tv_country;
    ImageView iv_country;
    boolean zeroFormatted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgot);

        rl_mobileContainer = findViewById(R.id.rl_mobileContainer);
        rl_countryContainer = findViewById(R.id.rl_countryContainer);
        tv_country = findViewById(R.id.tv_country);
        iv_country = findViewById(R.id.iv_country);
        bt_send = findViewById(R.id.send);
        et_phoneNumber = findViewById(R.id.et_phonenumber);
        iv_back = findViewById(R.id.iv_back);

        bt_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rl_countryContainer.setOnClickListener(this);

        et_phoneNumber.setOnFocusChangeListener(this);
        et_phoneNumber.addTextChangedListener(this);
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.send) {

            // The error state sits on the whole container, not on the field, so that is what is
            // reset here and marked by the checks below.
            rl_mobileContainer.setActivated(false);

            // Removing "(0)" undoes the display-only prefix added in onTextChanged: "(0)501234"
            // becomes "501234", six digits, which still fails the length check below.
            String mobileNumber = et_phoneNumber.getText().toString().replace("(0)", "");


            String err = null;
            if (mobileNumber.isEmpty()) {
                rl_mobileContainer.setActivated(true);
                err = getString(R.string.validation_required_empty);
            }

            // An empty number also fails here, but only the first message is kept, so the toast
            // shows the empty-field text.
            if (mobileNumber.length() < 7) {
                rl_mobileContainer.setActivated(true);
                if (err == null) {
                    err = getString(R.string.validation_mobile_number);
                }
            }

            if (err == null) {

                // The plus sign is dropped from the shown code and the code is put before the
                // number: "+12" with "5551234" sends "125551234".
                resendOTP(tv_country.getText().toString().replace("+", "") + mobileNumber);
            } else {
                Utils.showToast(this, err);
            }
        } else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.rl_countryContainer) {
            selectCountry();
        }
    }


    private void resendOTP(String number) {
        Utils.showProgressBar(ForgotActivity.this, "", true);
        ApiService apiService = ApiClient.getJsonClient(ApiService.class);
        Call<Envelope<String>> envelopeCall = apiService.resendOTP(number, true);
        envelopeCall.enqueue(new ApiCallback<Envelope<String>>(this) {
            @Override
            public void onResponse(Call<Envelope<String>> call, Response<Envelope<String>> response) {
                Utils.dismissProgressBar();
                super.onResponse(call, response);
                try {
                    Envelope<String> envelope = response.body();
                    // Only a passing version check and a success flag lead on, and in that case
                    // the envelope message is used as the OTP itself rather than shown as text.
                    if (envelope.isVersionOK()) {
                        if (envelope.isSuccess()) {
                            String otp = envelope.getMessage();
                            // number is the full code-prefixed value, so the next screen receives
                            // the same string that was sent.
                            showResendSuccess(number, otp);

                        } else {
                            String error = envelope.getMessage();
                            Utils.showInfoAlert(ForgotActivity.this, null, error);
                        }
                    } else {
                        Utils.showUpdateAlert(ForgotActivity.this);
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


    private void showResendSuccess(String number, String otp) {
        MyDialog myDialog = new MyDialog(this, getString(R.string.alert_success_title), getString(R.string.alert_sign_up_success_message));
        myDialog.setButtonText(getString(R.string.ok), null);
        myDialog.setSigleButton(true);
        myDialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                // The extra keys "mobileNumber" and "otp" have to match the ones OtpForgotActivity
                // reads; this screen is not finished, so going back returns to it.
                Intent i = new Intent(ForgotActivity.this, OtpForgotActivity.class);
                i.putExtra("mobileNumber", number);
                i.putExtra("otp", otp);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        myDialog.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so that it applies to the closing transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void selectCountry() {
        // The three arrays are read at the same list position, so countryNames, mobile_code_array
        // and flagArray must keep the same order, and flagArray holds six entries.
        final String[] countryNames = getResources().getStringArray(R.array.countryNames);

        final String[] mobileCodes = getResources().getStringArray(R.array.mobile_code_array);

        final int[] flagArray = {R.drawable.ic_flag_uae, R.drawable.ic_flag_saudi, R.drawable.ic_flag_oman, R.drawable.ic_flag_bahrain, R.drawable.ic_flag_kuwait, R.drawable.ic_flag_qatar};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside touch does not close it; only the close icon or a
        // row tap does.
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.popup_country_list, null);
        builder.setView(view);
        AlertDialog alert = builder.create();

        // requireNonNull throws at once if the dialog has no window; the transparent background
        // leaves only the inflated layout drawn.
        Objects.requireNonNull(alert.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView listView = view.findViewById(R.id.lv_list);
        listView.setAdapter(new CustomFlagAdapter(this, countryNames, flagArray, true));
        listView.setDividerHeight(1);
        // The title and close icon are looked up after show, but they exist already because the
        // layout was inflated before the dialog was built.
        alert.show();
        TextView tv_popUpTitle = view.findViewById(R.id.tv_title);
        tv_popUpTitle.setText(getString(R.string.choose_mobile_code));
        ImageView iv_close = view.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the parallel arrays: tapping row 2 shows the third flag and the
                // third mobile code, which the send button later reads back from tv_country.
                Drawable drawable = ContextCompat.getDrawable(ForgotActivity.this, flagArray[position]);
                iv_country.setImageDrawable(drawable);
                tv_country.setText(mobileCodes[position]);
                alert.cancel();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The container's selected state mirrors focus, which lets its drawable state change while
        // the number is being typed.
        rl_mobileContainer.setSelected(hasFocus);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The watcher is removed while it edits the field and added back afterwards; without this,
        // setText would call onTextChanged again for its own change.
        et_phoneNumber.removeTextChangedListener(this);
        Log.d(TAG, "onTextChanged:" + s.toString() + "| zeroFormatted:" + zeroFormatted + " | start:" + start + " | count:" + count + " | before:" + before);
        // A leading zero is shown as "(0)"; deleting back into it clears the field
        if (s.length() == 1 && s.toString().equals("0")) {
            // Typing "0" into an empty field turns it into "(0)" with the cursor at the end;
            // subSequence(1) is empty here because the length is 1.
            et_phoneNumber.setText("(0)" + s.subSequence(1, s.length()));
            et_phoneNumber.setSelection(et_phoneNumber.getText().length());
        } else if (s.length() == 2 && s.toString().equals("(0")) {
            // One backspace on "(0)" leaves "(0", which is cleared completely instead of being
            // left as half a prefix.
            et_phoneNumber.setText("");
        }
        et_phoneNumber.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

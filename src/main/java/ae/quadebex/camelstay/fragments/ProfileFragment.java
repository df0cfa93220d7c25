/*
 * Shows the signed-in user's name, phone and email, or a sign-in container when no token is
 * stored, and opens the change-password, edit-profile and sign-in screens. The text views are
 * filled only from MyPreferences, by updateData. getProfile fetches the profile from the server,
 * writes it to MyPreferences and then calls updateData again. On resume the cached values appear
 * at once and are replaced when the profile response arrives.
 */
package ae.quadebex.camelstay.fragments;

import ae.quadebex.camelstay.ChangepasswordActivity;
import ae.quadebex.camelstay.EditProfileActivity;
import ae.quadebex.camelstay.R;
import ae.quadebex.camelstay.SigninActivity;
import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.models.User;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ProfileFragment";
    TextView tv_userName,tv_phone,tv_email;
    Button bt_changePassword,bt_login;
    ImageView iv_editProfile;
    RelativeLayout rl_loginContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        bt_changePassword = view.findViewById(R.id.bt_changePassword);
        bt_login = view.findViewById(R.id.bt_login);
        iv_editProfile = view.findViewById(R.id.edit_profile);
        rl_loginContainer = view.findViewById(R.id.rl_loginContainer);

        tv_userName = view.findViewById(R.id.tv_userName);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_email = view.findViewById(R.id.tv_mail);

        bt_changePassword.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        iv_editProfile.setOnClickListener(this);

        return view;
    }

    /**
     * Performs the same token check as onResume but also shows a progress bar, which getProfile's
     * callback dismisses; it does not call updateData itself.
     */
    public void refresh(){
        if (!MyPreferences.getInstance(getContext()).getToken().isEmpty()) {
            rl_loginContainer.setVisibility(View.GONE);
            Utils.showProgressBar(getContext(),"",true);
            getProfile();
        } else {
            rl_loginContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateData(){
        String user_name = MyPreferences.getInstance(getContext()).getUserName();
        String phone = MyPreferences.getInstance(getContext()).getPhone();
        String email = MyPreferences.getInstance(getContext()).getEmail();

        tv_userName.setText(user_name);
        // A plus sign is prefixed to whatever phone value is stored, so a stored 12345 shows as
        // +12345.
        tv_phone.setText("+"+phone);
        tv_email.setText(email);


    }

    @Override
    public void onResume() {
        super.onResume();
        // This path fetches without a progress bar, unlike refresh.
        if (!MyPreferences.getInstance(getContext()).getToken().isEmpty()) {
            rl_loginContainer.setVisibility(View.GONE);
            getProfile();
        } else {
            rl_loginContainer.setVisibility(View.VISIBLE);
        }


        // Runs before the fetch completes, so the cached values appear immediately. It also runs
        // when signed out, showing whatever MyPreferences still holds.
        updateData();

        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onClick(View view) {

        // Views are told apart by id; onCreateView wires all three to this listener.
        if(view.getId() == R.id.bt_changePassword) {
            Intent intent = new Intent(getActivity(), ChangepasswordActivity.class);
            startActivity(intent);
        }

        else if(view.getId() == R.id.edit_profile) {
            Intent intent = new Intent(getActivity(), EditProfileActivity.class);
            startActivity(intent);
        }

        else if (view.getId() == R.id.bt_login) {
            Intent intent = new Intent(getContext(), SigninActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }

    /**
     * After the version check, the envelope's data is copied into MyPreferences and then
     * displayed.
     */
    private void getProfile() {

        Call<Envelope<User>> call = ApiClient.getJsonClient(ApiService.class).getUserProfile();
        call.enqueue(new ApiCallback<Envelope<User>>(getContext()) {
            @Override
            public void onResponse(Call<Envelope<User>> call, Response<Envelope<User>> response) {

                Utils.dismissProgressBar();
                super.onResponse(call, response);
                try {
                    Envelope<User> envelope = response.body();

                    // Any exception thrown while reading the envelope or its data goes to the
                    // catch block and leaves the displayed values unchanged.
                    if (!envelope.isVersionOK()) {
                        Utils.showUpdateAlert(getContext());
                        return;
                    }

                    User user = envelope.getData();

                    // Writing to MyPreferences first means updateData and later resumes read the
                    // fresh values.
                    MyPreferences.getInstance(getContext()).setUserName(user.getFullName());
                    MyPreferences.getInstance(getContext()).setPhone(user.getMobileNumber());
                    MyPreferences.getInstance(getContext()).setEmail(user.getEmail());

                    updateData();
                } catch (Exception err) {
                    err.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<Envelope<User>> call, Throwable t) {
                // Clears the progress bar on a network failure too, then delegates to
                // ApiCallback.onFailure.
                Utils.dismissProgressBar();
                super.onFailure(call, t);
            }
        });
    }

}

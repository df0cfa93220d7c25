package ae.quadebex.camelstay.api;

import ae.quadebex.camelstay.utils.Utils;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared handling for every call: a non-2xx response and a failed call go to
 * Utils.backgroundAlert, which offers a new sign-in on 401 and otherwise tells the user.
 */
public class ApiCallback<T> implements Callback<T> {

    private final Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            Utils.backgroundAlert(context, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Utils.backgroundAlert(context, null);
    }
}

/*
 * Shows the signed-in user's bookings as an upcoming section and a history section, or a sign-in
 * container when no token is stored. Bookings are fetched on resume and on refresh. Each booking's
 * start time is compared with the current time, and the result becomes a flat bookingList of
 * string headers and booking items that backs the adapter. Click callbacks from BookingsAdapter
 * index into that same list, and the button in the empty view opens HomeActivity's search page.
 */
package ae.quadebex.camelstay.fragments;

import ae.quadebex.camelstay.BookingDetailActivity;
import ae.quadebex.camelstay.HomeActivity;
import ae.quadebex.camelstay.R;
import ae.quadebex.camelstay.adapters.BookingsAdapter;
import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.models.Bookings;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class BookingFragment extends Fragment implements BookingsAdapter.OnItemClickListener, View.OnClickListener {

    RecyclerView recyclerView;
    RelativeLayout rl_loginContainer;
    Button bt_booking;
    /**
     * Holds String section titles and Bookings.BookingsItem rows in display order; adapter
     * positions index straight into it.
     */
    ArrayList<Object> bookingList;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booking, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        rl_loginContainer = view.findViewById(R.id.rl_loginContainer);

        bt_booking = view.findViewById(R.id.bt_booking);
        bt_booking.setOnClickListener(this);

        bookingList = new ArrayList<>();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // Clears the shared flag so that the first onResume after creation fetches bookings.
        Utils.isLoadBookingDetails = false;

        return view;
    }


    /**
     * An explicit reload that also shows a progress bar, which the callback dismisses in both
     * onResponse and onFailure; signed-out users just get the empty page.
     */
    public void refresh() {
        if (!MyPreferences.getInstance(getContext()).getToken().isEmpty()) {
            Utils.showProgressBar(getContext(), "", true);
            getBookingList();
        } else {
            showEmptyPage(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!MyPreferences.getInstance(getContext()).getToken().isEmpty()) {
            // When another screen has set Utils.isLoadBookingDetails, this resume skips the fetch
            // once and clears the flag, so the next resume loads again. This path shows no
            // progress bar.
            if (!Utils.isLoadBookingDetails) {
                getBookingList();
            } else {
                Utils.isLoadBookingDetails = false;
            }
        } else {
            showEmptyPage(true);
        }
    }

    private void getBookingList() {

        Call<Envelope<Bookings>> call = ApiClient.getJsonClient(ApiService.class).getBookingList();
        call.enqueue(new ApiCallback<Envelope<Bookings>>(getContext()) {
            @Override
            public void onResponse(Call<Envelope<Bookings>> call, Response<Envelope<Bookings>> response) {

                // Dismissed before any branch, so the null-body and outdated-version returns also
                // clear the progress bar.
                Utils.dismissProgressBar();
                super.onResponse(call, response);

                try {
                    Envelope<Bookings> envelope = response.body();

                    if (envelope == null) {
                        showEmptyPage(true);
                        return;
                    }

                    // An outdated-version envelope only raises the update alert and leaves the
                    // list and empty page as they were.
                    if (!envelope.isVersionOK()) {
                        Utils.showUpdateAlert(getContext());
                        return;
                    }

                    if (envelope.isSuccess()) {

                        List<Bookings.BookingsItem> bookings = envelope.getData().getBookings();

                        if (bookings.isEmpty()) {
                            showEmptyPage(true);
                            return;
                        }

                        showEmptyPage(false);

                        // dateFrom is parsed as local time with no offset. A value in another
                        // shape throws ParseException, which the outer catch prints; the previous
                        // list and adapter then stay in place, with the empty page already hidden.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

                        Date now = Calendar.getInstance().getTime();
                        List<Bookings.BookingsItem> historyList = new ArrayList<>();
                        List<Bookings.BookingsItem> upcomingList = new ArrayList<>();
                        for (Bookings.BookingsItem booking : bookings) {
                            Date date = simpleDateFormat.parse(booking.getDateFrom());
                            // A booking that starts exactly now is not before now, so it counts as
                            // upcoming. Both sections keep the server's order.
                            if (date.before(now)) {
                                booking.setUpComing(false);
                                historyList.add(booking);
                            } else {
                                booking.setUpComing(true);
                                upcomingList.add(booking);
                            }
                        }

                        // Header rows are added only for non-empty sections. For example, two
                        // upcoming bookings and one past booking give five rows: the up_coming
                        // title, the two upcoming bookings, the history title and the past
                        // booking.
                        bookingList.clear();
                        if (upcomingList.size() > 0) {
                            bookingList.add(getString(R.string.up_coming));
                            bookingList.addAll(upcomingList);
                        }

                        if (historyList.size() > 0) {
                            bookingList.add(getString(R.string.history));
                            bookingList.addAll(historyList);
                        }

                        // A new adapter is built on each load instead of updating the old one.
                        BookingsAdapter bookingsAdapter = new BookingsAdapter(getContext(), bookingList);
                        bookingsAdapter.setOnItemClickListener(BookingFragment.this);
                        recyclerView.setAdapter(bookingsAdapter);

                    } else {
                        // A failed envelope shows the empty page and displays the server's message
                        // in an alert.
                        showEmptyPage(true);
                        String msg = envelope.getMessage();
                        Utils.showInfoAlert(getContext(), null, msg);
                    }

                } catch (Exception err) {
                    err.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<Envelope<Bookings>> call, Throwable t) {
                Utils.dismissProgressBar();
                super.onFailure(call, t);
            }
        });
    }

    private void showEmptyPage(boolean show) {
        rl_loginContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The position must point to a booking row, because the cast below does not accept a String
     * header.
     */
    @Override
    public void onItemClick(int position) {
        Intent i = new Intent(getActivity(), BookingDetailActivity.class);
        // Passing the booking as an Intent extra requires BookingsItem to be Parcelable or
        // Serializable.
        i.putExtra("booking", (Bookings.BookingsItem) bookingList.get(position));
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onCallClick(int position) {
        Bookings.BookingsItem booking = (Bookings.BookingsItem) bookingList.get(position);
        showCallAlert(booking.getContactNumber());
    }

    @Override
    public void onDirectionClick(int position) {
        Bookings.BookingsItem booking = (Bookings.BookingsItem) bookingList.get(position);
        goToMap(booking.getMapLocation());
    }

    private void goToMap(String mapLocation) {

        try {
            // mapLocation is appended to geo: unchanged, so 25.2,55.3 becomes geo:25.2,55.3. If no
            // app handles the intent, startActivity throws and a toast is shown.
            Intent directionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mapLocation));
            startActivity(directionIntent);
        } catch (Exception e) {
            Utils.showToast(getContext(), "No apps can perform this action.");
            e.printStackTrace();
        }
    }

    private void showCallAlert(final String phone) {

        MyDialog alertDialog = new MyDialog(getActivity(), getString(R.string.alert_call_title), getString(R.string.alert_call_message));
        alertDialog.setButtonText(getString(R.string.call), getString(R.string.cancel));
        alertDialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                // ACTION_DIAL opens the dialer with the number filled in and places no call
                // itself, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone));
                startActivity(callIntent);
            }

            @Override
            public void onNegativeClick() {
            }
        });
        alertDialog.show();
    }

    /**
     * Only bt_booking registers this listener, and the cast requires the host activity to be
     * HomeActivity.
     */
    @Override
    public void onClick(View view) {
        ((HomeActivity) getActivity()).showSearchPage();
    }

}

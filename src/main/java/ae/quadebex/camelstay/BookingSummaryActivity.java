/*
 * Shows the cost of a chosen stay before payment and starts the booking on the server. onCreate
 * reads the SearchResult, the counts, the dates and the amenity list from the intent, and stores
 * the day count, room amount, GST and total in fields. The pay button later sends those same field
 * values to createBooking, so what is shown is what is submitted. A successful response with a
 * non-zero booking id forwards everything to PaymentGatewayActivity; any other outcome shows an
 * error alert.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.models.AmenityData;
import ae.quadebex.camelstay.models.BookingResponse;
import ae.quadebex.camelstay.models.SearchResult;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class BookingSummaryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "BookingSummaryActivity";
    TextView tv_startDate, tv_startTime, tv_startDateTitle;
    TextView tv_endDate, tv_endTime, tv_endDateTitle;
    TextView tv_daysCount;
    TextView tv_perNightAmount, tv_roomAmount, tv_gstAmount, tv_totalAmount;
    TextView tv_amenities;
    TextView tv_roomAmountLabel;
    Button bt_pay;
    ImageView iv_back;

    int dayCount;
    int gstPercentage;
    float perNightAmount, totalAmount, roomAmount, gstAmount;
    SearchResult searchResult;
    int camelCount, peopleCount;
    String apiEndDate, apiStartDate;

    ArrayList<AmenityData> availableAmenities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_booking_summary);

        tv_startDateTitle = findViewById(R.id.start_date);
        tv_endDateTitle = findViewById(R.id.end_date);

        tv_startDate = findViewById(R.id.tv_startDate);
        tv_startTime = findViewById(R.id.tv_startTime);
        tv_endDate = findViewById(R.id.tv_endDate);
        tv_endTime = findViewById(R.id.tv_endTime);

        tv_amenities = findViewById(R.id.tv_amenities);

        tv_perNightAmount = findViewById(R.id.rent);
        tv_roomAmount = findViewById(R.id.roomAmount);
        tv_gstAmount = findViewById(R.id.gstAmount);
        tv_totalAmount = findViewById(R.id.amount);

        tv_daysCount = findViewById(R.id.dayCount);

        tv_roomAmountLabel = findViewById(R.id.roomAmountLabel);

        bt_pay = findViewById(R.id.pay_button);

        iv_back = findViewById(R.id.back);

        bt_pay.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // Without a "result" extra the price fields keep their zero defaults and the dates stay
        // null, and a pay click still submits those.
        if (bundle != null && bundle.containsKey("result")) {
            searchResult = (SearchResult) bundle.getSerializable("result");
            peopleCount = bundle.getInt("peopleCount");
            camelCount = bundle.getInt("camelCount");
            apiStartDate = bundle.getString("startDate");
            apiEndDate = bundle.getString("endDate");

            // Unchecked cast: the extra must be an ArrayList of AmenityData, and it must not be
            // null for the loop below. It is forwarded unchanged to the payment screen.
            availableAmenities = (ArrayList<AmenityData>) bundle.getSerializable("availableAmenities");

            perNightAmount = (float) searchResult.getUzbaFees();
            gstPercentage = searchResult.getGstPercentage();

            String startTime = Utils.get12HourTime(searchResult.getCheckinTime());
            String endTime = Utils.get12HourTime(searchResult.getCheckoutTime());

            tv_startTime.setText(startTime);
            tv_endTime.setText(endTime);

            // Plain date strings here, unlike the date-time strings the booking detail screen
            // parses.
            dayCount = Utils.getCountOfDays(apiStartDate, apiEndDate);

            roomAmount = perNightAmount * dayCount;
            // E.g. 200 per night for 3 days at 5 percent: room 600, GST 600 * 5 / 100 = 30, total
            // 630; float math keeps a fractional GST.
            gstAmount = (roomAmount * gstPercentage) / 100;
            totalAmount = roomAmount + gstAmount;

            tv_daysCount.setText(getString(R.string.total) + " " + dayCount + " " + getString(R.string.days));

            tv_roomAmountLabel.setText(String.format(getString(R.string.basic) + " (" + dayCount + " * %.2f)", perNightAmount));

            String startDate = Utils.getDisplayDate(apiStartDate);
            String endDate = Utils.getDisplayDate(apiEndDate);

            // The same dates are shown twice, in the header titles and in the detail rows.
            tv_startDateTitle.setText(startDate);
            tv_endDateTitle.setText(endDate);

            tv_startDate.setText(startDate);
            tv_endDate.setText(endDate);

            // The int cast drops fractions, so 199.75 displays as 199, while the room amount and
            // label keep two decimals.
            tv_perNightAmount.setText((int) perNightAmount + " " + getString(R.string.aed));
            tv_roomAmount.setText(String.format("%.2f " + getString(R.string.aed), roomAmount));
            tv_gstAmount.setText(String.format("%.2f " + getString(R.string.aed), gstAmount));
            tv_totalAmount.setText(String.format("%.2f " + getString(R.string.aed), totalAmount));

            StringBuilder amenityBuilder = new StringBuilder();
            for (AmenityData amenity : availableAmenities) {
                amenityBuilder.append(amenity.getTitle() + "\n");
            }
            tv_amenities.setText(amenityBuilder.toString().trim());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_button) {
            int userId = MyPreferences.getInstance(this).getUserId();
            // The user id comes from stored preferences; the rest are the values computed in
            // onCreate, not re-read from the views.
            createBooking(userId, apiStartDate, apiEndDate, perNightAmount, totalAmount, gstAmount, gstPercentage, peopleCount, camelCount);
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void createBooking(int userId, String fromDate, String toDate, float rent, float amount, float gstAmount, int gstpercentage,
                               int totalPeople, int totalCamels) {

        // Dismissed first in both callbacks, so the bar is taken down however the call ends.
        Utils.showProgressBar(this, null, true);

        final ApiService apiService = ApiClient.getJsonClient(ApiService.class);
        Call<Envelope<BookingResponse>> call = apiService.createNewBooking(userId, fromDate, toDate, rent, amount, gstAmount, gstpercentage, totalPeople, totalCamels);

        call.enqueue(new ApiCallback<Envelope<BookingResponse>>(this) {
            @Override
            public void onResponse(Call<Envelope<BookingResponse>> call, Response<Envelope<BookingResponse>> response) {
                Utils.dismissProgressBar();
                // The base ApiCallback handling runs after dismissal but before the envelope is
                // inspected.
                super.onResponse(call, response);
                try {
                    // A null body or data makes the calls below throw, which the catch turns into
                    // the generic error alert.
                    Envelope<BookingResponse> envelope = response.body();

                    // A version mismatch takes precedence over the success flag and only shows the
                    // update alert.
                    if (!envelope.isVersionOK()) {
                        Utils.showUpdateAlert(BookingSummaryActivity.this);
                        return;
                    }

                    if (envelope.isSuccess()) {
                        BookingResponse result = envelope.getData();
                        int bookingId = result.getBookingId();
                        String requestUrl = result.getRequestUri();

                        Log.d(TAG, "onResponse: Booking id = " + bookingId);

                        // A success envelope with booking id 0 is still treated as a failure,
                        // showing the server message.
                        if (bookingId == 0) {
                            showBookingErrorAlert(envelope.getMessage());
                        } else {
                            Intent intent = new Intent(BookingSummaryActivity.this, PaymentGatewayActivity.class);
                            // The keys mirror those read by BookingSuccessActivity, plus the
                            // booking id and request URI for the payment screen.
                            intent.putExtra("bookingId", bookingId);
                            intent.putExtra("bookingUrl", requestUrl);
                            intent.putExtra("result", searchResult);
                            intent.putExtra("camelCount", camelCount);
                            intent.putExtra("peopleCount", peopleCount);
                            intent.putExtra("startDate", apiStartDate);
                            intent.putExtra("endDate", apiEndDate);
                            intent.putExtra("availableAmenities", availableAmenities);

                            startActivity(intent);
                        }
                    } else {
                        showBookingErrorAlert(envelope.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showBookingErrorAlert(null);
                }
            }

            @Override
            public void onFailure(Call<Envelope<BookingResponse>> call, Throwable t) {
                Utils.dismissProgressBar();
                // Failure handling is left to the base callback; this class shows no error alert
                // of its own here.
                super.onFailure(call, t);
            }
        });
    }

    /**
     * A null or empty message falls back to the generic payment error text, so the alert always
     * has a body.
     */
    private void showBookingErrorAlert(String message) {
        if (message == null || message.isEmpty()) {
            message = getString(R.string.payment_error_message);
        }
        Utils.showInfoAlert(this, getString(R.string.payment_error_title), message);
    }

}

/*
 * Confirms the outcome of a payment. It reads the chosen SearchResult, the people and camel
 * counts, the start and end dates and a comma separated "data" string from the intent. From these
 * it shows the check-in and check-out times, the booking and transaction ids, a success or failure
 * message, and a price breakdown recomputed the same way as on the booking summary. Back is
 * swallowed, so the finish button, which opens HomeActivity, is the only exit offered.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.models.SearchResult;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BookingSuccessActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv_bookingId, tv_transactionId, tv_bookingDate;
    TextView tv_startDate, tv_startTime, tv_endDate, tv_endTime;
    TextView tv_perNightAmount, tv_roomAmount, tv_gstAmount, tv_totalAmount;
    Button bt_finish;

    TextView tv_count, tv_dayCount;
    TextView tv_roomAmountLabel;

    SearchResult searchResult;
    int camelCount, peopleCount;
    String apiEndDate, apiStartDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_booking_success);

        tv_startDate = findViewById(R.id.tv_startDate);
        tv_startTime = findViewById(R.id.tv_startTime);
        tv_endDate = findViewById(R.id.tv_endDate);
        tv_endTime = findViewById(R.id.tv_endTime);

        tv_count = findViewById(R.id.tv_count);

        tv_roomAmount = findViewById(R.id.roomAmount);
        tv_gstAmount = findViewById(R.id.gstAmount);
        tv_totalAmount = findViewById(R.id.totalAmount);

        bt_finish = findViewById(R.id.bt_finish);

        tv_bookingId = findViewById(R.id.bookingid);
        tv_transactionId = findViewById(R.id.transactionId);
        tv_bookingDate = findViewById(R.id.booked_on);
        tv_dayCount = findViewById(R.id.tv_days);
        tv_roomAmountLabel = findViewById(R.id.basic);

        bt_finish.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // These keys match those BookingSummaryActivity puts on its PaymentGatewayActivity
            // intent; searchResult is used below without a null check, so it must be present.
            searchResult = (SearchResult) bundle.getSerializable("result");
            peopleCount = bundle.getInt("peopleCount");
            camelCount = bundle.getInt("camelCount");
            apiStartDate = bundle.getString("startDate");
            apiEndDate = bundle.getString("endDate");

            // Start time
            String startTime = Utils.get12HourTime(searchResult.getCheckinTime());

            // End time
            String endTime = Utils.get12HourTime(searchResult.getCheckoutTime());

            tv_startTime.setText(startTime);
            tv_endTime.setText(endTime);

            // Comma separated: booking id, transaction id, status, message
            String data = bundle.getString("data");
            try {
                // A null data string, or one with fewer than four parts, throws here or at the
                // indexing below; the catch only logs it, so any id already set stays and the
                // status views keep their layout text.
                String[] arr = data.split(",");

                String bookingId = arr[0];
                String transactionId = arr[1];

                tv_bookingId.setText(bookingId);
                tv_transactionId.setText(transactionId);

                int status = Integer.parseInt(arr[2]);
                // Only the text between the third and fourth comma is shown, so a message that
                // itself contains a comma is cut there.
                String message = arr[3];

                ImageView iv = findViewById(R.id.iv_success);
                TextView tv_title = findViewById(R.id.tv_booking_title);
                TextView tv_message = findViewById(R.id.tv_booking_message);

                // Status 0 switches the icon, title and message to the success look; any other
                // value replaces only the message text and leaves the icon and title as laid out.
                if (status == 0) {
                    iv.setImageResource(R.drawable.success);
                    tv_title.setTextColor(getColor(R.color.steel_blue));
                    tv_message.setTextColor(getColor(R.color.steel_blue));
                    tv_title.setText(getString(R.string.booking_confirm));
                    tv_message.setText(getString(R.string.payment_success_message));
                } else {
                    tv_message.setText(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Amount
            float perNightAmount = (float) searchResult.getUzbaFees();

            int gstPercentage = searchResult.getGstPercentage();

            int countOfDays = Utils.getCountOfDays(apiStartDate, apiEndDate);

            float roomAmount = perNightAmount * countOfDays;

            float gstAmount = roomAmount * gstPercentage / 100;

            Calendar cal = Calendar.getInstance();
            // The booked-on date is today's device date, not a server value; Locale.ENGLISH keeps
            // the digits Latin whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

            String dateStr = sdf.format(cal.getTime());

            tv_bookingDate.setText(dateStr);

            // The counts come from the intent extras, not from the SearchResult.
            tv_count.setText(getString(R.string.people) + " " + peopleCount + " : " + getString(R.string.camel) + " " + camelCount);

            String startDate = Utils.getDisplayDate(apiStartDate);
            String endDate = Utils.getDisplayDate(apiEndDate);

            tv_startDate.setText(startDate);
            tv_endDate.setText(endDate);

            tv_roomAmount.setText(String.format("%.2f " + getString(R.string.aed), roomAmount));
            tv_gstAmount.setText(String.format("%.2f " + getString(R.string.aed), gstAmount));
            tv_totalAmount.setText(String.format("%.2f " + getString(R.string.aed), roomAmount + gstAmount));

            tv_dayCount.setText(getString(R.string.total) + " " + countOfDays + " " + getString(R.string.days));

            tv_roomAmountLabel.setText(String.format(getString(R.string.basic) + " (" + countOfDays + " * %.2f)", perNightAmount));
        }
    }

    @Override
    public void onClick(View v) {
        // Every click lands here because only bt_finish is registered; this activity is not
        // finished here.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}

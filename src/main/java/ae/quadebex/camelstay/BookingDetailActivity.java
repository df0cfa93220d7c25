/*
 * Shows one existing booking passed in as a serialized Bookings.BookingsItem under the "booking"
 * extra. onCreate reads that object once, works out the stay length and prices from its dates, fee
 * and GST percentage, and fills the views. The same object is kept in a field so that later clicks
 * can dial its contact number or open its map location. The image list is shared with an
 * ImageAdapter in the ViewPager, and a tapped page's position is mapped back into that list to
 * open ImageViewerActivity with the chosen URL.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.adapters.ImageAdapter;
import ae.quadebex.camelstay.models.AmenityData;
import ae.quadebex.camelstay.models.Bookings;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BookingDetailActivity extends AppCompatActivity implements View.OnClickListener, ImageAdapter.OnItemClickListener {

    TextView tv_bookingId, tv_bookingStatus, tv_bookingDate;
    TextView tv_startDate, tv_endDate, tv_startTime, tv_endTime, tv_call, tv_direction;
    TextView tv_camelCount, tv_peopleCount;
    TextView tv_perNightAmount, tv_roomAmount, tv_gstAmount, tv_totalAmount;
    TextView tv_amenities;
    TextView tv_roomAmountLabel;
    Button bt_call;
    ImageView iv_back;
    ViewPager viewPager;

    int camelCount, peopleCount;
    String apiEndDate, apiStartDate;

    /**
     * Same list handed to the ImageAdapter, so a page position from onItemClick indexes it
     * directly.
     */
    List<String> images;

    /**
     * Stays null when the activity starts without extras; onClick reads it for the phone number
     * and map location.
     */
    Bookings.BookingsItem booking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window, as the other booking screens here do.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_booking_detail);

        tv_bookingStatus = findViewById(R.id.tv_bookingStatus);
        tv_bookingDate = findViewById(R.id.tv_bookingDate);
        tv_startDate = findViewById(R.id.tv_startDate);
        tv_endDate = findViewById(R.id.tv_endDate);
        tv_startTime = findViewById(R.id.tv_startTime);
        tv_endTime = findViewById(R.id.tv_endTime);
        tv_amenities = findViewById(R.id.tv_amenities);

        tv_perNightAmount = findViewById(R.id.rent);
        tv_roomAmount = findViewById(R.id.roomAmount);
        tv_gstAmount = findViewById(R.id.gstAmount);
        tv_totalAmount = findViewById(R.id.amount);

        tv_peopleCount = findViewById(R.id.tv_peopleCount);
        tv_camelCount = findViewById(R.id.tv_camelCount);
        tv_bookingId = findViewById(R.id.tv_bookingId);
        viewPager = findViewById(R.id.viewPager);

        tv_call = findViewById(R.id.tv_call);
        tv_direction = findViewById(R.id.tv_direction);

        iv_back = findViewById(R.id.back);
        tv_roomAmountLabel = findViewById(R.id.roomAmountLabel);

        tv_call.setOnClickListener(this);
        tv_direction.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // All the view text below comes from this single object; without extras the views keep
            // their layout defaults.
            booking = (Bookings.BookingsItem) bundle.getSerializable("booking");

            peopleCount = booking.getTotalPeople();
            camelCount = booking.getTotalCamels();
            apiStartDate = booking.getDateFrom();
            apiEndDate = booking.getDateTo();

            float perNightAmount = booking.getRegularFees();
            // Turns the booking's amenity data into AmenityData items; only their titles are used,
            // further down.
            ArrayList<AmenityData> availableAmenities = Utils.getAvailableAmenities(this, booking.getAmenities());

            tv_camelCount.setText(" : " + camelCount);
            tv_peopleCount.setText(" : " + peopleCount);

            tv_bookingId.setText(getString(R.string.booking_id) + " : " + booking.getBookingReferenceNumber());

            int gstPercentage = booking.getGstPercentage();
            // The booking's dates are date-time strings, hence the FromDateTime helpers here
            // rather than the plain-date helpers the summary and success screens use.
            int countOfDays = Utils.getCountOfDaysFromDateTime(apiStartDate, apiEndDate);

            // The label shows the multiplication behind the room amount, e.g. 3 days at 200 gives
            // the basic text followed by "(3 * 200.00)".
            tv_roomAmountLabel.setText(String.format(getString(R.string.basic) + " (" + countOfDays + " * %.2f)", perNightAmount));

            float roomAmount = perNightAmount * countOfDays;

            // Float arithmetic keeps fractional GST: with a room amount of 200 * 3 = 600 at 5
            // percent, this is 600 * 5 / 100 = 30.0, and the total shows 630.00.
            float gstAmount = (roomAmount * gstPercentage) / 100;

            String startDate = Utils.getDisplayDateFromDateTime(apiStartDate);
            String endDate = Utils.getDisplayDateFromDateTime(apiEndDate);

            String startTime = Utils.getTime(apiStartDate);
            String endTime = Utils.getTime(apiEndDate);

            tv_startDate.setText(startDate);
            tv_endDate.setText(endDate);
            tv_startTime.setText(startTime);
            tv_endTime.setText(endTime);

            tv_roomAmount.setText(String.format("%.2f " + getString(R.string.aed), roomAmount));
            tv_gstAmount.setText(String.format("%.2f " + getString(R.string.aed), gstAmount));
            // The total is recomputed from the two parts, so it always equals the room and GST
            // amounts shown above it.
            tv_totalAmount.setText(String.format("%.2f " + getString(R.string.aed), roomAmount + gstAmount));

            String statusText = getString(R.string.booking_status) + " : ";
            // Only a successful booking is called confirmed; any other state is shown as canceled,
            // in red instead of green.
            if (booking.isSuccess()) {
                statusText += getString(R.string.status_confirmed);
            } else {
                statusText += getString(R.string.status_canceled);
            }

            String dateStr = Utils.getDisplayMonthDateFromDateTime(booking.getCreatedDate());

            tv_bookingStatus.setText(statusText);
            tv_bookingStatus.setSelected(booking.isSuccess());
            tv_bookingStatus.setTextColor(getColor(booking.isSuccess() ? R.color.green : R.color.red));

            tv_bookingDate.setText(dateStr + " : ");

            StringBuilder amenityBuilder = new StringBuilder();
            for (AmenityData amenity : availableAmenities) {
                // Titles are joined one per line; trim drops the final newline, and an empty
                // amenity list leaves the view empty.
                amenityBuilder.append(amenity.getTitle() + "\n");
            }
            tv_amenities.setText(amenityBuilder.toString().trim());

            images = booking.getImages();

            ImageAdapter imageAdapter = new ImageAdapter(this, images);
            viewPager.setAdapter(imageAdapter);
            int margin = (int) getResources().getDimension(R.dimen.slider_page_margin);
            viewPager.setPageMargin(margin);

            imageAdapter.setOnItemClickListener(this);

            // Static flag in Utils, set once the details are filled; nothing in this class clears
            // it.
            Utils.isLoadBookingDetails = true;
        }
    }

    /**
     * Passes the booking's location string as a geo: URI to whatever app handles ACTION_VIEW; if
     * none does, startActivity throws and the catch turns that into a toast.
     */
    private void goToMap(String coord) {
        try {
            Uri gmmIntentUri = Uri.parse("geo:" + coord);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        } catch (Exception e) {
            Utils.showToast(this, "No apps can perform this action.");
            e.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still places the
     * call; Cancel does nothing in this listener.
     */
    private void showCallAlert(final String number) {
        MyDialog myDialog = new MyDialog(this,
                getString(R.string.alert_call_title),
                getString(R.string.alert_call_message));
        myDialog.setButtonText(getString(R.string.call), getString(R.string.cancel));
        myDialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }

        });
        myDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_call) {
            // Uses the booking loaded in onCreate; only the three views registered there reach
            // this method.
            String mobileNumber = booking.getContactNumber();
            showCallAlert(mobileNumber);

        } else if (v.getId() == R.id.tv_direction) {
            goToMap(booking.getMapLocation());
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied right after super finishes the activity, so the exit uses these slide animations
        // instead of the default.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, ImageViewerActivity.class);
        // The position comes from the adapter built on this same list.
        String imageUrl = images.get(position);
        intent.putExtra("imageUrl", imageUrl);
        startActivity(intent);
    }
}

/*
 * Shows one search result passed in from the previous screen and lets the user act on it. onCreate
 * reads the serialized result, guest counts and API-format dates from the intent extras. It fills
 * the date and fee labels, the image pager and a five-column amenity grid, then requests the map;
 * those same fields feed every later handler. onClick routes taps to booking, the policy and
 * penalty popups, dialing or sharing, and reserving goes ahead only with a non-empty stored token,
 * otherwise a login dialog leads to sign-in. share builds a plain-text cost breakdown, onMapReady
 * places a marker from the result's location string, and onItemClick opens the tapped image.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.adapters.AmenitiesAdapter;
import ae.quadebex.camelstay.adapters.ImageAdapter;
import ae.quadebex.camelstay.models.Amenity;
import ae.quadebex.camelstay.models.AmenityData;
import ae.quadebex.camelstay.models.SearchResult;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class RoomDetailsActivity extends AppCompatActivity
        implements View.OnClickListener, OnMapReadyCallback, ImageAdapter.OnItemClickListener {
    TextView tv_call, tv_share, tv_amount, tv_startDate, tv_endDate;
    ImageView iv_back;
    Button bt_reserve;
    ViewPager viewPager;
    RecyclerView recyclerView;
    SearchResult searchResult;
    /**
     * Guest counts taken from the extras; Bundle.getInt yields 0 when a key is absent, and they
     * are only forwarded to the booking summary.
     */
    int camelCount, peopleCount;
    RelativeLayout policiesContainer, penaltiesContainer;
    private GoogleMap map;
    /**
     * Dates in the API's format: converted only for the labels, and passed unchanged to
     * Utils.getCountOfDays and the booking summary.
     */
    String apiStartDate, apiEndDate;
    /**
     * Amenities filtered by Utils.getAvailableAmenities; the same list fills the grid, the shared
     * text and the booking extras.
     */
    ArrayList<AmenityData> availableAmenities;
    /**
     * Image URLs shown by the pager; onItemClick indexes this list with the pager position, so
     * both must stay in the same order.
     */
    List<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen before the layout is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_room_details);

        iv_back = findViewById(R.id.back);
        tv_call = findViewById(R.id.tv_call);
        tv_share = findViewById(R.id.tv_share);
        tv_amount = findViewById(R.id.tv_amount);
        viewPager = findViewById(R.id.viewPager);
        bt_reserve = findViewById(R.id.bt_reserve);
        tv_endDate = findViewById(R.id.tv_endDate);
        recyclerView = findViewById(R.id.recyclerView);
        tv_startDate = findViewById(R.id.tv_startDate);
        policiesContainer = findViewById(R.id.policiesContainer);
        penaltiesContainer = findViewById(R.id.penaltiesContainer);

        iv_back.setOnClickListener(this);
        tv_call.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        bt_reserve.setOnClickListener(this);
        policiesContainer.setOnClickListener(this);
        penaltiesContainer.setOnClickListener(this);

        // Amenity icons are placed five per row and scroll vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Everything below needs the "result" extra; without it the fields stay null and no
            // map or adapters are set up.
            if (bundle.containsKey("result")) {
                searchResult = (SearchResult) bundle.getSerializable("result");
                peopleCount = bundle.getInt("peopleCount");
                camelCount = bundle.getInt("camelCount");

                apiStartDate = bundle.getString("startDate");
                apiEndDate = bundle.getString("endDate");

                images = searchResult.getImages();
                List<Amenity> amenities = searchResult.getAmenities();

                tv_startDate.setText(Utils.getDisplayDate(apiStartDate));
                tv_endDate.setText(Utils.getDisplayDate(apiEndDate));
                // The int cast drops the fraction, e.g. a fee of 349.9 is shown as "349 AED".
                tv_amount.setText((int) searchResult.getUzbaFees() + " " + getString(R.string.aed));

                ImageAdapter imageAdapter = new ImageAdapter(this, images);
                imageAdapter.setOnItemClickListener(this);
                viewPager.setAdapter(imageAdapter);
                viewPager.setPageMargin((int) getResources().getDimension(R.dimen.slider_page_margin));

                availableAmenities = Utils.getAvailableAmenities(this, amenities);
                AmenitiesAdapter adapter = new AmenitiesAdapter(this, availableAmenities);
                recyclerView.setAdapter(adapter);

                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                // The map loads asynchronously; onMapReady is called back once it is available,
                // and the marker is placed there.
                mapFragment.getMapAsync(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_reserve) {
            // Reservation proceeds only when the stored token is non-empty; otherwise the login
            // dialog is shown instead.
            if (!MyPreferences.getInstance(this).getToken().isEmpty()) {
                Intent intent = new Intent(this, BookingSummaryActivity.class);
                intent.putExtra("result", searchResult);
                intent.putExtra("camelCount", camelCount);
                intent.putExtra("peopleCount", peopleCount);
                intent.putExtra("startDate", apiStartDate);
                intent.putExtra("endDate", apiEndDate);
                // The filtered amenity list is forwarded as built here, so the summary receives
                // exactly what this screen displayed.
                intent.putExtra("availableAmenities", availableAmenities);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                showLoginAlert();
            }
        } else if (view.getId() == R.id.back) {
            onBackPressed();
        } else if (view.getId() == R.id.penaltiesContainer) {
            // Policies and penalties share one popup screen, told apart only by the title and data
            // extras.
            Intent intent = new Intent(this, PopupActivity.class);
            intent.putExtra("title", getString(R.string.penalties));
            intent.putExtra("data", searchResult.getPenalties());
            startActivity(intent);
        } else if (view.getId() == R.id.policiesContainer) {
            Intent intent = new Intent(this, PopupActivity.class);
            intent.putExtra("title", getString(R.string.policies));
            intent.putExtra("data", searchResult.getPolicies());
            startActivity(intent);
        } else if (view.getId() == R.id.tv_call) {
            showCallAlert(searchResult.getContactNumber());
        } else if (view.getId() == R.id.tv_share) {
            share();
        }
    }

    private void share() {
        // Worked example: fee 300, 2 days, 5 percent gives basic 600, service 30 and total 630.
        int bookingAmount = (int) searchResult.getUzbaFees();
        int gstPercentage = searchResult.getGstPercentage();

        int daysCount = Utils.getCountOfDays(apiStartDate, apiEndDate);
        int basicAmount = bookingAmount * daysCount;
        // The int product is divided by 100f and the result truncated, e.g. 350 * 5 / 100f = 17.5
        // becomes 17.
        int vatAmount = (int) (basicAmount * gstPercentage / 100f);
        int totalAmount = basicAmount + vatAmount;

        String lineBreak = "\n";
        StringBuilder data = new StringBuilder();

        // booking info, date
        data.append(getString(R.string.room) + " : " + bookingAmount + " "+ getString(R.string.aed) + " " + getString(R.string.night)).append(lineBreak);
        // Dates come from the labels, so the shared text uses the display format, not the API
        // format.
        data.append(getString(R.string.booked_on) + " : " + tv_startDate.getText().toString() + " - " + tv_endDate.getText().toString()).append(lineBreak).append(lineBreak);

        // amenities
        data.append(getString(R.string.amenities_included)).append(lineBreak).append(lineBreak);
        // Each amenity title goes on its own line.
        for (AmenityData amenityData : availableAmenities) {
            data.append(amenityData.getTitle() + lineBreak);
        }

        // breakdown
        data.append(lineBreak).append(getString(R.string.cost_summary)).append(lineBreak).append(lineBreak);

        data.append(getString(R.string.basic)
                + " (" + daysCount + " * " + bookingAmount + ")" + " : " + basicAmount + " " + getString(R.string.aed)).append(lineBreak);
        data.append(getString(R.string.service) + " : " + vatAmount + " " + getString(R.string.aed)).append(lineBreak);
        data.append(getString(R.string.total_charge) + " : " + totalAmount + " " + getString(R.string.aed));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, data.toString());
        shareIntent.setType("text/plain");
        // A null chooser title leaves the system's default heading.
        startActivity(Intent.createChooser(shareIntent, null));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides in the reverse direction of the forward transition used when opening the booking
        // summary.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Default coordinates used when the result's location can't be parsed.
        double latitude = 24.9705;
        double longitude = 55.4840;
        try {
            // The location is read as "lat,lng", e.g. "25.1,55.2" gives 25.1 and 55.2. A null
            // value, a missing comma or a non-numeric part throws; in each such case both
            // coordinates end up at their defaults, because longitude is assigned last and
            // latitude is reset in the catch.
            String address[] = searchResult.getMapLocation().split(",");
            latitude = Double.parseDouble(address[0]);
            longitude = Double.parseDouble(address[1]);
        } catch (Exception e) {
            // fall back to the default latitude if the location can't be parsed
            latitude = 24.9705;
        }
        LatLng location = new LatLng(latitude, longitude);

        // The marker title is a fixed string and does not come from the result.
        map.addMarker(new MarkerOptions().position(location)
                .title("Dubai Camel Racing Club"));
        // Zoom level 12 is applied to the same coordinates as the marker.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), 12f));
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, ImageViewerActivity.class);
        // The clicked pager position indexes the same images list the adapter was built from.
        intent.putExtra("imageUrl", images.get(position));
        startActivity(intent);
    }

    private void showCallAlert(String contact) {
        MyDialog dialog = new MyDialog(this, getString(R.string.alert_call_title), getString(R.string.alert_call_message));
        dialog.setButtonText(getString(R.string.call), getString(R.string.cancel));
        dialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent.setData(Uri.parse("tel:" + contact));
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    private void showLoginAlert() {
        MyDialog dialog = new MyDialog(this,
                getString(R.string.please_login),
                getString(R.string.please_complete_login));
        dialog.setButtonText(getString(R.string.signin), getString(R.string.cancel));
        dialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                // RoomDetailsActivity.this is required because plain this here is the anonymous
                // listener.
                Intent intent = new Intent(RoomDetailsActivity.this, SigninActivity.class);
                startActivity(intent);
                // Vertical slide; SigninActivity.onBackPressed plays the matching reverse
                // animation when it closes.
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

}

/*
 * Checks the booking helpers in Utils and the amounts on the two booking screens with fixed
 * inputs, with no server involved. Dates go in as MM-dd-yyyy or ISO date-times and come back as
 * yyyy/MM/dd or 12-hour times. The last test passes one SearchResult and one set of extras first
 * to the summary screen and then to the success screen, so both must show the same fee, tax and
 * total.
 */
package ae.quadebex.camelstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ae.quadebex.camelstay.models.Amenity;
import ae.quadebex.camelstay.models.AmenityData;
import ae.quadebex.camelstay.models.SearchResult;
import ae.quadebex.camelstay.utils.Utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The day counts, date and time formats, amenity filter and amounts the booking screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {

    @Test
    public void dayCountsAreWholeDaysAndFallBackToOne() {
        // 1 June to 4 June is 3 nights, and 30 December to 2 January is also 3, so the count runs
        // across a year boundary.
        assertEquals(3, Utils.getCountOfDays("06-01-2030", "06-04-2030"));
        assertEquals(3, Utils.getCountOfDays("12-30-2030", "01-02-2031"));
        // A reversed range, an equal range and an input that fails to parse all give 1 instead of
        // zero or a negative count.
        assertEquals(1, Utils.getCountOfDays("06-04-2030", "06-01-2030"));
        assertEquals(1, Utils.getCountOfDays("06-04-2030", "06-04-2030"));
        assertEquals(1, Utils.getCountOfDays("2030/06/01", "06-04-2030"));

        // Only the date part counts: 23:00 on the 1st to 01:00 on the 4th is 26 hours over two
        // days, yet the result is 3.
        assertEquals(3, Utils.getCountOfDaysFromDateTime("2030-06-01T23:00:00", "2030-06-04T01:00:00"));
        assertEquals(1, Utils.getCountOfDaysFromDateTime("2030-06-04T14:00:00", "2030-06-01T12:00:00"));
        assertEquals(1, Utils.getCountOfDaysFromDateTime("xx-06-01T14:00:00", "2030-06-04T12:00:00"));
        // Without a 'T' the substring fails before the fallback.
        assertThrows(StringIndexOutOfBoundsException.class, () -> Utils.getCountOfDaysFromDateTime("2030-06-01", "2030-06-04"));
    }

    @Test
    public void datesAndTimesAreReformatted() {
        // MM-dd-yyyy input is turned into yyyy/MM/dd, and input in any other layout gives an empty
        // string instead of an exception.
        assertEquals("2030/03/15", Utils.getDisplayDate("03-15-2030"));
        assertEquals("", Utils.getDisplayDate("2030/03/15"));
        assertEquals("2030/03/15", Utils.getDisplayDateFromDateTime("2030-03-15T14:00:00"));
        assertEquals("", Utils.getDisplayDateFromDateTime("03-15-2030"));
        // 14:30 becomes 02:30 PM and 00:05 becomes 12:05 AM, so the hour is zero-padded and
        // midnight shows as 12.
        assertEquals("02:30 PM", Utils.getTime("2030-03-15T14:30:00"));
        assertEquals("12:05 AM", Utils.getTime("2030-03-15T00:05:00"));
        assertEquals("", Utils.getTime("14:30"));
        assertEquals("02:05 PM", Utils.get12HourTime("14:05"));
        // Noon is PM and midnight is AM, and text that is not HH:mm gives an empty string.
        assertEquals("12:00 PM", Utils.get12HourTime("12:00"));
        assertEquals("12:00 AM", Utils.get12HourTime("00:00"));
        assertEquals("", Utils.get12HourTime("noon"));
    }

    @Test
    public void onlyIncludedKnownAmenitiesAreKeptInOrder() {
        // Of the five entries, Storage is excluded, Sauna is not a known amenity and the lowercase
        // "camel shed" does not match. Only Pole and Workers Stay remain.
        List<Amenity> amenities = new Gson().fromJson("["
                + "{amenitiesDescription:'Pole',isIncluded:true,count:4},"
                + "{amenitiesDescription:'Storage',isIncluded:false,count:2},"
                + "{amenitiesDescription:'Sauna',isIncluded:true,count:1},"
                + "{amenitiesDescription:'camel shed',isIncluded:true,count:1},"
                + "{amenitiesDescription:'Workers Stay',isIncluded:true,count:0}]",
                new TypeToken<List<Amenity>>() { }.getType());
        // The result needs a Context, and the application context is enough here.
        List<AmenityData> kept = Utils.getAvailableAmenities(RuntimeEnvironment.getApplication(), amenities);
        assertEquals(2, kept.size());
        assertEquals("Pole", kept.get(0).getTitle());
        assertEquals(R.drawable.ic_amenity_pole, kept.get(0).getImage());
        assertEquals(4, kept.get(0).getCount());
        // The stored description "Workers Stay" is shown with an apostrophe, and a count of 0 does
        // not drop an included amenity.
        assertEquals("Workers' Stay", kept.get(1).getTitle());
        assertEquals(0, kept.get(1).getCount());
    }

    @Test
    public void summaryAndResultChargeTheWholeFractionalFeeAndTax() {
        // 333.5 a night for 3 nights at 5%.
        SearchResult result = new Gson().fromJson(
                "{uzbaFees:333.5,gstPercentage:5,CheckinTime:'09:30',CheckOutTime:'23:15',amenities:[]}", SearchResult.class);
        // The summary screen and the success screen read these extra keys. The same intent is
        // reused for the success screen after "data" is added.
        Intent intent = new Intent()
                .putExtra("result", result).putExtra("peopleCount", 4).putExtra("camelCount", 7)
                .putExtra("startDate", "06-01-2030").putExtra("endDate", "06-04-2030")
                .putExtra("availableAmenities", new ArrayList<AmenityData>());

        Activity summary = Robolectric.buildActivity(BookingSummaryActivity.class, intent).setup().get();
        assertEquals("09:30 AM", text(summary, R.id.tv_startTime));
        assertEquals("11:15 PM", text(summary, R.id.tv_endTime));
        // The nightly rent label shows only the whole part, 333. The charge still uses 333.5.
        assertEquals("333 AED", text(summary, R.id.rent));
        assertEquals("Basic (3 * 333.50)", text(summary, R.id.roomAmountLabel));
        // 3 * 333.5 = 1000.50. 5% of that is 50.025, shown as 50.03, and 1000.50 + 50.025 =
        // 1050.525, shown as 1050.53.
        assertEquals("1000.50 AED", text(summary, R.id.roomAmount));
        assertEquals("50.03 AED", text(summary, R.id.gstAmount));
        assertEquals("1050.53 AED", text(summary, R.id.amount));

        // The success screen also reads a comma-separated "data" string. The booking reference
        // comes first.
        intent.putExtra("data", "CS000009,NA,1,Payment not completed");
        Activity success = Robolectric.buildActivity(BookingSuccessActivity.class, intent).setup().get();
        assertEquals("Basic (3 * 333.50)", text(success, R.id.basic));
        assertEquals("1000.50 AED", text(success, R.id.roomAmount));
        assertEquals("50.03 AED", text(success, R.id.gstAmount));
        assertEquals("1050.53 AED", text(success, R.id.totalAmount));
        // 3 days comes from the same start and end dates as the summary.
        assertEquals("Total 3 days", text(success, R.id.tv_days));
        assertEquals("People 4 : Camels 7", text(success, R.id.tv_count));
    }

    /**
     * The view is assumed to be a TextView. Any other view type fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

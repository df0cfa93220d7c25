/*
 * Runs the booking path a user takes. It covers first launch and the welcome intro, the search
 * fragment's date range, people and camel counts, the result card, camp details and its actions,
 * the summary, the payment page and the result screen. It also checks the reset of the search when
 * the app leaves the foreground. Helpers at the bottom chain these steps: summary signs in and
 * reaches the summary, payment goes on to the gateway, and answer plays the page's part by posting
 * the form itself and handing its reply to the JavaScript interface. Calendar days are tapped on
 * the real times-square cells, found by walking the view tree.
 */
package ae.quadebex.camelstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Jobs 1-8 and 22: home, dates, counts, search, camp details, summary, payment and result. */
public class BookingJobsTest extends AppTestCase {

    @Test
    public void firstLaunchShowsWelcomeLinesThenGetStartedSlidesInSearch() throws Exception {
        HomeActivity home = launch();
        // Each line's listener starts the next one; the last one fades in "get started".
        assertEquals(home.getString(R.string.welcome_title), searchText(home, R.id.welcome));
        assertEquals(home.getString(R.string.welcome_1), searchText(home, R.id.welcome_1));
        assertEquals(home.getString(R.string.welcome_2), searchText(home, R.id.welcome_2));
        assertEquals(home.getString(R.string.welcome_3), searchText(home, R.id.welcome_3));
        View getStart = searchView(home, R.id.tv_getStart);
        // Before get started is tapped, the button is fully visible, the search panel sits at rest
        // and the tabs are hidden.
        assertEquals(1f, getStart.getAlpha(), 0f);
        assertEquals(0f, searchView(home, R.id.rootContainer).getTranslationY(), 0f);
        assertEquals(0f, home.findViewById(R.id.tab).getAlpha(), 0f);

        getStart.performClick();
        idle(2500);
        // After the tap and 2.5 seconds, the panel has moved up and the tabs have faded in.
        assertTrue(searchView(home, R.id.rootContainer).getTranslationY() < 0);
        assertEquals(1f, home.findViewById(R.id.tab).getAlpha(), 0f);

        // A second launch in the same test shows no welcome text and starts with the panel already
        // up, so the intro is expected only on the first launch.
        HomeActivity again = launch();
        assertEquals("", searchText(again, R.id.welcome));
        assertTrue(searchView(again, R.id.rootContainer).getTranslationY() < 0);
        assertEquals(1f, again.findViewById(R.id.tab).getAlpha(), 0f);
    }

    @Test
    public void dateBoxPicksARangeThatTheSearchShows() throws Exception {
        HomeActivity home = home();
        // Day 40 always lies in a later month, so tapDay has to scroll the picker before that cell
        // exists.
        pickDates(home, 2, 40);
        assertEquals(day(2, "yyyy/MM/dd"), searchText(home, R.id.tv_startDate));
        assertEquals(day(40, "yyyy/MM/dd"), searchText(home, R.id.tv_endDate));
    }

    @Test
    public void calendarWantsACheckoutDayAndCancelKeepsTheDates() throws Exception {
        HomeActivity home = home();
        searchView(home, R.id.datebox).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity calendar = start(request.intent);
        // Only a check-in day is tapped, so OK must refuse with a toast and leave the calendar
        // open.
        tapDay(calendar, 3);
        click(calendar, R.id.tv_ok);
        assertEquals(calendar.getString(R.string.select_checkout_date), toast());
        assertFalse(calendar.isFinishing());
        tapDay(calendar, 5);
        // Cancel closes the calendar even with a second day tapped, and the search keeps today and
        // tomorrow.
        click(calendar, R.id.tv_cancel);
        assertTrue(calendar.isFinishing());
        shadowOf(home).receiveResult(request.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        assertEquals(day(0, "yyyy/MM/dd"), searchText(home, R.id.tv_startDate));
        assertEquals(day(1, "yyyy/MM/dd"), searchText(home, R.id.tv_endDate));
    }

    @Test
    public void countsStayWithinTheirLimits() throws Exception {
        HomeActivity home = home();
        // People start at 1: a minus stays at 01, and twelve pluses stop at 10. Camels stop at 20
        // after 25 pluses, and three minuses then give 17. Counts always show two digits.
        tap(home, R.id.iv_peopleMinus, 1);
        assertEquals("01", searchText(home, R.id.tv_peopleCount));
        tap(home, R.id.iv_peoplePlus, 12);
        assertEquals("10", searchText(home, R.id.tv_peopleCount));
        tap(home, R.id.iv_camelPlus, 25);
        assertEquals("20", searchText(home, R.id.tv_camelCount));
        tap(home, R.id.iv_camelMinus, 3);
        assertEquals("17", searchText(home, R.id.tv_camelCount));
    }

    @Test
    public void searchShowsTheCardWithFeeRoomsAndFirstImage() throws Exception {
        HomeActivity home = home();
        search(home);
        // The card shows the rent without decimals and the three free rooms the server reports.
        assertEquals("500 AED", searchText(home, R.id.tv_roomRent));
        assertEquals(home.getString(R.string.rooms_available) + " 3", searchText(home, R.id.tv_roomAvailability));
        ImageView image = (ImageView) searchView(home, R.id.resultImage);
        // Picasso loads the image off the main thread, so the test polls until a bitmap 320 pixels
        // wide is set.
        waitFor("the first camp image", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320);
    }

    @Test
    public void searchErrors() throws Exception {
        register("Sara Camel", "501234567", "sara@example.com", "secret1");
        HomeActivity home = home();
        signIn(home, "501234567", "secret1");
        // Booking three camps for today to tomorrow leaves none, so a search for the default range
        // gets the all-booked alert.
        bookAllCamps();
        searchView(home, R.id.search).performClick();
        assertEquals(home.getString(R.string.all_rooms_are_booked), alert());
        confirm();

        // Nothing listens on the closed port, so the next search fails and the connection toast
        // appears.
        System.setProperty("camelstay.api.url", "http://127.0.0.1:" + closedPort() + "/uzbaapi/api/uzba/");
        searchView(home, R.id.search).performClick();
        waitFor("the failure toast", () -> "Connection failed.".equals(toast()));
    }

    @Test
    public void campDetailsShowTheCampAndItsActions() throws Exception {
        HomeActivity home = home();
        search(home);
        // Tapping the card opens the details for the searched dates.
        searchView(home, R.id.resultContainer).performClick();
        Activity details = next(home);
        assertEquals(day(0, "yyyy/MM/dd"), text(details, R.id.tv_startDate));
        assertEquals(day(1, "yyyy/MM/dd"), text(details, R.id.tv_endDate));
        assertEquals("500 AED", text(details, R.id.tv_amount));
        RecyclerView amenities = details.findViewById(R.id.recyclerView);
        // Eight amenities are listed, with the camel shed first and a count of 10.
        assertEquals(8, amenities.getAdapter().getItemCount());
        View shed = amenities.getLayoutManager().findViewByPosition(0);
        assertEquals("Camel Shed", ((TextView) shed.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("10", ((TextView) shed.findViewById(R.id.tv_count)).getText().toString());
        // Here the map fragment's view is a TextView, whose text gives the place and the camera
        // position.
        TextView map = (TextView) ((RoomDetailsActivity) details).getSupportFragmentManager()
                .findFragmentById(R.id.map).getView();
        assertEquals("Dubai Camel Racing Club @ 24.9000,55.5000\ncamera 24.9000,55.5000 zoom 12.0",
                map.getText().toString());

        ((ViewPager) details.findViewById(R.id.viewPager)).getChildAt(0).performClick();
        // Tapping a pager image opens a screen that is given that image's URL.
        assertTrue(next(details).getIntent().getStringExtra("imageUrl").endsWith("/images/camp1.png"));

        click(details, R.id.tv_call);
        // Call asks first, and confirming starts a dial intent for the camp's number.
        confirm();
        Intent dial = started(details);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+971 50 000 0000", dial.getDataString());

        click(details, R.id.tv_share);
        // Share sends a chooser whose wrapped intent carries the quote: one day at 500 plus 25
        // VAT, which is 5 percent, gives 525.
        String quote = ((Intent) started(details).getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(quote, quote.contains("Basic (1 * 500) : 500 AED\nService charge (VAT) : 25 AED\nTotal charge : 525 AED"));

        click(details, R.id.policiesContainer);
        Activity popup = next(details);
        // The policies box opens a popup whose message holds the check-in rules.
        assertTrue(text(popup, R.id.tv_message).startsWith("Check-in from 14:00"));

        click(details, R.id.bt_reserve);
        // Reserve while signed out asks the user to sign in, and confirming starts SigninActivity.
        assertEquals(details.getString(R.string.please_complete_login), dialogMessage());
        confirm();
        assertEquals(SigninActivity.class.getName(), started(details).getComponent().getClassName());
    }

    @Test
    public void summaryShowsAmountsAndPayOpensThePaymentPage() throws Exception {
        Activity summary = summary();
        // The summary shows the check-in and check-out times and one day for today to tomorrow.
        // All amounts but the rent have two decimals: 500.00 plus 25.00 VAT is 525.00.
        assertEquals("02:00 PM", text(summary, R.id.tv_startTime));
        assertEquals("12:00 PM", text(summary, R.id.tv_endTime));
        assertEquals("Total 1 days", text(summary, R.id.dayCount));
        assertEquals("500 AED", text(summary, R.id.rent));
        assertEquals("500.00 AED", text(summary, R.id.roomAmount));
        assertEquals("25.00 AED", text(summary, R.id.gstAmount));
        assertEquals("525.00 AED", text(summary, R.id.amount));
        assertTrue(text(summary, R.id.tv_amenities).startsWith("Camel Shed\nToilet"));

        click(summary, R.id.pay_button);
        // Pay is a network call. peek leaves the intent queued, both for the checks and for next.
        waitFor("the payment page", () -> shadowOf(summary).peekNextStartedActivity() != null);
        Intent pay = shadowOf(summary).peekNextStartedActivity();
        // A fresh server gives the first booking the id 1.
        assertEquals(1, pay.getIntExtra("bookingId", 0));
        assertTrue(pay.getStringExtra("bookingUrl").endsWith("/payment/"));
    }

    @Test
    public void payRefusedWhenTheCampsFilledMeanwhile() throws Exception {
        Activity summary = summary();
        // Filling every camp after the summary opened makes the server refuse the payment with its
        // own message.
        bookAllCamps();
        click(summary, R.id.pay_button);
        assertEquals("No camp is free for the selected dates", alert());
    }

    @Test
    public void unpaidPaymentShowsThePageMessageAndCloseAsks() throws Exception {
        PaymentGatewayActivity payment = payment();
        // The back key does not close the payment page.
        payment.onBackPressed();
        assertFalse(payment.isFinishing());
        click(payment, R.id.tv_close);
        assertEquals(payment.getString(R.string.alert_back_message), dialogMessage());
        dialog().findViewById(R.id.bt_no).performClick();
        // A load error on the page shows a toast and asks again whether to leave.
        shadowOf(payment.webView).getWebViewClient().onReceivedError(payment.webView, -2, "unreachable", "http://x/");
        assertEquals(" Something went wrong", toast());
        assertEquals(payment.getString(R.string.alert_back_message), dialogMessage());
        dialog().findViewById(R.id.bt_no).performClick();
        assertFalse(payment.isFinishing());

        // Once the page's answer arrives, the gateway finishes and the result screen opens. An
        // unpaid booking shows the not-completed message and NA as the transaction.
        Activity result = answer(payment);
        assertTrue(payment.isFinishing());
        assertEquals("Payment not completed", text(result, R.id.tv_booking_message));
        assertEquals("NA", text(result, R.id.transactionId));
    }

    @Test
    public void paidPaymentShowsTheConfirmedBookingAndFinishGoesHome() throws Exception {
        PaymentGatewayActivity payment = payment();
        // Marking the booking paid at the server turns the page's answer into a confirmed one.
        server.markPaid(payment.getIntent().getIntExtra("bookingId", 0));
        Activity result = answer(payment);
        assertEquals(result.getString(R.string.booking_confirm), text(result, R.id.tv_booking_title));
        // Booking id 1 is shown as CS followed by six digits.
        assertEquals("CS000001", text(result, R.id.bookingid));
        assertTrue(text(result, R.id.transactionId).startsWith("TX"));
        assertEquals(day(0, "yyyy/MM/dd"), text(result, R.id.booked_on));
        assertEquals(day(1, "yyyy/MM/dd"), text(result, R.id.tv_endDate));
        assertEquals("02:00 PM", text(result, R.id.tv_startTime));
        assertEquals("People 1 : Camels 1", text(result, R.id.tv_count));
        assertEquals("525.00 AED", text(result, R.id.totalAmount));
        // Finish starts HomeActivity.
        click(result, R.id.bt_finish);
        assertEquals(HomeActivity.class.getName(), started(result).getComponent().getClassName());
    }

    @Test
    public void anotherAppOnTopOrANewLaunchClearsTheSearch() throws Exception {
        HomeActivity home = home();
        pickDates(home, 2, 4);
        tap(home, R.id.iv_peoplePlus, 2);
        // A task list whose top activity belongs to another package makes the pause reset dates
        // and people to today, tomorrow and 1.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        ShadowActivityManager tasks = shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE));
        tasks.setTasks(Collections.singletonList(task));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertEquals(day(0, "yyyy/MM/dd"), searchText(home, R.id.tv_startDate));
        assertEquals(day(1, "yyyy/MM/dd"), searchText(home, R.id.tv_endDate));
        assertEquals("01", searchText(home, R.id.tv_peopleCount));

        tap(home, R.id.iv_camelPlus, 2);
        // A new intent to the home screen resets the counts too.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, home.getIntent());
        assertEquals("01", searchText(home, R.id.tv_camelCount));
    }

    @Test
    public void pausingWithinTheAppKeepsTheSearch() throws Exception {
        HomeActivity home = home();
        tap(home, R.id.iv_peoplePlus, 2);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // With the app's own activity on top, or no task known at all, pausing keeps the count of
        // 3 (1 plus two taps).
        task.topActivity = new ComponentName(home, SigninActivity.class);
        ShadowActivityManager tasks = shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE));
        tasks.setTasks(Collections.singletonList(task));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertEquals("03", searchText(home, R.id.tv_peopleCount));
        tasks.setTasks(Collections.emptyList());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertEquals("03", searchText(home, R.id.tv_peopleCount));
    }

    // ---- the way through the app ----

    /** Launches the app and taps "get started", as a first-time user does. */
    private HomeActivity home() throws Exception {
        HomeActivity home = launch();
        // Idles 600 ms so the get-started tap takes effect.
        searchView(home, R.id.tv_getStart).performClick();
        idle(600);
        return home;
    }

    private View searchView(HomeActivity home, int id) {
        // The search controls live in the fragment's view, so they are looked up there.
        return home.searchFragment.getView().findViewById(id);
    }

    private String searchText(HomeActivity home, int id) {
        return ((TextView) searchView(home, id)).getText().toString();
    }

    private void tap(HomeActivity home, int id, int times) {
        for (int i = 0; i < times; i++) {
            // Taps follow each other with no looper idle between them.
            searchView(home, id).performClick();
        }
    }

    /** The message of the newest alert, once an answer from the server has put one up. */
    private String alert() throws Exception {
        // Also requiring a message view passes over showing dialogs that have none.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        return dialogMessage();
    }

    private Intent started(Activity activity) {
        // Takes the intent off the queue, so each call sees the next one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    private static String day(int fromToday, String pattern) {
        // Counts days from the current date. The English locale keeps the text the same whatever
        // the device locale.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar.getTime());
    }

    /** Opens the calendar from the date box, taps the two days and OK, and hands the result back. */
    private void pickDates(HomeActivity home, int start, int end) throws Exception {
        searchView(home, R.id.datebox).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The calendar is started with the current range as MM-dd-yyyy extras, today and tomorrow
        // by default.
        assertEquals(day(0, "MM-dd-yyyy"), request.intent.getStringExtra("startDate"));
        assertEquals(day(1, "MM-dd-yyyy"), request.intent.getStringExtra("endDate"));
        Activity calendar = start(request.intent);
        tapDay(calendar, start);
        tapDay(calendar, end);
        click(calendar, R.id.tv_ok);
        // Robolectric does not pass results back, so the calendar's result code and intent are
        // handed to home by hand.
        shadowOf(home).receiveResult(request.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        idle(1000);
    }

    /** Taps the picker's cell for the day, as a finger does. */
    private void tapDay(Activity calendar, int fromToday) throws Exception {
        CalendarPickerView picker = calendar.findViewById(R.id.calendar_view);
        // Scrolling first makes the month's cells exist before the tree is searched.
        picker.scrollToDate(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(day(fromToday, "yyyyMMdd")));
        idle(100);
        View cell = cell(picker, day(fromToday, "yyyyMMdd"));
        assertNotNull("a cell for day +" + fromToday, cell);
        cell.performClick();
        idle(10);
    }

    private View cell(View view, String wanted) throws Exception {
        // The tag's methods are called by reflection and made accessible, so its class need not be
        // visible here.
        if (view instanceof CalendarCellView && view.getTag() != null) {
            Method getDate = view.getTag().getClass().getMethod("getDate");
            Method currentMonth = view.getTag().getClass().getMethod("isCurrentMonth");
            getDate.setAccessible(true);
            currentMonth.setAccessible(true);
            String date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format((Date) getDate.invoke(view.getTag()));
            // A day can also appear in a neighbouring month's grid, so only the cell of its own
            // month is taken.
            return date.equals(wanted) && (Boolean) currentMonth.invoke(view.getTag()) ? view : null;
        }
        // Searches depth first over the children and returns the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void search(HomeActivity home) throws Exception {
        searchView(home, R.id.search).performClick();
        // The search is a network call, and the card shows when its answer arrives.
        waitFor("the result card", () -> searchView(home, R.id.resultContainer).getVisibility() == View.VISIBLE);
    }

    private static int closedPort() throws Exception {
        // Closing the socket frees the port, so nothing listens on it afterwards.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The signed-in user takes every camp for today to tomorrow. */
    private void bookAllCamps() throws Exception {
        ApiService api = ApiClient.getJsonClient(ApiService.class);
        // Three bookings match the three free rooms the search reports.
        for (int i = 0; i < 3; i++) {
            api.createNewBooking(0, day(0, "MM-dd-yyyy"), day(1, "MM-dd-yyyy"), 500, 525, 25, 5, 1, 1).execute();
        }
    }

    /** Launcher, sign-in, search, the card, reserve: the summary for today to tomorrow. */
    private Activity summary() throws Exception {
        // Each step follows the app's own intents: sign in, search, open the card, then reserve.
        register("Sara Camel", "501234567", "sara@example.com", "secret1");
        HomeActivity home = home();
        signIn(home, "501234567", "secret1");
        search(home);
        searchView(home, R.id.resultContainer).performClick();
        Activity details = next(home);
        click(details, R.id.bt_reserve);
        return next(details);
    }

    private PaymentGatewayActivity payment() throws Exception {
        Activity summary = summary();
        click(summary, R.id.pay_button);
        // Pay is answered over the network, so the test waits for the started intent before
        // following it.
        waitFor("the payment page", () -> shadowOf(summary).peekNextStartedActivity() != null);
        return (PaymentGatewayActivity) next(summary);
    }

    /** Does what the WebView's page does: posts the form, and hands its answer to callbackHandler. */
    private Activity answer(PaymentGatewayActivity payment) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(payment.getIntent().getStringExtra("bookingUrl")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Posts the same form body the gateway page would send.
            out.write(payment.param.getBytes(StandardCharsets.UTF_8));
        }
        String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply page holds a script calling postMessage with a JSON string literal. The cut
        // starts 12 characters after its index, the length of "postMessage(", and ends before the
        // closing script.
        String literal = page.substring(page.indexOf("postMessage(") + 12, page.indexOf("); }</script>"));
        // The handler registered as callbackHandler gets the literal parsed by Gson as a JSON
        // string, which undoes its escapes.
        Object handler = shadowOf(payment.webView).getJavascriptInterface("callbackHandler");
        ((PaymentGatewayActivity.JavaScriptReceiver) handler).postMessage(new Gson().fromJson(literal, String.class));
        // The handler's answer starts the result screen, which is followed here.
        return next(payment);
    }
}

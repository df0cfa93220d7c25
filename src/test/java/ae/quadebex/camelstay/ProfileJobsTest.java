/*
 * Runs the profile, edit-profile, change-password, bookings, booking-detail and drawer screens end
 * to end through Robolectric against the test server in AppTestCase. Each test registers a user,
 * starts HomeActivity and moves between its tabs by clicking them. After each click it waits on
 * the main looper until a server answer appears on screen. Screens started from home come back
 * through next(), and calls to other apps are read from the intents the shadows record. A very
 * tall screen is set so that every booking row stays laid out and findViewHolderForAdapterPosition
 * can find it.
 */
package ae.quadebex.camelstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.models.Bookings;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Jobs 14-19: profile, edit profile, change password, bookings, booking detail, drawer. */
@Config(qualifiers = "w400dp-h1400dp")
public class ProfileJobsTest extends AppTestCase {

    /**
     * One account is used in every test. The UI adds +971 in front of the phone number.
     */
    private static final String PHONE = "501234567", PASSWORD = "secret1";

    @Test
    public void profileTabShowsLoginBoxThenTheUserFromGetUserProfile() throws Exception {
        // The user exists on the server but has not signed in, so the profile tab first shows the
        // login box.
        register("Sara Ali", PHONE, "sara@example.com", PASSWORD);
        HomeActivity home = launch();
        selectTab(home, 1);
        View profile = home.profileFragment.getView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_loginContainer).getVisibility());

        // Sign-in goes through the real SigninActivity. The test waits for it to finish before it
        // uses home again.
        profile.findViewById(R.id.bt_login).performClick();
        Activity signin = next(home);
        assertTrue(signin instanceof SigninActivity);
        type(signin, R.id.et_phonenumber, PHONE);
        type(signin, R.id.et_password, PASSWORD);
        click(signin, R.id.bt_login);
        waitFor("the sign-in", signin::isFinishing);

        // Changed elsewhere: the tab shows the server's profile once selected again.
        ApiClient.getJsonClient(ApiService.class).updateProfile("Sara Omar", "omar@example.com").execute();
        // Selecting another tab and coming back makes the profile tab call getUserProfile again.
        // It then shows the name changed directly on the server.
        selectTab(home, 0);
        selectTab(home, 1);
        waitFor("getUserProfile", () -> text(profile, R.id.tv_userName).equals("Sara Omar"));
        assertEquals(View.GONE, profile.findViewById(R.id.rl_loginContainer).getVisibility());
        assertEquals("+971" + PHONE, text(profile, R.id.tv_phone));
        assertEquals("omar@example.com", text(profile, R.id.tv_mail));
    }

    @Test
    public void profileTabStillLoadsAfterTheHomeScreenIsRecreated() throws Exception {
        // Recreating home replaces its fragments, so profileFragment is read only after the
        // recreate and the idle.
        ActivityController<HomeActivity> homeScreen = launchKept();
        homeScreen.recreate();
        idle(5000);
        HomeActivity home = homeScreen.get();
        selectTab(home, 1);
        View profile = home.profileFragment.getView();
        waitFor("getUserProfile", () -> text(profile, R.id.tv_userName).equals("Sara Ali"));
    }

    @Test
    public void editProfileSavesThroughUpdateProfileAndTheTabShowsIt() throws Exception {
        ActivityController<HomeActivity> homeScreen = launchKept();
        HomeActivity home = homeScreen.get();
        selectTab(home, 1);
        // Waits for the first getUserProfile call to finish, so the edit screen opens with the
        // loaded name and e-mail.
        answered();
        View profile = home.profileFragment.getView();
        profile.findViewById(R.id.edit_profile).performClick();
        Activity edit = next(home);
        // Home is stopped to match a real screen change. Restarting it later runs the lifecycle
        // path that updates the tab.
        homeScreen.pause().stop();
        assertEquals("Sara Ali", text(edit, R.id.et_name));
        assertEquals("sara@example.com", text(edit, R.id.et_email));

        type(edit, R.id.et_name, "Sara Omar");
        type(edit, R.id.et_email, "omar@example.com");
        click(edit, R.id.verify);
        waitFor("updateProfile", edit::isFinishing);
        homeScreen.restart().start().resume();
        // Asserted right after the restart with no wait, so the tab shows the saved values without
        // a new server call.
        assertEquals("Sara Omar", text(profile, R.id.tv_userName));
        assertEquals("omar@example.com", text(profile, R.id.tv_mail));
        // getUserProfile answers with the same, and selecting the tab again asks once more.
        selectTab(home, 0);
        selectTab(home, 1);
        // The second answer from getUserProfile must not overwrite the edit with older data.
        answered();
        assertEquals("Sara Omar", text(profile, R.id.tv_userName));
        assertEquals("omar@example.com", text(profile, R.id.tv_mail));
    }

    @Test
    public void changePasswordSignsOutAndOnlyTheNewPasswordSignsIn() throws Exception {
        HomeActivity home = launchKept().get();
        selectTab(home, 1);
        home.profileFragment.getView().findViewById(R.id.bt_changePassword).performClick();
        Activity change = next(home);
        type(change, R.id.et_password, PASSWORD);
        type(change, R.id.et_newPassword, "newpass");
        type(change, R.id.et_confirmPassword, "newpass");
        click(change, R.id.bt_changePassword);
        // A successful change signs the user out at once: the stored token is emptied before the
        // alert is confirmed.
        assertEquals(change.getString(R.string.alert_password_changed_message), alert());
        assertEquals("", MyPreferences.getInstance(change).getToken());

        confirm();
        // Confirming the alert leads to SigninActivity.
        Activity signin = next(change);
        assertTrue(signin instanceof SigninActivity);
        type(signin, R.id.et_phonenumber, PHONE);
        type(signin, R.id.et_password, PASSWORD);
        click(signin, R.id.bt_login);
        // The old password is now rejected with the server's message, and confirming the alert
        // keeps the sign-in screen open.
        assertEquals("Invalid mobile number or password", alert());
        confirm();
        type(signin, R.id.et_password, "newpass");
        click(signin, R.id.bt_login);
        waitFor("the sign-in", () -> !MyPreferences.getInstance(signin).getToken().isEmpty());
    }

    @Test
    public void bookingsTabListsUpcomingAndHistoryRowsWithCallAndDirection() throws Exception {
        HomeActivity home = launch();
        TabLayout tabs = home.findViewById(R.id.tab);
        selectTab(home, 2);
        View page = home.bookingFragment.getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_loginContainer).getVisibility());
        // While signed out, the bookings tab's button sends the user back to the first tab and
        // page.
        page.findViewById(R.id.bt_booking).performClick();
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        register("Sara Ali", PHONE, "sara@example.com", PASSWORD);
        signIn(home, PHONE, PASSWORD);
        selectTab(home, 2);
        answered();
        // Signed in with no bookings, the login container still shows, so its visibility depends
        // on the list being empty as well.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_loginContainer).getVisibility());

        // A paid booking 10 to 12 days ahead and an unpaid booking that ended three days ago. They
        // get the references CS000001 and CS000002 in the order they are created.
        server.markPaid(book(10, 12));
        book(-5, -3);
        selectTab(home, 0);
        selectTab(home, 2);
        // Four rows: an Upcoming header, the future booking, a History header and the past
        // booking.
        RecyclerView list = bookings(home, 4);
        assertEquals(View.GONE, page.findViewById(R.id.rl_loginContainer).getVisibility());
        assertEquals("Upcoming", text(row(list, 0), R.id.tv_title));
        assertEquals("History", text(row(list, 2), R.id.tv_title));
        // The creation date is today in dd MMM yyyy followed by " : ".
        String created = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy")) + " : ";
        View up = row(list, 1), past = row(list, 3);
        // The paid future booking shows Confirmed in green, and the unpaid past booking shows
        // Cancelled in red.
        assertRow(up, day(10), day(12), "CS000001", "Confirmed", home.getColor(R.color.green), created);
        assertRow(past, day(-5), day(-3), "CS000002", "Cancelled", home.getColor(R.color.red), created);

        // Calling asks for confirmation first. The dial intent starts only after confirm().
        up.findViewById(R.id.tv_call).performClick();
        confirm();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+971 50 000 0000", dial.getDataString());
        up.findViewById(R.id.tv_direction).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:24.9,55.5", map.getDataString());
        // Tapping a booking row opens the detail screen with the whole item passed as a
        // Serializable extra.
        past.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BookingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("CS000002", ((Bookings.BookingsItem) detail.getSerializableExtra("booking")).getBookingReferenceNumber());
    }

    @Test
    public void bookingDetailShowsTheBookingAndBackSkipsOneReload() throws Exception {
        ActivityController<HomeActivity> homeScreen = launchKept();
        HomeActivity home = homeScreen.get();
        // Only one booking exists, so the list has a header and one row, and row 1 is that
        // booking.
        server.markPaid(book(10, 12));
        selectTab(home, 2);
        RecyclerView list = bookings(home, 2);
        row(list, 1).performClick();
        Activity detail = next(home);
        homeScreen.pause().stop();
        assertEquals("Booking ID : CS000001", text(detail, R.id.tv_bookingId));
        assertEquals("Status : Confirmed", text(detail, R.id.tv_bookingStatus));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy")) + " : ",
                text(detail, R.id.tv_bookingDate));
        assertEquals(day(10), text(detail, R.id.tv_startDate));
        assertEquals(day(12), text(detail, R.id.tv_endDate));
        assertEquals("02:00 PM", text(detail, R.id.tv_startTime));
        assertEquals("12:00 PM", text(detail, R.id.tv_endTime));
        assertEquals(" : 2", text(detail, R.id.tv_peopleCount));
        assertEquals(" : 3", text(detail, R.id.tv_camelCount));
        // 2 nights at 500 is 1000.00, and 5% tax is 50.00, for a total of 1050.00.
        assertEquals("Basic (2 * 500.00)", text(detail, R.id.roomAmountLabel));
        assertEquals("1000.00 AED", text(detail, R.id.roomAmount));
        assertEquals("50.00 AED", text(detail, R.id.gstAmount));
        assertEquals("1050.00 AED", text(detail, R.id.amount));
        // Amenities are listed one per line in the order the server sends them.
        assertEquals("Camel Shed\nToilet\nFood Basket\nWorkers' Stay\nKitchen\nWater\nWater Spray\nPole",
                text(detail, R.id.tv_amenities));

        ViewPager slider = detail.findViewById(R.id.viewPager);
        // The slider has three images. Tapping the first opens ImageViewerActivity with its full
        // URL.
        assertEquals(3, slider.getAdapter().getCount());
        slider.getChildAt(0).performClick();
        Activity viewer = next(detail);
        assertTrue(viewer instanceof ImageViewerActivity);
        assertTrue(viewer.getIntent().getStringExtra("imageUrl").endsWith("/images/camp1.png"));
        click(detail, R.id.tv_call);
        confirm();
        assertEquals("tel:+971 50 000 0000", shadowOf(detail).getNextStartedActivity().getDataString());
        click(detail, R.id.tv_direction);
        assertEquals("geo:24.9,55.5", shadowOf(detail).getNextStartedActivity().getDataString());

        // Back on the list, the first return keeps the rows; the next one loads them again.
        book(20, 21);
        // A third booking now exists on the server, so a reload would change the row count.
        click(detail, R.id.back);
        assertTrue(detail.isFinishing());
        // The adapter is kept so that a reload can be detected by a new adapter appearing.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        homeScreen.restart().start().resume();
        // A direct list request runs, and the looper idles for a while, before the check that the
        // screen did not reload.
        ApiClient.getJsonClient(ApiService.class).getBookingList().execute();
        idle(200);
        // The first return from the detail screen keeps the same adapter and clears
        // Utils.isLoadBookingDetails.
        assertEquals(shown, list.getAdapter());
        assertFalse(Utils.isLoadBookingDetails);
        // The next resume loads again: one header plus the two upcoming bookings make 3 rows.
        homeScreen.pause().resume();
        bookings(home, 3);
    }

    @Test
    public void drawerOpensAboutAndHandsOffToOtherApps() throws Exception {
        HomeActivity home = launch();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        click(home, R.id.menu);
        // The drawer only opens or closes as frames are drawn, so frames() drives the animation
        // before each check.
        frames(home);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        click(home, R.id.aboutApp);
        Activity about = next(home);
        // The about screen shows BuildConfig.VERSION_NAME after "Version ".
        assertEquals("Version " + BuildConfig.VERSION_NAME, text(about, R.id.tv_version));
        click(home, R.id.privacyPolicy);
        assertView(home, "https://www.app-maker.example/privacy-policy");
        click(home, R.id.getDirection);
        assertView(home, "geo:10.123456,20.654321");
        click(home, R.id.callContainer);
        // Like the booking rows, calling from the drawer needs confirmation before the dial intent
        // starts.
        confirm();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+971 4 000 0000", dial.getDataString());
        click(home, R.id.mailContainer);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:office@example.com", mail.getDataString());

        click(home, R.id.close);
        frames(home);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** Signed in as launch() and signIn() do, with home kept in hand to leave and return to. */
    private ActivityController<HomeActivity> launchKept() throws Exception {
        // Uses the same launcher intent that the system would send, so HomeActivity starts as it
        // would from the home screen.
        register("Sara Ali", PHONE, "sara@example.com", PASSWORD);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // Gives startup server calls time to finish before signing in.
        idle(5000);
        signIn(home.get(), PHONE, PASSWORD);
        return home;
    }

    /**
     * Clicking the tab's own view goes through the same listener a user's tap does. The short idle
     * lets the page change run.
     */
    private void selectTab(HomeActivity home, int position) {
        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(position).view.performClick();
        idle(10);
    }

    /** A booking for 2 people and 3 camels from today + the days given, made as the summary does. */
    private int book(int fromDay, int toDay) throws Exception {
        // The booking API takes dates as MM-dd-yyyy.
        DateTimeFormatter api = DateTimeFormatter.ofPattern("MM-dd-yyyy");
        // Each night costs 525 including 25 of tax. For 10 to 12, nights is 2, so the call sends
        // 1050 and 50.
        int nights = toDay - fromDay;
        return ApiClient.getJsonClient(ApiService.class).createNewBooking(0,
                LocalDate.now().plusDays(fromDay).format(api), LocalDate.now().plusDays(toDay).format(api),
                500, nights * 525, nights * 25, 5, 2, 3).execute().body().getData().getBookingId();
    }

    private RecyclerView bookings(HomeActivity home, int rows) throws Exception {
        // The list belongs to bookingFragment, and its adapter is replaced when rows load.
        RecyclerView list = home.bookingFragment.getView().findViewById(R.id.recyclerView);
        // The wait ends only when the exact row count appears, so a stale or partial list keeps
        // waiting.
        waitFor("the bookings", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // The row must be laid out, or the holder is null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Bookings made by book() cover 2 nights, so time, amount and the fixed check-in and check-out
     * times match on every row.
     */
    private void assertRow(View row, String from, String to, String id, String status, int colour, String created) {
        assertEquals(from, text(row, R.id.tv_startDate));
        assertEquals(to, text(row, R.id.tv_endDate));
        assertEquals("02:00 PM", text(row, R.id.tv_startTime));
        assertEquals("12:00 PM", text(row, R.id.tv_endTime));
        assertEquals("1050.00 AED", text(row, R.id.tv_amount));
        assertEquals("Booking ID : " + id, text(row, R.id.tv_bookingId));
        assertEquals("Status : " + status, text(row, R.id.tv_bookingStatus));
        assertEquals(colour, ((TextView) row.findViewById(R.id.tv_bookingStatus)).getCurrentTextColor());
        assertEquals(created, text(row, R.id.tv_bookingDate));
    }

    /**
     * The same yyyy/MM/dd layout the app uses for displayed dates.
     */
    private static String day(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads and consumes the next intent home started, and checks that it is a VIEW of the given
     * URI.
     */
    private void assertView(Activity from, String uri) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /** The message of the app's alert, once the progress bar has given way to it. */
    private String alert() throws Exception {
        // The progress bar is also a dialog, so the wait ends only when the latest dialog is a
        // MyDialog and is showing.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof MyDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return dialogMessage();
    }

    /** Waits until the progress bar of the call is gone. */
    private void answered() throws Exception {
        // The latest dialog is the progress bar of the last call. This fails if no dialog has been
        // shown yet.
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The drawer slides as frames are drawn. */
    private void frames(HomeActivity home) {
        // The bitmap matches the decor view's size, so each draw covers the whole screen.
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // 20 draws with 50 ms of idle between them give the drawer animation about a second to
        // run.
        for (int i = 0; i < 20; i++) {
            screen.draw(new Canvas(bitmap));
            idle(50);
        }
    }
}

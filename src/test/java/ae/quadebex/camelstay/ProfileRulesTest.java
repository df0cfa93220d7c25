/*
 * Drives the signed-in app through its profile screens and checks four things: how the bookings
 * tab splits bookings into upcoming and history groups, the order in which the edit-profile and
 * change-password forms report problems, and which stored values signing out keeps. Each test
 * starts from signedIn and moves between tabs with selectTab, which taps a tab and then idles.
 * Bookings are created directly through the Retrofit ApiService rather than through the screens.
 * The list is read back as a comma-joined string of row view types. Form checks go through submit,
 * which compares the toast; refusals from the server are read from the MyDialog alert instead.
 */
package ae.quadebex.camelstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.MyPreferences;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** The rules under jobs 14-19: the bookings split, the two forms' checks, what signing out keeps. */
public class ProfileRulesTest extends AppTestCase {

    @Test
    public void bookingsStartingBeforeNowAreHistoryAndOnlyNonEmptyGroupsGetATitle() throws Exception {
        HomeActivity home = signedIn();
        // Three days ago to yesterday lies wholly in the past, so this lone booking is history: a
        // history title, then one row, and no upcoming title because that group is empty.
        book(-3, -1);
        selectTab(home, 2);
        RecyclerView list = bookings(home, 2);
        assertEquals("0,2", types(list));

        // Today's booking starts at the 14:00 check-in: history once that time has passed.
        book(0, 1);
        // Four to five days ahead is always upcoming, so the list should grow to five rows: two
        // titles and three bookings.
        book(4, 5);
        // Expected order is the upcoming title and rows, then the history title and rows. From
        // 14:00 today's booking has started, giving 0,1,0,2,2; before that it is still upcoming,
        // giving 0,1,1,0,2.
        String before = started() ? "0,1,0,2,2" : "0,1,1,0,2";
        // Leaving the bookings tab and coming back is how the test gets the list to show the
        // bookings added after its first load.
        selectTab(home, 0);
        selectTab(home, 2);
        bookings(home, 5);
        // Example: before is taken at 13:59 and gives 0,1,1,0,2, after is taken at 14:00 and gives
        // 0,1,0,2,2; the list passes with either.
        String after = started() ? "0,1,0,2,2" : "0,1,1,0,2";
        // The two differ only when the load straddles 14:00 itself.
        assertTrue(types(list), types(list).equals(before) || types(list).equals(after));
    }

    @Test
    public void editProfileChecksEmptyFieldsBeforeTheEmailPatternThenShowsTheServersRefusal() throws Exception {
        HomeActivity home = signedIn();
        selectTab(home, 1);
        // Tab 1 holds the profile fragment, and its edit button opens the form that next(home)
        // hands back.
        home.profileFragment.getView().findViewById(R.id.edit_profile).performClick();
        Activity edit = next(home);
        String required = edit.getString(R.string.validation_required_empty);

        // Only the name is empty and the email has no dot after the @. The toast is the
        // required-field one, yet both fields are marked activated.
        submit(edit, R.id.verify, required, "", "sara@example");
        assertTrue(edit.findViewById(R.id.et_name).isActivated());
        assertTrue(edit.findViewById(R.id.et_email).isActivated());
        // Once the name is filled, the same email brings the email-pattern toast, and the name's
        // activated mark is cleared.
        submit(edit, R.id.verify, edit.getString(R.string.validation_email), "Sara", "sara@example");
        assertFalse(edit.findViewById(R.id.et_name).isActivated());
        // A filled name with an empty email goes back to the required toast.
        submit(edit, R.id.verify, required, "Sara", "");

        // A blank name and an email with capitals, digits, a hyphen and a subdomain pass the form;
        // the server refuses the name and nothing is stored.
        submit(edit, R.id.verify, null, "   ", "Sara@Mail-2.example.com");
        // A blank name is not empty, so it passes the form, but the server's refusal is the
        // message for a blank required field. It arrives in an alert, not a toast.
        assertEquals("fullName is required", alert());
        // The form stays open and the stored name is still the registered one, so the refused
        // update changes nothing locally.
        assertFalse(edit.isFinishing());
        assertEquals("Sara Ali", MyPreferences.getInstance(edit).getUserName());
    }

    @Test
    public void changePasswordChecksEmptyThenLengthThenMatchThenTheCurrentPassword() throws Exception {
        HomeActivity home = signedIn();
        selectTab(home, 1);
        // The submit button on the password form shares this id, which is why submit picks the
        // three password fields for any button other than R.id.verify.
        home.profileFragment.getView().findViewById(R.id.bt_changePassword).performClick();
        Activity change = next(home);
        int button = R.id.bt_changePassword;
        String required = change.getString(R.string.validation_required_empty);

        // Fields in order: current, new, confirm. An empty current password gives the required
        // toast, and the new-password field is marked too, although it holds 123.
        submit(change, button, required, "", "123", "123");
        assertTrue(change.findViewById(R.id.et_newPassword).isActivated());
        // 123 is three characters and fails the length check once every field is filled.
        submit(change, button, change.getString(R.string.password_length_validation), "secret1", "123", "123");
        submit(change, button, required, "secret1", "123456", "");
        // Everything is filled and 123456 gets past the length check, so only the mismatch with
        // 1234567 remains. This also clears the new-password mark.
        submit(change, button, change.getString(R.string.confirm_password_check), "secret1", "123456", "1234567");
        assertFalse(change.findViewById(R.id.et_newPassword).isActivated());

        // Every form check passes, so the request reaches the server and the wrong current
        // password comes back as an alert. The token still stored shows the user was not signed
        // out.
        submit(change, button, null, "wrong1", "123456", "123456");
        assertEquals("The current password is incorrect", alert());
        assertFalse(MyPreferences.getInstance(change).getToken().isEmpty());
    }

    @Test
    public void signingOutKeepsOfficeContactsAndTheFirstTimeFlagWhichClearDrops() throws Exception {
        HomeActivity home = signedIn();
        MyPreferences prefs = MyPreferences.getInstance(home);
        // Waits until the getConfig answer has replaced the stored office phone.
        waitFor("getConfig", () -> prefs.getOfficePhone().equals("+971 4 000 0000"));
        assertFalse(prefs.isFirstTime());

        // While signed in, this button leads to a prompt that confirm() accepts; the empty token
        // below shows that the logout has been handled.
        click(home, R.id.signIn);
        confirm();
        waitFor("logoutUser", () -> prefs.getToken().isEmpty());
        assertEquals("", prefs.getUserName());
        assertEquals("", prefs.getEmail());
        assertEquals(0, prefs.getUserId());
        // Office contacts and the first-time flag survive sign-out, while the user's name, email
        // and id are reset.
        assertEquals("+971 4 000 0000", prefs.getOfficePhone());
        assertEquals("office@example.com", prefs.getOfficeEmail());
        assertFalse(prefs.isFirstTime());

        // clear() drops everything and puts back the defaults. 0400000000 is also the value
        // StartAppTest waits to see replaced.
        prefs.clear();
        assertEquals("0400000000", prefs.getOfficePhone());
        assertEquals("info@mail.example", prefs.getOfficeEmail());
        assertTrue(prefs.isFirstTime());
    }

    /**
     * Registers a new user, launches the home screen and signs in with the same mobile number and
     * password.
     */
    private HomeActivity signedIn() throws Exception {
        register("Sara Ali", "501234567", "sara@example.com", "secret1");
        HomeActivity home = launch();
        signIn(home, "501234567", "secret1");
        return home;
    }

    /**
     * Clicking the tab's own view selects the tab the way a user's tap does, and idle(10) lets the
     * resulting work run.
     */
    private void selectTab(HomeActivity home, int position) {
        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(position).view.performClick();
        idle(10);
    }

    /**
     * Days are counted from today and formatted MM-dd-yyyy. The amounts agree with each other: 5
     * percent of 500 is 25, and 500 plus 25 is the 525 total. execute() blocks until the server
     * answers.
     */
    private void book(int fromDay, int toDay) throws Exception {
        DateTimeFormatter api = DateTimeFormatter.ofPattern("MM-dd-yyyy");
        ApiClient.getJsonClient(ApiService.class).createNewBooking(0, LocalDate.now().plusDays(fromDay).format(api),
                LocalDate.now().plusDays(toDay).format(api), 500, 525, 25, 5, 1, 1).execute();
    }

    /**
     * The wait is for an exact count, so a list still showing an earlier or partial set of rows
     * keeps it waiting.
     */
    private RecyclerView bookings(HomeActivity home, int rows) throws Exception {
        RecyclerView list = home.bookingFragment.getView().findViewById(R.id.recyclerView);
        waitFor("the bookings", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * True from 14:00 inclusive, the check-in time that a booking's start carries.
     */
    private static boolean started() {
        return !LocalTime.now().isBefore(LocalTime.of(14, 0));
    }

    /** The row kinds in order: 0 a title, 1 upcoming, 2 history. */
    private static String types(RecyclerView list) {
        // Example: a history title followed by one history row gives 0,2.
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            kinds.append(i == 0 ? "" : ",").append(list.getAdapter().getItemViewType(i));
        }
        return kinds.toString();
    }

    /** Fills the form's fields in order, taps the button and checks the toast it gives (none: null). */
    private void submit(Activity form, int button, String toast, String... values) {
        // values must hold at least as many entries as the chosen form has fields.
        int[] fields = button == R.id.verify ? new int[] {R.id.et_name, R.id.et_email}
                : new int[] {R.id.et_password, R.id.et_newPassword, R.id.et_confirmPassword};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
        // Clears Robolectric's record of shown toasts so that only this click's toast can be
        // compared. A null toast means none was shown.
        ShadowToast.reset();
        click(form, button);
        assertEquals(toast, toast());
    }

    private String alert() throws Exception {
        // Waits until the latest dialog is a MyDialog and is showing, so another dialog, or one
        // not yet on screen, is not read.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() instanceof MyDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return dialogMessage();
    }
}

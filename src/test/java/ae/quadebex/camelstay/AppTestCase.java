package ae.quadebex.camelstay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.utils.MyPreferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BookingApiServer;

/**
 * Runs the app as Android starts it, from the manifest's launcher activity, against the booking
 * API stand-in, and moves on only through the intents the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BookingApiServer server;

    @Before
    public void startServer() throws Exception {
        server = BookingApiServer.start(0);
        System.setProperty("camelstay.api.url", server.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("camelstay.api.url");
    }

    /** Starts the activity that the manifest names as the launcher, as a tap on its icon does. */
    protected HomeActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names a launcher activity", intent);
        HomeActivity home = (HomeActivity) start(intent);
        // The search panel shows after the intro animations.
        idle(5000);
        return home;
    }

    /** Starts the activity an intent names, through a full create/start/resume. */
    protected Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Follows the next intent the activity started to the activity it names. */
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return start(intent);
    }

    /** Runs the main looper, and the real time that network calls need, until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle(50);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The newest dialog still showing, waited for. */
    protected Dialog dialog() throws Exception {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the newest MyDialog alert. */
    protected String dialogMessage() throws Exception {
        return ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString();
    }

    /** Taps the positive button of the newest MyDialog alert. */
    protected void confirm() throws Exception {
        dialog().findViewById(R.id.bt_yes).performClick();
        idle(10);
    }

    /** The text of the newest toast, the app's own layout or a plain one. */
    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        if (view != null && view.findViewById(R.id.tv_text) != null) {
            return ((TextView) view.findViewById(R.id.tv_text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Makes a confirmed user at the stand-in, as sign-up and its OTP screen do. */
    protected void register(String name, String phone, String email, String password) throws Exception {
        ApiService api = ApiClient.getJsonClient(ApiService.class);
        Envelope<Integer> created = api.createUser(name, email, "971" + phone, password).execute().body();
        api.confirmUserCreation(created.getData().toString()).execute();
    }

    /** Signs in through the drawer and the sign-in screen, and comes back home. */
    protected void signIn(HomeActivity home, String phone, String password) throws Exception {
        click(home, R.id.signIn);
        Activity signin = next(home);
        type(signin, R.id.et_phonenumber, phone);
        type(signin, R.id.et_password, password);
        click(signin, R.id.bt_login);
        waitFor("the sign-in", () -> !MyPreferences.getInstance(signin).getToken().isEmpty());
        shadowOf(home).receiveResult(new Intent(home, SigninActivity.class), Activity.RESULT_CANCELED, null);
    }
}

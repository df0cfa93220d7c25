/*
 * Launches the home screen at a fixed 360x640 dp xhdpi screen and checks the three tabs, the guest
 * name, the sign-in label and the office contacts. It then opens the navigation drawer and writes
 * PNG screenshots of both states. Native graphics mode makes view drawing produce real pixels for
 * those files. If the camelstay.start.url property is set, it is copied to camelstay.api.url
 * before launch, and the exact contact values are then not checked.
 */
package ae.quadebex.camelstay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the manifest's launcher activity opens the home screen. Run alone, as the
 * README's start command does, it leaves a screenshot in target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest extends AppTestCase {

    @Test
    public void launcherOpensHomeWithTabsDrawerAndOfficeContacts() throws Exception {
        String url = System.getProperty("camelstay.start.url");
        if (url != null) {
            System.setProperty("camelstay.api.url", url);
        }
        HomeActivity home = launch();
        // 0400000000 is the office number that stands before getConfig answers, the same default
        // that MyPreferences.clear() restores, so any other value means the contacts arrived.
        waitFor("the office contacts from getConfig",
                () -> !text(home, R.id.tv_officeNumber).equals("0400000000"));

        assertEquals(3, ((TabLayout) home.findViewById(R.id.tab)).getTabCount());
        assertEquals("Guest", home.tv_userName.getText().toString());
        assertEquals(home.getString(R.string.signin), text(home, R.id.signIn));
        if (url == null) {
            assertEquals("+971 4 000 0000", text(home, R.id.tv_officeNumber));
            assertEquals("office@example.com", text(home, R.id.tv_officeEmail));
        }

        View screen = home.getWindow().getDecorView();
        // At xhdpi's factor of two, the configured 360x640 dp is 720x1280 pixels. One bitmap is
        // reused for every draw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screenshot(screen, bitmap, new File("target/home.png"));

        click(home, R.id.menu);
        // The drawer slides as frames are drawn.
        for (int i = 0; i < 20; i++) {
            // Each draw plus idle(50) lets the drawer's animation advance, so it can reach the
            // open state that is checked below.
            screen.draw(new Canvas(bitmap));
            idle(50);
        }
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        screenshot(screen, bitmap, new File("target/home-drawer.png"));
    }

    private void screenshot(View view, Bitmap bitmap, File file) throws Exception {
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

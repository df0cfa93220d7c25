/*
 * Hosts the main screen: a three-page pager that changes only through its tab bar (search,
 * profile, bookings), and a side drawer with sign-in or sign-out, office call and mail actions,
 * about, privacy and map links. Each resume reads the stored token, user name and office contacts
 * from MyPreferences into the drawer. A config request made at creation saves fresh office
 * contacts to preferences and to the drawer views. Sign-in and logout both open SigninActivity for
 * a result, and the drawer is refreshed on return. The search fragment's data is cleared when a
 * new intent arrives, or when another app's task is on top while pausing.
 */
package ae.quadebex.camelstay;

import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.fragments.BookingFragment;
import ae.quadebex.camelstay.fragments.ProfileFragment;
import ae.quadebex.camelstay.fragments.SearchFragment;
import ae.quadebex.camelstay.models.Config;
import ae.quadebex.camelstay.utils.FragmentListener;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as its own click, drawer and FragmentListener callback target, so every drawer view and
 * each fragment calls back into this one instance.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, FragmentListener, DrawerLayout.DrawerListener {

    private static final String TAG = "HomeActivity";
    /**
     * Sign-in results are handled only for this code; openSignInActivity and logoutUser both use
     * it, so both paths refresh the screen on return.
     */
    private static final int REQUEST_SIGNIN = 1000;
    TabLayout tabLayout;
    TextView tv_signIn, aboutApp, privacyPolicy, getDirection;
    TextView tv_officePhone, tv_officeEmail;
    LinearLayout callContainer, mailContainer;
    DrawerLayout drawer;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    SearchFragment searchFragment;
    ProfileFragment profileFragment;
    BookingFragment bookingFragment;
    ImageView iv_close, iv_menu;
    View shadowView;

    /**
     * True when the stored token is non-empty. updateData sets it, and onClick reads it to choose
     * between the logout dialog and the sign-in screen.
     */
    boolean isLogin;
    TextView tv_userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: " + getIntent().getAction());
        Log.d(TAG, "onCreate: flags: " + getIntent().getFlags());

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // Launched from the recent tasks list
            Log.d(TAG, "onCreate: FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY");
        }

        // Hides the status bar for this window. setSystemUiVisibility adds the same flag together
        // with the immersive options.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_home);

        tabLayout = findViewById(R.id.tab);
        tv_signIn = findViewById(R.id.signIn);
        callContainer = findViewById(R.id.callContainer);
        mailContainer = findViewById(R.id.mailContainer);
        drawer = findViewById(R.id.drawer_layout);
        shadowView = findViewById(R.id.shadowView);
        iv_menu = findViewById(R.id.menu);
        iv_close = findViewById(R.id.close);
        aboutApp = findViewById(R.id.aboutApp);
        privacyPolicy = findViewById(R.id.privacyPolicy);
        getDirection = findViewById(R.id.getDirection);
        tv_userName = findViewById(R.id.tv_userName);
        tv_officePhone = findViewById(R.id.tv_officeNumber);
        tv_officeEmail = findViewById(R.id.tv_officeEmail);

        iv_menu.setOnClickListener(this);
        tv_signIn.setOnClickListener(this);
        callContainer.setOnClickListener(this);
        mailContainer.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        aboutApp.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        getDirection.setOnClickListener(this);
        drawer.addDrawerListener(this);

        searchFragment = new SearchFragment();
        profileFragment = new ProfileFragment();
        bookingFragment = new BookingFragment();
        // After a rotation or a restore the pager gets back the fragments the manager kept, so the
        // fields point at those.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchFragment) {
                searchFragment = (SearchFragment) fragment;
            } else if (fragment instanceof ProfileFragment) {
                profileFragment = (ProfileFragment) fragment;
            } else if (fragment instanceof BookingFragment) {
                bookingFragment = (BookingFragment) fragment;
            }
        }

        // Tabs are built only after the fragment fields are settled, because the adapter's getItem
        // hands out these fields. getConfig runs asynchronously, and its result reaches the office
        // views whenever it arrives.
        createTabs();
        getConfig();

    }

    /**
     * Inflates a separate tab_layout and uses its three LinearLayouts as the custom views of tabs
     * the TabLayout already holds, then wires the pager and the tab listener.
     */
    private void createTabs() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View tabContainer = layoutInflater.inflate(R.layout.tab_layout, null, false);
        LinearLayout tab1 = tabContainer.findViewById(R.id.ll);
        LinearLayout tab2 = tabContainer.findViewById(R.id.ll2);
        LinearLayout tab3 = tabContainer.findViewById(R.id.ll3);

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 exceeds the three pages, so all three fragments stay created once loaded.
        // That lets the tab listener, onPause and onNewIntent call into them directly.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // getTabAt returns null for an index that doesn't exist, so the TabLayout must already
        // hold three tabs here. Each custom view must keep an ImageView at child 0 and a TextView
        // at child 1, because tabSelectedListener casts them by position.
        tabLayout.getTabAt(0).setCustomView(tab1);
        tabLayout.getTabAt(1).setCustomView(tab2);
        tabLayout.getTabAt(2).setCustomView(tab3);

        // Swiping between pages is disabled; pages change only through the tabs
        viewPager.setOnTouchListener((v, event) -> true);

    }

    /**
     * Switches the pager without a scroll animation. It tints the chosen tab pale salmon, and
     * onTabUnselected returns the previous tab to gray.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition(), false);
            // The profile and booking pages reload each time their tab is chosen. Position 0,
            // search, keeps its state.
            if (tab.getPosition() == 1) {
                profileFragment.refresh();
            } else if (tab.getPosition() == 2) {
                bookingFragment.refresh();
            }

            LinearLayout tabParent = (LinearLayout) tab.getCustomView();
            ImageView imageView = (ImageView) tabParent.getChildAt(0);
            TextView textView = (TextView) tabParent.getChildAt(1);
            imageView.setColorFilter(getColor(R.color.pale_salmon), PorterDuff.Mode.SRC_IN);
            textView.setTextColor(getColor(R.color.pale_salmon));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            LinearLayout tabParent = (LinearLayout) tab.getCustomView();
            ImageView imageView = (ImageView) tabParent.getChildAt(0);
            TextView textView = (TextView) tabParent.getChildAt(1);
            imageView.setColorFilter(getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
            textView.setTextColor(getColor(R.color.gray));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Returns the activity's fragment fields rather than new instances. Page order must match the
     * tabs: 0 search, 1 profile, and any other index booking.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {


        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return searchFragment;
            } else if (position == 1) {
                return profileFragment;
            } else {
                return bookingFragment;
            }

        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Selecting tab 0 runs tabSelectedListener, so the pager and the tab tints follow.
     */
    public void showSearchPage() {
        tabLayout.selectTab(tabLayout.getTabAt(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads login state and the drawer texts each time the screen returns, for example
        // after SigninActivity, AboutActivity or an external app.
        updateData();
    }

    @Override
    public void onPause() {
        // Search data is cleared only when the top task belongs to another package. Moving between
        // this app's own screens keeps it.
        if (isApplicationSentToBackground(this)) {
            searchFragment.clearSearchData();
        }
        super.onPause();
    }

    /**
     * Takes the most recent running task and compares its top activity's package with this app's
     * package. An empty task list yields false, so nothing is cleared.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            return !topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    private void updateData() {
        // user Login info
        String token = MyPreferences.getInstance(this).getToken();
        // An empty stored token means signed out, and the drawer label then offers sign in instead
        // of sign out.
        isLogin = !token.isEmpty();
        tv_signIn.setText(getString(isLogin ? R.string.sign_out : R.string.signin));

        // update user Info
        String userName = MyPreferences.getInstance(this).getUserName();
        // An empty stored name falls back to the Guest label.
        if (!userName.isEmpty()) {
            tv_userName.setText(userName);
        } else {
            tv_userName.setText("Guest");
        }

        // Shows whatever getConfig last saved, so values from an earlier launch appear until this
        // launch's config response arrives.
        String phone = MyPreferences.getInstance(this).getOfficePhone();
        String email = MyPreferences.getInstance(this).getOfficeEmail();
        tv_officePhone.setText(phone);
        tv_officeEmail.setText(email);


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: " + intent.getAction());
        // Every new intent delivered to this running instance resets the search page.
        searchFragment.clearSearchData();
    }

    /**
     * Immersive sticky lets a swipe reveal the bars briefly before they hide again. On Android P
     * and later the layout also extends into short-edge display cutouts.
     */
    private void setSystemUiVisibility() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    @Override
    public void onClick(View view) {
        // isLogin holds the value from the last updateData, so this label and action match what
        // the drawer currently shows.
        if (view.getId() == R.id.signIn) {
            if (isLogin) {
                showLogoutAlert();
            } else {
                openSignInActivity();
            }

        } else if (view.getId() == R.id.menu) {
            drawer.openDrawer(Gravity.START);
        } else if (view.getId() == R.id.close) {
            drawer.closeDrawer(Gravity.START);
        } else if (view.getId() == R.id.aboutApp) {
            openAboutActivity();
        } else if (view.getId() == R.id.privacyPolicy) {
            openPrivacyActivity();
        } else if (view.getId() == R.id.getDirection) {
            goToMap();
        } else if (view.getId() == R.id.callContainer) {
            showCallAlert();
        } else if (view.getId() == R.id.mailContainer) {
            sendMail();
        }
    }

    private void openSignInActivity() {
        Intent intent = new Intent(this, SigninActivity.class);
        startActivityForResult(intent, REQUEST_SIGNIN);
        // Called right after starting the activity so the slide animation applies to this
        // transition.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    private void openAboutActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    private void openPrivacyActivity() {
        // Opens the privacy page in whichever app handles web links.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.app-maker.example/privacy-policy"));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    private void sendMail() {
        String addressTo = MyPreferences.getInstance(this).getOfficeEmail();
        // SENDTO with a mailto: URI built from the saved office address offers only mail apps.
        // When none is installed, startActivity throws and a toast is shown instead.
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
            intent.setData(Uri.parse("mailto:" + addressTo)); // Email 'To'
            startActivity(intent);
        } catch (Exception e) {
            Utils.showToast(this, "No apps can perform this action.");
            e.printStackTrace();
        }
    }

    private void goToMap() {
        double latitude = 10.123456;
        double longitude = 20.654321;
        // Builds a geo: URI from fixed coordinates, joined by a comma through Double's string
        // form. A map app handles it, and without one a toast is shown.
        String geoUri = "geo:" + latitude + "," + longitude;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
        } catch (Exception e) {
            Utils.showToast(this, "No apps can perform this action.");
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts, so a cancelled sign-in also refreshes the drawer.
        if (requestCode == REQUEST_SIGNIN) {
            updateData();
        }
    }

    private void showCallAlert() {
        MyDialog dialog = new MyDialog(this,
                getString(R.string.alert_call_title),
                getString(R.string.alert_call_message));
        dialog.setButtonText(getString(R.string.call), getString(R.string.cancel));
        dialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is read from preferences at tap time, so it reflects the latest saved
                // config. ACTION_DIAL only fills in the dialer and places no call itself.
                intent.setData(Uri.parse("tel:" + MyPreferences.getInstance(HomeActivity.this).getOfficePhone()));
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    private void showLogoutAlert() {
        MyDialog dialog = new MyDialog(this,
                getString(R.string.alert_logout_title),
                getString(R.string.alert_logout_message));
        dialog.setButtonText(getString(R.string.sign_out), getString(R.string.cancel));
        dialog.setTextColors(getColor(R.color.red), getColor(R.color.steel_blue));
        dialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                // Confirming sends the logout request, and cancelling just closes the dialog.
                logoutUser("123", "456");
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    @Override
    public void showTabs() {
        // Fades the tab bar, menu button and shadow to full opacity over 2000 ms. Fragments call
        // this through FragmentListener.
        tabLayout.animate().alpha(1.0f).setDuration(2000);
        iv_menu.animate().alpha(1.0f).setDuration(2000);
        shadowView.animate().alpha(1.0f).setDuration(2000);
    }

    /**
     * Shows a progress bar, then posts the logout request. Both callbacks dismiss the bar before
     * passing on to ApiCallback.
     */
    private void logoutUser(String deviceMACId, String gcmId) {
        Utils.showProgressBar(this, null, true);
        Call<Envelope<String>> call = ApiClient.getJsonClient(ApiService.class).logoutUser(deviceMACId, gcmId);
        call.enqueue(new ApiCallback<Envelope<String>>(this) {
            @Override
            public void onResponse(Call<Envelope<String>> call, Response<Envelope<String>> response) {
                Utils.dismissProgressBar();
                super.onResponse(call, response);
                try {
                    // With no body, envelope is null, and the exception is caught and logged
                    // below, so local user data stays as it was.
                    Envelope<String> envelope = response.body();
                    // A failed version check stops here with the update prompt, before the success
                    // flag is read.
                    if (!envelope.isVersionOK()) {
                        Utils.showUpdateAlert(HomeActivity.this);
                        return;
                    }
                    boolean status = envelope.isSuccess();
                    if (status) {
                        // The stored user is cleared first. The sign-in screen then opens under
                        // REQUEST_SIGNIN, so updateData runs when it returns.
                        MyPreferences.getInstance(HomeActivity.this).setUser(null);
                        Intent intent = new Intent(HomeActivity.this, SigninActivity.class);
                        startActivityForResult(intent, REQUEST_SIGNIN);
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

                    } else {
                        // The server's message is shown unchanged, and the local user stays
                        // stored.
                        String message = envelope.getMessage();
                        Utils.showInfoAlert(HomeActivity.this, null, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<Envelope<String>> call, Throwable t) {
                Utils.dismissProgressBar();
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Fetches office contact details without a progress bar. On success they go into preferences,
     * where updateData, sendMail and showCallAlert read them, and straight into the drawer views.
     */
    private void getConfig() {
        Call<Envelope<Config>> call = ApiClient.getJsonClient(ApiService.class).getConfig();
        call.enqueue(new ApiCallback<Envelope<Config>>(this) {
            @Override
            public void onResponse(Call<Envelope<Config>> call, Response<Envelope<Config>> response) {
                try {
                    Envelope<Config> envelope = response.body();
                    // A null body or null data throws here and is caught, leaving the previously
                    // saved contacts in place.
                    boolean status = envelope.isSuccess();
                    if (status) {
                        String phone = envelope.getData().getOfficeNumber();
                        String email = envelope.getData().getOfficeEmail();
                        MyPreferences.getInstance(HomeActivity.this).setOfficePhone(phone);
                        MyPreferences.getInstance(HomeActivity.this).setOfficeEmail(email);

                        tv_officePhone.setText(phone);
                        tv_officeEmail.setText(email);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Doesn't call super, so failures skip ApiCallback's handling and the drawer keeps the
            // earlier saved values.
            @Override
            public void onFailure(Call<Envelope<Config>> call, Throwable t) {
            }
        });
    }


    /**
     * All four DrawerListener callbacks are empty, so opening, sliding or closing the drawer
     * triggers nothing more here.
     */
    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}

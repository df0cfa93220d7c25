/*
 * Runs the home screen: on layout it measures the search panel, then after a delay either plays a
 * chained fade-in welcome (first run only) or slides the search filters into view. The user picks
 * dates through a calendar activity and adjusts people and camel counts within fixed ranges. A
 * search request then shows a result card or an alert. All vertical movement is done by animating
 * rootContainer's translationY by searchContainerHeight, plus 130dp more when a result is shown.
 * The dates and counts kept in fields are passed on to the room details screen when the result
 * card is tapped.
 */
package ae.quadebex.camelstay.fragments;

import ae.quadebex.camelstay.R;
import ae.quadebex.camelstay.RoomDetailsActivity;
import ae.quadebex.camelstay.api.ApiCallback;
import ae.quadebex.camelstay.api.ApiClient;
import ae.quadebex.camelstay.api.ApiService;
import ae.quadebex.camelstay.api.Envelope;
import ae.quadebex.camelstay.models.SearchResult;
import ae.quadebex.camelstay.utils.FragmentListener;
import ae.quadebex.camelstay.utils.Logger;
import ae.quadebex.camelstay.utils.MyDialog;
import ae.quadebex.camelstay.utils.MyPreferences;
import ae.quadebex.camelstay.utils.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import believe.cht.fadeintextview.TextView;
import believe.cht.fadeintextview.TextViewListener;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrenia.rangedatepicker.CalendarActivity;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class SearchFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SearchFragment";
    /**
     * Reference to interface for comminication to parent activity
     */
    FragmentListener fragmentListener;
    /**
     * Root container for all UI components
     */
    LinearLayout rootContainer;

    /**
     * Container holding search filters
     */
    LinearLayout ll_searchContainer;

    /**
     * Container holding search result
     */
    CardView resultContainer;

    /**
     * Container for holding dates values
     */
    RelativeLayout rl_dateContainer;
    /**
     * field showing start date
     */
    android.widget.TextView tv_startDate;
    /**
     * field showing end date
     */
    android.widget.TextView tv_endDate;
    /**
     * submit search button
     */
    Button bt_search;

    /**
     * field showing people count
     */
    android.widget.TextView tv_peopleCount;
    /**
     * field showing camel count
     */
    android.widget.TextView tv_camelCount;

    /**
     * button to decrease people count
     */
    ImageView iv_peopleMinus;

    /**
     * button to increase people count
     */
    ImageView iv_peoplePlus;

    /**
     * button to decrease camel count
     */
    ImageView iv_camelMinus;

    /**
     * button to increase camel count
     */
    ImageView iv_camelPlus;

    /**
     * imageview showing search result image
     */
    ImageView iv_resultImage;

    /**
     * animation view
     */
    LottieAnimationView animationView;
    /**
     * field showing room rent
     */
    android.widget.TextView tv_roomRent;
    /**
     * field showing room availability
     */
    android.widget.TextView tv_roomAvailability;
    /**
     * text hading to start using app
     */
    android.widget.TextView tv_getStart;

    /**
     * containers for welcome messages
     */
    TextView textViewWelcome;
    /**
     * Second to fourth welcome lines, filled one after another by the listener chain below.
     */
    TextView textViewWelcome1;
    TextView textViewWelcome2;
    TextView textViewWelcome3;
    /**
     * word to show at top of UI
     */
    TextView homeTitleText;
    /**
     * Logoimage
     */
    ImageView iv_titleLogo;
    /**
     * small logo image
     */
    ImageView iv_logoSmall;

    /**
     * Guest counts parsed from the layout's initial text, then kept within 1..10 for people and
     * 1..20 for camels by onClick.
     */
    int peopleCount;
    int camelCount;
    /**
     * Root scrollview container class
     */
    ScrollView scrollView;

    /**
     * curretnly selected start and end date
     */
    String apiStartDate;
    /**
     * Both dates are kept in MM-dd-yyyy form and sent as-is to the search call and the calendar
     * and details screens.
     */
    String apiEndDate;

    /**
     * container height
     */
    int searchContainerHeight;
    /**
     * mode object for search result
     */
    SearchResult searchResult;

    /**
     * Binds views and click handlers, starts the logo animations, defers sizing to the first
     * layout pass, and sets the default dates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        rootContainer = view.findViewById(R.id.rootContainer);
        ll_searchContainer = view.findViewById(R.id.ll_searchContainer);
        resultContainer = view.findViewById(R.id.resultContainer);

        rl_dateContainer = view.findViewById(R.id.datebox);
        tv_startDate = view.findViewById(R.id.tv_startDate);
        tv_endDate = view.findViewById(R.id.tv_endDate);
        bt_search = view.findViewById(R.id.search);
        tv_peopleCount = view.findViewById(R.id.tv_peopleCount);
        tv_camelCount = view.findViewById(R.id.tv_camelCount);

        iv_peopleMinus = view.findViewById(R.id.iv_peopleMinus);
        iv_camelMinus = view.findViewById(R.id.iv_camelMinus);
        iv_peoplePlus = view.findViewById(R.id.iv_peoplePlus);
        iv_camelPlus = view.findViewById(R.id.iv_camelPlus);

        iv_resultImage = view.findViewById(R.id.resultImage);
        animationView = view.findViewById(R.id.animationView);
        tv_roomRent = view.findViewById(R.id.tv_roomRent);
        tv_roomAvailability = view.findViewById(R.id.tv_roomAvailability);
        tv_getStart = view.findViewById(R.id.tv_getStart);

        textViewWelcome = view.findViewById(R.id.welcome);
        textViewWelcome1 = view.findViewById(R.id.welcome_1);
        textViewWelcome2 = view.findViewById(R.id.welcome_2);
        textViewWelcome3 = view.findViewById(R.id.welcome_3);

        homeTitleText = view.findViewById(R.id.home_title);
        iv_titleLogo = view.findViewById(R.id.logo);

        scrollView = view.findViewById(R.id.scroll);

        rl_dateContainer.setOnClickListener(this);
        bt_search.setOnClickListener(this);
        resultContainer.setOnClickListener(this);

        iv_camelMinus.setOnClickListener(this);
        iv_peopleMinus.setOnClickListener(this);
        iv_peoplePlus.setOnClickListener(this);
        iv_camelPlus.setOnClickListener(this);

        tv_getStart.setOnClickListener(this);

        ImageView iv_logo = view.findViewById(R.id.iv_logo);
        iv_logoSmall = view.findViewById(R.id.iv_logo_small);
        // The large logo starts fading out 2 seconds after creation and is fully gone at 3
        // seconds.
        iv_logo.animate().alpha(0).setDuration(1000).setStartDelay(2000);

        // The small logo fades in at the 3 second mark only on a first run, just as the large logo
        // disappears.
        if ((MyPreferences.getInstance(getContext()).isFirstTime())) {
            iv_logoSmall.animate().alpha(1).setDuration(500).setStartDelay(3000);
        }

        // View heights are still zero inside onCreateView, so measuring waits for the first global
        // layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first makes the measuring and the delayed intro run only
                // once, not on every later layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = view.getHeight();
                int width = view.getWidth();

                // Offset used by every slide-up animation; for example, a 600px panel on a
                // density-2.0 screen gives 600 + 240 = 840px.
                searchContainerHeight = ll_searchContainer.getHeight() + dpToPx(120);

                // Stretches the animation view to cover the whole fragment.
                animationView.getLayoutParams().height = height;
                animationView.getLayoutParams().width = width;
                animationView.requestLayout();


                // Waits 3.5 seconds after layout so the logo animations can finish before the
                // intro or the search panel appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getString and getContext need the fragment to still be attached after
                        // the delay; any exception here is only printed, so the intro is skipped.
                        try {
                            if (MyPreferences.getInstance(getContext()).isFirstTime()) {
                                // The flag is cleared before the welcome starts, so the sequence
                                // plays once even if it is interrupted.
                                MyPreferences.getInstance(getContext()).setFirstTime(false);
                                textViewWelcome.setListener(textViewListenerWelcome);
                                textViewWelcome.setText(getString(R.string.welcome_title));
                            } else {
                                showSearchOption();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, 3500);
            }
        });

        // parseInt accepts leading zeros, so a layout value such as "01" becomes 1.
        peopleCount = Integer.parseInt(tv_peopleCount.getText().toString());
        camelCount = Integer.parseInt(tv_camelCount.getText().toString());

        initDates();

        // Returning true consumes every touch, so the user cannot scroll by hand; content moves
        // only through the translation animations.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }


    /**
     * Converts using the system display density and truncates toward zero; for example, 130dp at
     * density 2.75 is 357.5, stored as 357.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement FragmentListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        this.fragmentListener = (FragmentListener) context;
    }


    /**
     * click listener for all buttons
     *
     * @param view reference to clicked view
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.datebox) {
            showCalendar();
        } else if (view.getId() == R.id.search) {
            // Only the dates are sent to the search; the counts are used only when the result card
            // opens the details screen.
            search(apiStartDate, apiEndDate);
        } else if (view.getId() == R.id.resultContainer) {
            Intent intent = new Intent(getContext(), RoomDetailsActivity.class);
            // SearchResult must be Serializable or Parcelable for putExtra to accept it.
            intent.putExtra("result", searchResult);
            intent.putExtra("camelCount", camelCount);
            intent.putExtra("peopleCount", peopleCount);
            intent.putExtra("startDate", apiStartDate);
            intent.putExtra("endDate", apiEndDate);
            startActivity(intent);
            // Must run right after startActivity to replace the default transition with a slide
            // from the right.
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (view.getId() == R.id.iv_camelMinus) {
            // Counts are shown with two digits, so decreasing from 10 to 9 displays "09"; at 1 a
            // press does nothing.
            if (camelCount > 1) {
                camelCount--;
                tv_camelCount.setText(String.format(Locale.ENGLISH, "%02d", camelCount));
            }

        } else if (view.getId() == R.id.iv_camelPlus) {
            // Camels cap at 20; a press at 20 changes nothing.
            if (camelCount < 20) {
                camelCount++;
                tv_camelCount.setText(String.format(Locale.ENGLISH, "%02d", camelCount));
            }

        } else if (view.getId() == R.id.iv_peopleMinus) {
            if (peopleCount > 1) {
                peopleCount--;
                tv_peopleCount.setText(String.format(Locale.ENGLISH, "%02d", peopleCount));
            }
        } else if (view.getId() == R.id.iv_peoplePlus) {
            // People cap at 10, half the camel limit.
            if (peopleCount < 10) {
                peopleCount++;
                tv_peopleCount.setText(String.format(Locale.ENGLISH, "%02d", peopleCount));
            }
        } else if (view.getId() == R.id.tv_getStart) {
            // Reached from the "get started" text that fades in at the end of the welcome
            // sequence.
            showSearchOption();
        }

    }

    /**
     * shows home screen with search filters
     */
    private void showSearchOption() {
        // Slides the whole layout up by the measured panel height; later animations reuse the same
        // offset so positions stay consistent.
        rootContainer.animate().translationY(-searchContainerHeight).setDuration(500);
        iv_titleLogo.animate().alpha(1).setDuration(1500);
        homeTitleText.setText(getString(R.string.welcome_home));
        // Tells the host activity to reveal its tabs, which are not part of this fragment.
        fragmentListener.showTabs();
        tv_getStart.animate().alpha(0).setDuration(500);
        iv_logoSmall.animate().alpha(0).setDuration(500);
        // All welcome lines fade out together whether or not the sequence reached them.
        textViewWelcome.animate().alpha(0).setDuration(500);
        textViewWelcome1.animate().alpha(0).setDuration(500);
        textViewWelcome2.animate().alpha(0).setDuration(500);
        textViewWelcome3.animate().alpha(0).setDuration(500);

    }


    /**
     * callback to show welcome text
     */
    TextViewListener textViewListenerWelcome = new TextViewListener() {
        // Each listener, when its text finishes fading in, attaches the next listener and then
        // sets the next line's text, so the lines appear strictly one after another.
        @Override
        public void onTextFinish() {
            Logger.log("welcome text finish");
            textViewWelcome1.setListener(textViewListenerWelcome1);
            textViewWelcome1.setText(getString(R.string.welcome_1));
        }

        @Override
        public void onTextStart() {

        }
    };
    /**
     * callback to show welcome_1 text
     */
    TextViewListener textViewListenerWelcome1 = new TextViewListener() {
        @Override
        public void onTextFinish() {
            Logger.log("welcome1 text finish");
            textViewWelcome2.setListener(textViewListenerWelcome2);
            textViewWelcome2.setText(getString(R.string.welcome_2));
        }

        @Override
        public void onTextStart() {

        }
    };
    /**
     * callback to show welcome_2 text
     */
    TextViewListener textViewListenerWelcome2 = new TextViewListener() {
        @Override
        public void onTextFinish() {
            Logger.log("welcome2 text finish");
            textViewWelcome3.setListener(textViewListenerWelcome3);
            textViewWelcome3.setText(getString(R.string.welcome_3));
        }

        @Override
        public void onTextStart() {

        }
    };
    /**
     * callback to show welcome_3 text
     */
    TextViewListener textViewListenerWelcome3 = new TextViewListener() {
        @Override
        public void onTextFinish() {
            Logger.log("welcome3 text finish");
            // End of the chain: only now does the "get started" text become visible.
            tv_getStart.animate().alpha(1).setDuration(1000);
        }

        @Override
        public void onTextStart() {

        }
    };

    /**
     * shows dialot to select dates
     */
    private void showCalendar() {
        Intent intent = new Intent(getContext(), CalendarActivity.class);
        intent.putExtra("startDate", apiStartDate);
        intent.putExtra("endDate", apiEndDate);
        // Request code 0 is matched in onActivityResult; the current dates are passed so the
        // calendar can show the selected range.
        startActivityForResult(intent, 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled calendar leaves the dates and any shown result unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            apiStartDate = data.getStringExtra("startDate");
            apiEndDate = data.getStringExtra("endDate");
            tv_startDate.setText(Utils.getDisplayDate(apiStartDate));
            tv_endDate.setText(Utils.getDisplayDate(apiEndDate));
            // New dates make the old result out of date, so the card fades and the layout returns
            // to the search-only offset after a short delay.
            resultContainer.animate().alpha(0).setDuration(100).setStartDelay(300);
            rootContainer.animate().translationY(-searchContainerHeight).setDuration(500).setStartDelay(500);
        }
    }

    /**
     * Resets dates to today and tomorrow, both counts to 1, and hides any result, restoring the
     * search-only position.
     */
    public void clearSearchData() {
        initDates();
        resultContainer.animate().alpha(0).setDuration(100);
        rootContainer.animate().translationY(-searchContainerHeight).setDuration(500);
        // The text is set directly to match the two-digit form that onClick uses.
        tv_camelCount.setText("01");
        tv_peopleCount.setText("01");
        camelCount = 1;
        peopleCount = 1;

    }

    /**
     * Search uzba both using provided start/end dates
     *
     * @param startDate start date
     * @param endDate   end date
     */
    private void search(String startDate, String endDate) {

        // The progress bar is dismissed first thing in both callbacks, so it never stays on screen
        // after a reply or a failure.
        Utils.showProgressBar(getContext(), "", true);
        Call<Envelope<SearchResult>> call = ApiClient.getJsonClient(ApiService.class).searchUzba(startDate, endDate);
        call.enqueue(new ApiCallback<Envelope<SearchResult>>(getContext()) {
            @Override
            public void onResponse(Call<Envelope<SearchResult>> call, Response<Envelope<SearchResult>> response) {
                Utils.dismissProgressBar();
                // The base callback's handling runs after the dismissal and before this body.
                super.onResponse(call, response);

                try {
                    // A null body throws on the next line and ends up in the catch, which shows
                    // the server error alert.
                    Envelope<SearchResult> env = response.body();
                    // The version check comes before the success check, so an outdated app gets
                    // the update prompt even if the search succeeded.
                    if (!env.isVersionOK()) {
                        Utils.showUpdateAlert(getContext());
                        return;
                    }

                    if (env.isSuccess()) {

                        searchResult = env.getData();
                        // A missing result and a zero count are treated the same: the user is told
                        // all rooms are booked.
                        if (searchResult == null || searchResult.getUzbaCount() == 0) {
                            showNoRoomsAlert(getString(R.string.alert_error_title), getString(R.string.all_rooms_are_booked));
                            return;
                        }
                        int uzbaCount = searchResult.getUzbaCount();
                        // The cast drops any fraction; fees of 250.75 would be displayed as "250"
                        // followed by the currency text.
                        int fees = (int) searchResult.getUzbaFees();
                        tv_roomRent.setText(fees + " " + getString(R.string.aed));
                        tv_roomAvailability.setText(getString(R.string.rooms_available) + " " + uzbaCount);
                        resultContainer.setVisibility(View.VISIBLE);

                        // Only the first image is shown; with no images the view keeps whatever it
                        // showed before.
                        if (searchResult.getImages() != null && searchResult.getImages().size() > 0) {
                            Picasso.get().load(searchResult.getImages().get(0))
                                    .placeholder(R.drawable.placeholder)
                                    .into(iv_resultImage);
                        }


                        resultContainer.animate().alpha(1).setDuration(500);
                        // Shifts up an extra 130dp beyond the search offset so the card fits below
                        // the filters.
                        rootContainer.animate().translationY(-(searchContainerHeight + dpToPx(130))).setDuration(500);


                    } else {
                        // An unsuccessful reply shows the server's own message in an info alert
                        // and leaves the layout unchanged.
                        String message = env.getMessage();

                        Utils.showInfoAlert(getContext(), null, message);
                    }

                } catch (Exception e) {

                    showNoRoomsAlert(getString(R.string.server_error_title), getString(R.string.server_error_message));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Envelope<SearchResult>> call, Throwable t) {
                Utils.dismissProgressBar();
                super.onFailure(call, t);

                // The layout is reversed only when the card is fully visible, that is, after a
                // successful search that was not later hidden.
                if (resultContainer.getAlpha() == 1) {
                    resultContainer.animate().alpha(0).setDuration(500);
                    rootContainer.animate().translationY(-searchContainerHeight).setDuration(500).setStartDelay(300);
                }
            }
        });

    }

    /**
     * hides the search result and shows an alert
     *
     * @param title   alert title
     * @param message alert message
     */
    private void showNoRoomsAlert(String title, String message) {
        // Uses the same full-visibility check as onFailure, so calling this when no card is shown
        // only displays the dialog.
        if (resultContainer.getAlpha() == 1) {
            resultContainer.animate().alpha(0).setDuration(500);
            rootContainer.animate().translationY(-searchContainerHeight).setDuration(500).setStartDelay(300);
        }
        MyDialog myDialog = new MyDialog(getActivity(), title, message);
        // One OK button; both click handlers are empty, so pressing it has no effect beyond
        // whatever MyDialog does itself.
        myDialog.setSigleButton(true);
        myDialog.setButtonText(getString(R.string.ok), null);

        myDialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onPositiveClick() {

            }
        });
        myDialog.show();
    }

    /**
     * Show default dates
     */
    private void initDates() {

        try {
            // The screen shows yyyy/MM/dd while the API uses MM-dd-yyyy; both use Locale.ENGLISH
            // so digits are not localized.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            SimpleDateFormat apiFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            String startDate = dateFormat.format(calendar.getTime());
            tv_startDate.setText(startDate);
            apiStartDate = apiFormat.format(calendar.getTime());

            // Adding one day carries over months and years, so the last day of a month gives the
            // first of the next as the end date.
            calendar.add(Calendar.DATE, 1);
            String endDate = dateFormat.format(calendar.getTime());
            tv_endDate.setText(endDate);
            apiEndDate = apiFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

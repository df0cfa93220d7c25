/*
 * Shared static helpers for the app's screens: they turn API amenity lists into display items,
 * show and hide one shared progress dialog, and report failed network responses. They also
 * reformat API date and time strings, count the days between dates, and show toasts and dialogs.
 * The dialog helpers share the static progressDialog, so dismissProgressBar closes whatever
 * showProgressBar last created. The date helpers each build their own SimpleDateFormat per call
 * and return an empty string, or 1 for the day counts, when parsing fails.
 */
package ae.quadebex.camelstay.utils;

import ae.quadebex.camelstay.R;
import ae.quadebex.camelstay.SigninActivity;
import ae.quadebex.camelstay.models.Amenity;
import ae.quadebex.camelstay.models.AmenityData;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class Utils {
    public static final String VERSION = "1.1";

    private static Dialog progressDialog;
    private static int progressBarStatus;
    private static Handler progressBarHandler = new Handler();

    private static ContentValues amenityImages = new ContentValues();

    public static boolean isLoadBookingDetails = false;

    /**
     * Builds display items only for amenities marked included, in input order, pairing a localized
     * label and icon with the amenity's count. The switch compares descriptions exactly, so a
     * description with any other spelling or case is silently dropped. A null description makes
     * the string switch throw NullPointerException.
     */
    public static ArrayList<AmenityData> getAvailableAmenities(Context context, List<Amenity> amenities) {
        Resources res = context.getResources();
        ArrayList<AmenityData> list = new ArrayList<>();
        for (Amenity data: amenities) {
            if (!data.isIncluded())
                continue;
            switch (data.getAmenitiesDescription()) {
                case "Camel Shed":
                    list.add(new AmenityData(res.getString(R.string.camel_shed), R.drawable.ic_amenity_camel_shed, data.getCount()));
                    break;
                case "Toilet":
                    list.add(new AmenityData(res.getString(R.string.toilet), R.drawable.ic_amenity_toilet, data.getCount()));
                    break;
                case "Food Basket":
                    list.add(new AmenityData(res.getString(R.string.food_basket), R.drawable.ic_amenity_food_basket, data.getCount()));
                    break;
                case "Workers Stay":
                    list.add(new AmenityData(res.getString(R.string.workers_stay), R.drawable.ic_amenity_workers_stay, data.getCount()));
                    break;
                case "Kitchen":
                    list.add(new AmenityData(res.getString(R.string.kitchen), R.drawable.ic_amenity_kitchen, data.getCount()));
                    break;
                case "Storage":
                    list.add(new AmenityData(res.getString(R.string.storage), R.drawable.ic_amenity_storage, data.getCount()));
                    break;
                case "Water":
                    list.add(new AmenityData(res.getString(R.string.water), R.drawable.ic_amenity_water, data.getCount()));
                    break;
                case "Power Backup":
                    list.add(new AmenityData(res.getString(R.string.power_backup), R.drawable.ic_amenity_power_backup, data.getCount()));
                    break;
                case "Water Spray":
                    list.add(new AmenityData(res.getString(R.string.water_spray), R.drawable.ic_amenity_water_spray, data.getCount()));
                    break;
                case "Pole":
                    list.add(new AmenityData(res.getString(R.string.pole), R.drawable.ic_amenity_pole, data.getCount()));
                    break;
                case "Cage":
                    list.add(new AmenityData(res.getString(R.string.cage), R.drawable.ic_amenity_cage, data.getCount()));
                    break;
            }
        }

        return list;
    }

    /**
     * Each call replaces the stored dialog reference, so a dialog shown earlier is no longer
     * reachable by dismissProgressBar. Any exception, such as a bad context, is printed and the
     * call returns without showing anything.
     */
    public static void showProgressBar(final Context context, String title, boolean isCancelAble) {
        try {
            progressDialog = new Dialog(context);

            // The transparent window background lets only the inflated layout show, without the
            // default dialog frame.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater mInflater = LayoutInflater.from(context);
            final View root = mInflater.inflate(R.layout.view_progress, null, false);
            TextView tvTitle = root.findViewById(R.id.title);
            // A null or empty title hides the title view instead of leaving a blank line above the
            // progress indicator.
            if (title == null || title.isEmpty()) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
            progressDialog.setContentView(root);
            progressDialog.setCancelable(isCancelAble);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when nothing was shown; dismissal errors are printed rather than thrown.
     */
    public static void dismissProgressBar() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null response means the request never got an HTTP reply, and its toast is shown on the
     * calling thread. A non-null response is handled on the main looper, so this can be called
     * from a background network callback.
     */
    public static void backgroundAlert(final Context context, final Response response) {
        if (context == null) {
            // Nothing to show the message on.
            return;
        }
        if (response == null) {
            Toast.makeText(context, "Connection failed.", Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // HTTP 401 is treated as an expired or invalid login and leads to the sign-in
                    // prompt; every other status gets the generic message.
                    if (response.code() == 401) {
                        showAuthAlert(context);
                    } else {
                        Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Package-private and used by backgroundAlert on the main thread. Confirming starts
     * SigninActivity from the given context; cancelling does nothing here.
     */
    static void showAuthAlert(final Context context) {
        MyDialog dialog = new MyDialog(context, context.getString(R.string.alert_logout_title), context.getString(R.string.alert_logout_message));
        dialog.setButtonText(context.getString(R.string.ok), context.getString(R.string.cancel));
        dialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                Intent intent = new Intent(context, SigninActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    /**
     * Turns month-day-year into a zero-padded day followed by the full English month name,
     * dropping the year, for example day 5 of month 3 becoming "05 March". Bad input yields "". A
     * null date throws, because only ParseException is caught.
     */
    public static String getDateMonthFromApiDate(String date) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMMM", Locale.ENGLISH);
        String outputDate = "";
        try {
            outputDate = outputDateFormat.format(inputDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Reorders month-day-year into year/month/day with slashes; unparseable input returns "".
     */
    public static String getDisplayDate(String date) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        String outputDate = "";
        try {
            outputDate = outputDateFormat.format(inputDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Takes an ISO-style date-time and keeps only the date, as day, short English month and year.
     * Parsing reads from the start and ignores anything after the seconds, such as fractional
     * seconds or a zone suffix.
     */
    public static String getDisplayMonthDateFromDateTime(String dateTime) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        String outputDate = "";
        try {
            outputDate = outputDateFormat.format(inputDateFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Same input handling as getDisplayMonthDateFromDateTime, but the output is year/month/day
     * with slashes.
     */
    public static String getDisplayDateFromDateTime(String dateTime) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        String outputDate = "";
        try {
            outputDate = outputDateFormat.format(inputDateFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Keeps only the time of day in 12-hour form with an AM/PM marker, so an hour of 14 and minute
     * 05 become "02:05 PM".
     */
    public static String getTime(String dateTime) {
        // The API time is in 24-hour form
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String outputDate = "";
        try {
            outputDate = outputDateFormat.format(inputDateFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Counts whole days between two month-day-year dates by rounding the millisecond gap to days, so
     * the 1st to the 4th of a month gives 3 even across a clock change. Returns 1 when either date fails to parse or
     * when the end is not after the start.
     */
    public static int getCountOfDays(String fromDateStr, String toDateStr) {
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // into the following year instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        Date fromDate;
        Date toDate;
        int totalDays = 1;
        try {
            fromDate = dateFormat.parse(fromDateStr);
            toDate = dateFormat.parse(toDateStr);
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.setTime(fromDate);
            end.setTime(toDate);
            long startDate = start.getTimeInMillis();
            long endDate = end.getTimeInMillis();
            long diff = endDate - startDate;
            // No positive span counts as one day
            totalDays = diff > 0 ? (int) Math.round(diff / (1000.0 * 60 * 60 * 24)) : 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalDays;
    }

    /**
     * Cuts each value at its first "T" so only the calendar dates are compared and the time of day
     * is ignored. For example, 23:00 on the 10th to 01:00 on the 11th gives 1, and two times on
     * the same day also give 1.
     */
    public static int getCountOfDaysFromDateTime(String fromDateStr, String toDateStr) {
        // The cutting happens outside the try block: a value with no "T" makes substring(0, -1)
        // throw, and a null value throws too, both up to the caller.
        int endOfDate = fromDateStr.indexOf("T");
        fromDateStr = fromDateStr.substring(0, endOfDate);
        endOfDate = toDateStr.indexOf("T");
        toDateStr = toDateStr.substring(0, endOfDate);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date fromDate;
        Date toDate;
        int totalDays = 1;
        try {
            fromDate = dateFormat.parse(fromDateStr);
            toDate = dateFormat.parse(toDateStr);
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.setTime(fromDate);
            end.setTime(toDate);
            long startDate = start.getTimeInMillis();
            long endDate = end.getTimeInMillis();
            long diff = endDate - startDate;
            // No positive span counts as one day
            totalDays = diff > 0 ? (int) Math.round(diff / (1000.0 * 60 * 60 * 24)) : 1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalDays;
    }

    /**
     * Shows msg in the app's own toast layout for the long duration, instead of the platform's
     * default toast look.
     */
    public static void showToast(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_toast, null);

        TextView tvText = view.findViewById(R.id.tv_text);
        tvText.setText(msg);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Only a null title is swapped for the localized error title; an empty string is kept and
     * shown as is. No click listener is set, so the single OK button triggers no extra action
     * here.
     */
    public static void showInfoAlert(Context context, String title, String msg) {
        if (title == null) {
            title = context.getString(R.string.alert_error_title);
        }
        MyDialog dialog = new MyDialog(context, title, msg);
        dialog.setButtonText(context.getString(R.string.ok), null);
        dialog.setSigleButton(true);
        dialog.show();
    }

    /**
     * The single button opens the store listing page for this app's package name through an
     * ACTION_VIEW intent. The browser or store app that handles it is left to the system.
     */
    public static void showUpdateAlert(final Context context) {
        String title = context.getString(R.string.version_update_title);
        String msg = context.getString(R.string.version_update_message);
        String button = context.getString(R.string.version_update_button);
        MyDialog dialog = new MyDialog(context, title, msg);
        dialog.setButtonText(button, null);
        dialog.setSigleButton(true);
        dialog.setOnClickListener(new MyDialog.OnClickLIstener() {
            @Override
            public void onPositiveClick() {
                String appPackageName = context.getPackageName();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                context.startActivity(intent);
            }

            @Override
            public void onNegativeClick() {
                // The negative callback only writes a debug log entry.
                Log.d("TestTag", "onNegativeClick: entry");
            }
        });
        dialog.show();
    }

    /**
     * Converts a 24-hour "HH:mm" string, such as "18:30", to "06:30 PM". Any trailing seconds are
     * ignored by the parse. Every failure, including null input, returns "".
     */
    public static String get12HourTime(String dateString) {
        Date date;
        try {
            date = new SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(dateString);
            return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

/*
 * Shows a date-range picker in a window sized like a dialog, preloaded from the "startDate" and
 * "endDate" intent extras in MM-dd-yyyy form. CalendarPickerView reports each tap to
 * onDateSelected, which rebuilds apiFromDate and apiToDate from the first and last selected dates
 * and shows them in yyyy/MM/dd form. OK sends both strings back as the result only once an end
 * date exists, and cancel sends RESULT_CANCELED with no data.
 */
package com.jalrenia.rangedatepicker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarActivity extends AppCompatActivity implements View.OnClickListener, CalendarPickerView.OnDateSelectedListener {

    private static final String TAG = "CalendarActivity";

    TextView tv_fromDate, tv_toDate, tv_ok, tv_cancel;
    CalendarPickerView calendar;
    /**
     * Both hold MM-dd-yyyy strings; a null apiToDate marks a range that has a start but no end
     * yet.
     */
    String apiFromDate, apiToDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tv_fromDate = findViewById(R.id.tv_fromDate);
        tv_toDate = findViewById(R.id.tv_toDate);
        tv_ok = findViewById(R.id.tv_ok);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The window takes 90% of the width and 80% of the height, so a 1080x2000 screen gives a
        // 972x1600 window.
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Show the activity as a dialog covering most of the screen
        getWindow().setLayout((int) (width * .9f), (int) (height * .8));


        Calendar nextYear = Calendar.getInstance();
        // The selectable span runs from today to ten years ahead; start dates earlier than today
        // fall outside it.
        Calendar today = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 10);

        calendar = findViewById(R.id.calendar_view);

        ArrayList<Date> dates = new ArrayList<>();
        // Missing extras or an unparseable date end up in the catch below, which only prints the
        // trace; the calendar is then left without init and the activity stays open.
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);

            Bundle bundle = getIntent().getExtras();

            apiFromDate= bundle.getString("startDate");
            apiToDate= bundle.getString("endDate");
            tv_fromDate.setText(getDisplayDate(apiFromDate));
            tv_toDate.setText(getDisplayDate(apiToDate));

            Date date1 = simpleDateFormat.parse(apiFromDate);
            Date date2 = simpleDateFormat.parse(apiToDate);

            dates.add(date1);
            dates.add(date2);

            calendar.setOnDateSelectedListener(this);
            // RANGE mode lets the user pick a start and an end, and withSelectedDates preselects
            // the two dates passed in.
            calendar.init(today.getTime(),nextYear.getTime(),new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH))
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(dates);
            // Scrolling to the start date means a range months ahead is visible without manual
            // scrolling.
            calendar.scrollToDate(date1);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tv_ok){
            // A null end date means the user picked only one day, so the activity warns and stays
            // open instead of returning a half range.
            if(apiToDate==null){
                Toast.makeText(this, getString(R.string.select_checkout_date), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent=new Intent();
            intent.putExtra("startDate",apiFromDate);
            intent.putExtra("endDate",apiToDate);
            setResult(RESULT_OK,intent);
            finish();
        }else if(view.getId()==R.id.tv_cancel){
            setResult(RESULT_CANCELED);
            finish();
        }
    }



    @Override
    public void onDateSelected(Date date) {
        Log.d(TAG, "onDateSelected: Selected dates: " + calendar.getSelectedDates());

        SimpleDateFormat apiDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);

        // The start is always the first selected date, and it is reformatted back to MM-dd-yyyy so
        // the result uses the same format as the incoming extras.
        apiFromDate= apiDateFormat.format(calendar.getSelectedDates().get(0));
        tv_fromDate.setText(getDisplayDate(apiFromDate));
        // With one date selected, the end label shows a placeholder and apiToDate is cleared so OK
        // is refused. With two or more, the last date becomes the end.
        if(calendar.getSelectedDates().size()<2){
            tv_toDate.setText("yyyy/mm/dd");
            apiToDate=null;
        }else{
            apiToDate= apiDateFormat.format(calendar.getSelectedDates().get(calendar.getSelectedDates().size()-1));
            tv_toDate.setText(getDisplayDate(apiToDate));
        }


    }

    /**
     * Left empty, so the labels and fields change only through onDateSelected.
     */
    @Override
    public void onDateUnselected(Date date) {

    }

    /**
     * Reorders MM-dd-yyyy into yyyy/MM/dd for display, so month 03 day 05 shows with the year
     * first, then 03/05. Input that does not parse returns an empty string.
     */
    public static String getDisplayDate(String date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        String dateString="";
        try {
            dateString=formatter.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;

    }
}

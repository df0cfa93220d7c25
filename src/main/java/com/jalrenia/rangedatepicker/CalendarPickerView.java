package com.jalrenia.rangedatepicker;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The served times-square range picker, with the init form that CalendarActivity calls. The served
 * view makes its month titles itself ("MMMM yyyy"); the English format handed in sets it up in
 * English.
 */
public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FluentInitializer init(Date minDate, Date maxDate, DateFormat monthNameFormat) {
        return init(minDate, maxDate, Locale.ENGLISH);
    }
}

package com.privitia.smartscheduler.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date dialog that writes the chosen date into the activity view with id InputId.
 */
public class DatePickerFragment  extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /** The pattern of the date written into the InputId view; the screen reads it back with it. */
    public static final String DATE_PATTERN = "MMM d, yyyy";
    public Calendar InputCalendar;
    public int InputId;

    @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            if(InputCalendar == null)
                InputCalendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, for example March is 2, which is what DatePickerDialog
            // expects.
            int year = InputCalendar.get(Calendar.YEAR);
            int month = InputCalendar.get(Calendar.MONTH);
            int day = InputCalendar.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The year, month and day are read from the picker rather than the parameters. The time of
         * day stays at the current clock time.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, view.getYear());
            calendar.set(Calendar.MONTH, view.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
            Date date = calendar.getTime();

            // The pattern uses the default locale, for example "Mar 5, 2024".
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
            String dtString = formatter.format(date);
            // InputId must name a TextView in the activity, or the cast or setText fails.
            TextView lbl_date = getActivity().findViewById(InputId);
            lbl_date.setText(dtString);
        }
}

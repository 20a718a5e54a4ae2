/*
 * A time picker dialog that starts at the hour and minute of InputCalendar, or at the current time
 * when that is unset. When the user confirms, it writes the chosen time, formatted by
 * Uti.GetTimeString, into the activity's view with id InputId, then passes the same text to the
 * optional Events listener. The caller sets these public fields before the dialog is shown.
 */
package com.privitia.smartscheduler.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.privitia.smartscheduler.Uti;

import java.util.Calendar;
import java.util.Date;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public interface TimePickerDialogEvent{
        void finish(String value);
    }
    public Calendar InputCalendar;
    public int InputId;
    public TimePickerDialogEvent Events;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // A null calendar is replaced with the current moment and kept in the field.
        if(InputCalendar == null)
            InputCalendar = Calendar.getInstance();

        int hour = InputCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = InputCalendar.get(Calendar.MINUTE);
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    public void onTimeSet(TimePicker view, int hour, int minute) {
        // InputId must name a TextView in the hosting activity's layout, or setText fails.
        TextView lbl_time = getActivity().findViewById(InputId);
        Calendar calendar = Calendar.getInstance();
        // The picker reports hour as 0 to 23 even in 12-hour display, so it fits HOUR_OF_DAY
        // directly.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        Date date = calendar.getTime();

        String  text = Uti.GetTimeString(date);
        lbl_time.setText(text);
        if(Events != null) Events.finish(text);
    }
}

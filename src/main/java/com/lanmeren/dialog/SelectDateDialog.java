/*
 * Lets the user pick a date and time in a plain dialog and hands the result to a callback.
 * onCreateDialog sets up both pickers, limits the earliest date and hides the year spinner. The
 * Set button builds a date4j DateTime from both pickers, passes it to the listener and closes the
 * dialog.
 */
package com.lanmeren.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lanmeren.R;

import hirondelle.date4j.DateTime;

import java.lang.reflect.Field;

public class SelectDateDialog extends DialogFragment {
    private OnClickListener listener;

    public static SelectDateDialog newInstance(OnClickListener listener) {
        SelectDateDialog selectDateDialog = new SelectDateDialog();
        selectDateDialog.listener = listener;
        return selectDateDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog picker = new Dialog(getActivity());
        picker.setContentView(R.layout.picker_frag);
        picker.setTitle(R.string.select_date_time);
        final DatePicker datep = picker.findViewById(R.id.datePicker);
        final TimePicker timep = picker.findViewById(R.id.timePicker);
        Button set = picker.findViewById(R.id.btnSet);
        //只可選擇現在時間之後的時間
        datep.setMinDate(System.currentTimeMillis()-1000);
        //隱藏年份的顯示
        try {
            // Searches by name only among fields declared on the picker's runtime class itself,
            // not its superclasses. When no such field exists, nothing is hidden and no error is
            // raised.
            Field fields[] = datep.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("mYearSpinner")) {
                    field.setAccessible(true);
                    ((View) field.get(datep)).setVisibility(View.GONE);
                }
            }
        } catch (SecurityException e) {
            Log.d("ERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d("ERROR", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("ERROR", e.getMessage());
        }
        set.setOnClickListener((View v) -> {
            int year  = datep.getYear();
            // DatePicker months start at 0 while date4j expects 1 to 12, so March, reported as 2,
            // becomes 3.
            int month = datep.getMonth() + 1;
            int day   = datep.getDayOfMonth();
            // Seconds are zero and nanoseconds null; getCurrentHour gives the 24-hour value.
            DateTime dateTime = new DateTime(year, month, day, timep.getCurrentHour(),
                    timep.getCurrentMinute(), 0, null);
            // Recreated after a rotation, the dialog has no listener: Set only closes it.
            if (listener != null)
                listener.onClick(dateTime);
            picker.dismiss();
        });
        return picker;
    }

    public interface OnClickListener {
        void onClick(DateTime dateTime);
    }
}

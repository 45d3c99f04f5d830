/*
 * Chains a date dialog and a time dialog into one date-time choice. `show` opens the date picker
 * on today. A chosen date is stored in fields, and a 24-hour time picker then opens on the current
 * time. The chosen time is combined with the stored date, and the listener receives the epoch
 * millis. Cancelling either dialog calls `onCanceled`.
 */
package com.lannoren.appmakerstorenative.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        DialogInterface.OnCancelListener {

    private OnDateTimePickedListener mOnDateTimePickedListener;
    /**
     * These fields hold the date chosen in the first dialog until `onTimeSet` combines them; the
     * month is zero-based, as `Calendar` expects.
     */
    private int mYear, mMonthOfYear, mDayOfMonth;
    private Context mContext;
    /**
     * Null means no lower bound on the date picker.
     */
    private Long mMinDateMillis;

    public interface OnDateTimePickedListener {

        void onDateTimePicked(long dateTimeInMilliseconds);

        void onCanceled();
    }

    public DateTimePickerDialog(Context context) {
        mContext = context;
    }

    public void setMinDateMillis(Long minDateInMillis){
        mMinDateMillis = minDateInMillis;
    }

    public void setOnDateTimePickedListener(OnDateTimePickedListener onDateTimePickedListener){
        mOnDateTimePickedListener = onDateTimePickedListener;
    }

    public void show() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnCancelListener(this);

        DatePicker picker = datePickerDialog.getDatePicker();
        long minDateStamp = date.getTime();
        // to prevent min date later than the current
        if (mMinDateMillis!=null && mMinDateMillis<minDateStamp) {
            picker.setMinDate(mMinDateMillis);
        }

        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // Only continues while the picker is on screen, so a callback fired after the date dialog
        // has gone does not open the time dialog.
        if (datePicker.isShown()) {
            mYear = year;
            mMonthOfYear = monthOfYear;
            mDayOfMonth = dayOfMonth;

            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
                    this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            timePickerDialog.setOnCancelListener(this);
            timePickerDialog.show();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are zeroed, and the year, month and day come from the earlier `onDateSet` call.
        calendar.set(mYear, mMonthOfYear, mDayOfMonth, hour, minute, 0);

        if (mOnDateTimePickedListener != null){
            mOnDateTimePickedListener.onDateTimePicked(calendar.getTimeInMillis());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnDateTimePickedListener != null){
            mOnDateTimePickedListener.onCanceled();
        }
    }
}

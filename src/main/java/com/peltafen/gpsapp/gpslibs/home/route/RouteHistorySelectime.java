/*
 * Shows a dialog for picking a start and an end date and time for route history, and passes the
 * chosen range on only when it is valid. One shared TimePicker and a date label edit whichever
 * bound isStartTime selects. Two DatePickers that are built in code and never added to the layout
 * hold each bound's date, and two Calendars hold the full date and time of each bound. Clicks, the
 * previous/next-day arrows, the DatePickerDialog and the picker callbacks all write into the
 * selected Calendar and then refresh startTime, endTime and their labels. Confirm checks the range
 * before calling the listener given to setOnClickListener.
 */
package com.peltafen.gpsapp.gpslibs.home.route;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.AbstractDialogFragment;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedTextView;
import com.peltafen.gpsapp.widget.ImageTextViewLayout;
import com.peltafen.gpsapp.widget.button.ButtonTextLayout;
import com.peltafen.gpsapp.widget.datepicker.DatePickerDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as the click, date-change, time-change and dialog date-set listener, so every
 * input path runs through the methods below.
 */
public class RouteHistorySelectime extends AbstractDialogFragment implements View.OnClickListener,
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener, DatePickerDialog.OnDateSetListener {
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    /**
     * 172800000 ms is 48 hours (172800000 / 3600000), the longest range that checkTimeViewRoute
     * accepts.
     */
    private static final int MAX_DAY_TIME = 172800000; //ms
    private MainActivity main;

    /**
     * Current chosen bounds, rebuilt from mCalendarStart and mCalendarEnd after each edit.
     */
    protected Date startTime, endTime;

    /**
     * Day of month when the dialog opened. onDateChanged compares only this number to decide
     * whether to show the "current day" text.
     */
    private int mCurrentDay;
    private Calendar mCalendarStart, mCalendarEnd;
    private DatePicker mDatepPickerStart, mDatepPickerEnd;
    private ExtendedTextView dateOfMonthValue, dateOfWeekValue;
    private TimePicker mTimePicker;
    private ImageTextViewLayout getStartTime, getEndTime;

    /**
     * True while the start bound is being edited. Every shared control writes to the start
     * Calendar and picker when it is true, and to the end ones otherwise.
     */
    private boolean isStartTime = false;
    private int colorMain, colorDarkSub;
    /**
     * Last clicked view, handed to the listener when the range is confirmed.
     */
    private View view;

    private View.OnClickListener mOnClickListener;

    /**
     * Empty public constructor, which the Android framework needs to recreate the fragment.
     * Arguments come from newInstance.
     */
    public RouteHistorySelectime() {
    }

    @MethodMask("newInstance")
    public static RouteHistorySelectime newInstance(){
        RouteHistorySelectime mFragment = new RouteHistorySelectime();
        // The title and layout ids go into the argument bundle, which the parent dialog class uses
        // to build the dialog.
        Bundle bundle = buildParentArguments(R.string.route_history_customer_title,
                R.layout.route_history_selecttime);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onInit(View view) {
        // setContent uses main and both colours, so they must be set here first.
        this.main = (MainActivity) getActivity();

        this.colorMain = ContextCompat.getColor(main, R.color.main_bg);
        this.colorDarkSub = ContextCompat.getColor(main, R.color.gray_main);
    }

    @Override
    protected void setContent(View view) {
        getStartTime = (ImageTextViewLayout) view.findViewById(R.id.get_start_time);
        getStartTime.setBoldText();
        getStartTime.setOnClickListener(this);

        getEndTime = (ImageTextViewLayout) view.findViewById(R.id.get_end_time);
        getEndTime.setOnClickListener(this);

        // Must run before the DatePickers are built, because it creates the Calendars that they
        // are initialised from.
        loadTimeDefault();

        // This picker is not attached to the view. It stores the start date and, through init,
        // reports changes to onDateChanged.
        mDatepPickerStart = new DatePicker(main);
        mDatepPickerStart.init(mCalendarStart.get(Calendar.YEAR), mCalendarStart.get(Calendar.MONTH),
                mCalendarStart.get(Calendar.DAY_OF_MONTH), this);

        mDatepPickerEnd = new DatePicker(main);
        mDatepPickerEnd.init(mCalendarEnd.get(Calendar.YEAR), mCalendarEnd.get(Calendar.MONTH),
                mCalendarEnd.get(Calendar.DAY_OF_MONTH), this);

        mTimePicker = (TimePicker) view.findViewById(R.id.time_schedule_picker);
        mTimePicker.setIs24HourView(true);

        // The time picker opens on the start bound, which loadTimeDefault sets to 00:00.
        int hour = mCalendarStart.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendarStart.get(Calendar.MINUTE);

        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);

        // Runs after the picker is set up and before the listener is attached, so it does not fire
        // any time callbacks.
        setTimePickerTextColor();

        mTimePicker.setOnTimeChangedListener(this);

        dateOfMonthValue = (ExtendedTextView) view.findViewById(R.id.date_value_confirm);
        dateOfMonthValue.setOnClickListener(this);
        dateOfMonthValue.setText(getDayFormat(mDatepPickerStart.getDayOfMonth(), mDatepPickerStart.getMonth(),
                mDatepPickerStart.getYear()));

        dateOfWeekValue = (ExtendedTextView) view.findViewById(R.id.date_picker_value);
        dateOfWeekValue.setOnClickListener(this);
        dateOfWeekValue.setText(main.getResources().getString(R.string.route_history_customer_current_day));

        ((ImageView) view.findViewById(R.id.date_previous_cofirm)).setOnClickListener(this);

        ((ImageView) view.findViewById(R.id.date_next_cofirm)).setOnClickListener(this);

        ((ButtonTextLayout) view.findViewById(R.id.btn_selectime_cancel)).setOnClickListener(this);
        ((ButtonTextLayout) view.findViewById(R.id.btn_selectime_confirm)).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Closes the dialog, but still returns the superclass result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Defaults to today from 00:00:00 to 23:59:59. The start bound is selected, which matches the
     * bold start label set in setContent.
     */
    private void loadTimeDefault() {
        mCalendarStart = Calendar.getInstance();
        // getStartOfDay reads the fresh Calendar, which holds now, and resets it to midnight. The
        // second call below returns the same instant.
        mCalendarStart.setTime(getStartOfDay());
        mCurrentDay = mCalendarStart.get(Calendar.DAY_OF_MONTH);
        this.startTime = getStartOfDay();
        getStartTime.setText(getResources().getString(R.string.route_start_time_title) + "   " + Utils.formatDateTimeShort(startTime.getTime(), Setting.get().getLocale()));

        this.isStartTime = true;

        mCalendarEnd = Calendar.getInstance();
        mCalendarEnd.setTime(this.getEndOfDay());
        this.endTime = getEndOfDay();
        getEndTime.setText(getResources().getString(R.string.route_end_time_title) + "  " + Utils.formatDateTimeShort(endTime.getTime(), Setting.get().getLocale()));

    }

    /**
     * Changes mCalendarStart itself as well as returning it. set(year, month, day, h, m, s) leaves
     * the milliseconds field as it was.
     */
    private Date getStartOfDay() {
        int year = mCalendarStart.get(Calendar.YEAR);
        int month = mCalendarStart.get(Calendar.MONTH);
        int day = mCalendarStart.get(Calendar.DAY_OF_MONTH);

        //reset to the beginning of the day
        mCalendarStart.set(year, month, day, 0, 0, 0);
        return mCalendarStart.getTime();
    }

    /**
     * Moves mCalendarEnd to 23:59:59 of its current day and returns that instant.
     */
    private Date getEndOfDay() {
        int year = mCalendarEnd.get(Calendar.YEAR);
        int month = mCalendarEnd.get(Calendar.MONTH);
        int day = mCalendarEnd.get(Calendar.DAY_OF_MONTH);

        mCalendarEnd.set(year, month, day, 23, 59, 59);
        return mCalendarEnd.getTime();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    private void setTimePickerTextColor() {
        // Finds the hour and minute columns by the platform's internal view ids, looked up by name
        // at runtime.
        NumberPicker hour = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
        setNumberPickerTextColor(hour);
        NumberPicker minute = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        setNumberPickerTextColor(minute);
    }

    /**
     * Uses reflection on NumberPicker's private mSelectorWheelPaint to recolour the scrolling
     * wheel, and recolours and resizes each child's text. Each child is handled in its own try.
     * The paint colour is set before the EditText cast, so children that are not EditText still
     * recolour the wheel, and the cast failure is only logged.
     */
    private void setNumberPickerTextColor(NumberPicker numberPicker) {
        final int count = numberPicker.getChildCount();
        int color = colorMain;
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            try {
                Field selectorWheelPaintField = numberPicker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                ((EditText) child).setTextColor(color);
                ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, main.getResources().getDimension(R.dimen.font_body_one));
                numberPicker.invalidate();
            } catch (Exception e) {
                LogFile.e(e + "");
            }
        }
    }

    /**
     * Use the date from the DatePicker to set the text of the label
     */
    private void updateDatePicker(int year, int month, int day) {
        // Calendar is lenient by default, so out-of-range days roll over. Day 0 becomes the last
        // day of the previous month, and day 32 of a 31-day month becomes day 1 of the next. The
        // normalised fields are then pushed into the picker, which is how the previous and next
        // arrows cross month ends.
        if (isStartTime) {
            mCalendarStart.set(year, month, day);
            // updateDate notifies the listener given in init, that is onDateChanged, so the date
            // labels follow the new day.
            mDatepPickerStart.updateDate(mCalendarStart.get(Calendar.YEAR),
                    mCalendarStart.get(Calendar.MONTH), mCalendarStart.get(Calendar.DAY_OF_MONTH));

            // The time of day stays as it was. Only the year, month and day were replaced.
            this.startTime = new Date(mCalendarStart.getTimeInMillis());
            getStartTime.setText(getResources().getString(R.string.route_start_time_title) + "   " + Utils.formatDateTimeShort(startTime.getTime(), Setting.get().getLocale()));
        } else {
            mCalendarEnd.set(year, month, day);
            mDatepPickerEnd.updateDate(mCalendarEnd.get(Calendar.YEAR),
                    mCalendarEnd.get(Calendar.MONTH), mCalendarEnd.get(Calendar.DAY_OF_MONTH));
            this.endTime = new Date(mCalendarEnd.getTimeInMillis());
            getEndTime.setText(getResources().getString(R.string.route_end_time_title) + "  " + Utils.formatDateTimeShort(endTime.getTime(), Setting.get().getLocale()));
        }
    }

    /**
     * Builds dd/MM/yyyy and adds 1 to the month because Calendar months start at 0. For example,
     * dayMonth 5, month 0 and year y give "05/01/y".
     */
    private String getDayFormat(int dayMonth, int month, int year) {
        StringBuffer date = new StringBuffer()
                .append((dayMonth <= 9) ? "0" + dayMonth : String.valueOf(dayMonth)).append("/")
                .append((month + 1 <= 9) ? "0" + (month + 1) : String.valueOf(month + 1)).append("/")
                .append(year);
        return date.toString();
    }

    /**
     * Checks run in this order and show only the first failure: start after end, then start in the
     * future, then a span over 48 hours. Only a valid range reaches the listener, and the dialog
     * stays open either way.
     */
    private void checkTimeViewRoute() {
        if (startTime.getTime() > endTime.getTime()) {
            ToastUtils.showToast(main, R.string.route_select_time_alert_a);
        } else if (startTime.getTime() > System.currentTimeMillis()) {
            ToastUtils.showToast(main, R.string.route_select_time_alert_c);
        } else if (endTime.getTime() - startTime.getTime() > MAX_DAY_TIME) {
            ToastUtils.showToast(main, R.string.route_select_time_alert_b);
        } else {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(view);
            }
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Runs for both hidden pickers, so the labels always show the date that was changed last.
        dateOfMonthValue.setText(getDayFormat(dayOfMonth, monthOfYear, year));
        // Only the day number is compared, so the same day number in another month also shows the
        // "current day" text.
        if (dayOfMonth == mCurrentDay) {
            dateOfWeekValue.setText(main.getResources().getString(R.string.route_history_customer_current_day));
        } else {
            if (isStartTime) {
                // Writes the date into the selected Calendar so that the weekday name below is
                // computed for the picked day.
                mCalendarStart.set(Calendar.DATE, dayOfMonth);
                mCalendarStart.set(Calendar.MONTH, monthOfYear);
                mCalendarStart.set(Calendar.YEAR, year);
                dateOfWeekValue.setText(mCalendarStart.getDisplayName(Calendar.DAY_OF_WEEK,
                        Calendar.LONG, new Locale(Setting.LANGUAGE_ENUM.getCurrentLocale())));
            }else{
                mCalendarEnd.set(Calendar.DATE, dayOfMonth);
                mCalendarEnd.set(Calendar.MONTH, monthOfYear);
                mCalendarEnd.set(Calendar.YEAR, year);
                dateOfWeekValue.setText(mCalendarEnd.getDisplayName(Calendar.DAY_OF_WEEK,
                        Calendar.LONG, new Locale(Setting.LANGUAGE_ENUM.getCurrentLocale())));
            }
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // The time is applied to the selected bound and its Date and label are rebuilt. The date
        // part stays as it was.
        if (isStartTime) {
            mCalendarStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendarStart.set(Calendar.MINUTE, minute);
            this.startTime = new Date(mCalendarStart.getTimeInMillis());
            getStartTime.setText(getResources().getString(R.string.route_start_time_title) + "   " + Utils.formatDateTimeShort(startTime.getTime(), Setting.get().getLocale()));
        } else {
            mCalendarEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mCalendarEnd.set(Calendar.MINUTE, minute);
            this.endTime = new Date(mCalendarEnd.getTimeInMillis());
            getEndTime.setText(getResources().getString(R.string.route_end_time_title) + "  " + Utils.formatDateTimeShort(endTime.getTime(), Setting.get().getLocale()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stored so that checkTimeViewRoute can pass the confirm button to the listener.
        this.view = v;
        if (id == R.id.get_start_time) {
            // The flag must flip before the time picker is set below. Setting the picker calls
            // onTimeChanged, which writes into whichever Calendar the flag selects.
            isStartTime = true;
            getStartTime.setTextColor(colorMain);
            getStartTime.setBoldText();
            getEndTime.setTextColor(colorDarkSub);
            getEndTime.setNormalText();
            // Calling this with the picker's own date re-syncs startTime, the label and
            // onDateChanged's display to this bound.
            updateDatePicker(mDatepPickerStart.getYear(), mDatepPickerStart.getMonth(),
                    mDatepPickerStart.getDayOfMonth());
            int hour = mCalendarStart.get(Calendar.HOUR_OF_DAY);
            int minute = mCalendarStart.get(Calendar.MINUTE);
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
        } else if (id == R.id.get_end_time) {
            isStartTime = false;
            getStartTime.setTextColor(colorDarkSub);
            getStartTime.setNormalText();
            getEndTime.setTextColor(colorMain);
            getEndTime.setBoldText();
            updateDatePicker(mDatepPickerEnd.getYear(), mDatepPickerEnd.getMonth(),
                    mDatepPickerEnd.getDayOfMonth());
            int hour = mCalendarEnd.get(Calendar.HOUR_OF_DAY);
            int minute = mCalendarEnd.get(Calendar.MINUTE);
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);

        } else if (id == R.id.date_previous_cofirm) {
            // Passing day minus 1 relies on updateDatePicker's Calendar to roll day 0 into the
            // previous month.
            if (isStartTime) {
                updateDatePicker(mDatepPickerStart.getYear(), mDatepPickerStart.getMonth(),
                        mDatepPickerStart.getDayOfMonth() - 1);
            }else{
                updateDatePicker(mDatepPickerEnd.getYear(), mDatepPickerEnd.getMonth(),
                        mDatepPickerEnd.getDayOfMonth() - 1);
            }
        } else if (id == R.id.date_next_cofirm) {
            // Passing day plus 1 rolls past the month's last day in the same way.
            if (isStartTime) {
                updateDatePicker(mDatepPickerStart.getYear(), mDatepPickerStart.getMonth(),
                        mDatepPickerStart.getDayOfMonth() + 1);

            }else{
                updateDatePicker(mDatepPickerEnd.getYear(), mDatepPickerEnd.getMonth(),
                        mDatepPickerEnd.getDayOfMonth() + 1);
            }
        } else if (id == R.id.btn_selectime_cancel) {
            dismiss();
        } else if (id == R.id.btn_selectime_confirm) {
            checkTimeViewRoute();
        } else if (id == R.id.date_picker_value || id == R.id.date_value_confirm) {
            // Opens on the selected bound's date. Both this and setOnDateSetListener register this
            // fragment, so onDateSet receives the choice.
            DatePickerDialog dialog;
            if (isStartTime) {
                dialog = DatePickerDialog.newInstance(this, mCalendarStart.get(Calendar.YEAR),
                        mCalendarStart.get(Calendar.MONTH), mCalendarStart.get(Calendar.DAY_OF_MONTH), false);
            }else{
                dialog = DatePickerDialog.newInstance(this, mCalendarEnd.get(Calendar.YEAR),
                        mCalendarEnd.get(Calendar.MONTH), mCalendarEnd.get(Calendar.DAY_OF_MONTH), false);
            }

            dialog.setOnDateSetListener(this);
            dialog.show(main.getSupportFragmentManager(), DATEPICKER_TAG);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // The hidden picker is updated first, then updateDatePicker reads its values back, so the
        // Calendar, the Date and the label all agree.
        if (isStartTime) {
            mDatepPickerStart.updateDate(year, monthOfYear, dayOfMonth);
            updateDatePicker(mDatepPickerStart.getYear(), mDatepPickerStart.getMonth(),
                    mDatepPickerStart.getDayOfMonth());
        }else{
            mDatepPickerEnd.updateDate(year, monthOfYear, dayOfMonth);
            updateDatePicker(mDatepPickerEnd.getYear(), mDatepPickerEnd.getMonth(),
                    mDatepPickerEnd.getDayOfMonth());
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}

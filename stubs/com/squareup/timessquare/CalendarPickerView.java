// Stand-in for the times-square calendar fork the app was built with (no served version has its API):
// a real month grid of day cells with one selected date, per-set cell backgrounds, and month navigation.
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    public enum SelectionMode { SINGLE }

    private final MonthView monthView;
    private OnDateSelectedListener dateListener;
    private OnInvalidDateSelectedListener invalidDateListener;
    private MonthView.MonthChangeListener monthChangeListener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthView = new MonthView(context, this);
        addView(monthView);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        invalidDateListener = listener;
    }

    public void setMonthChangeListener(MonthView.MonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /** Shows the month of min; dates from min up to (not including) max can be selected. */
    public FluentInitializer init(Date min, Date max) {
        monthView.show(MonthView.startOfDay(min), MonthView.startOfDay(max));
        return new FluentInitializer();
    }

    void onCellClicked(Date date) {
        if (!monthView.isInRange(date)) {
            if (invalidDateListener != null) invalidDateListener.onInvalidDateSelected(date);
            return;
        }
        Date old = monthView.getSelectedDate();
        if (old != null && dateListener != null) dateListener.onDateUnselected(old);
        monthView.select(date);
        if (dateListener != null) dateListener.onDateSelected(date);
    }

    void onMonthStep(int step) {
        if (monthChangeListener == null) return;
        if (step < 0) monthChangeListener.onPreviousMonth();
        else monthChangeListener.onNextMonth();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            // The mode is ignored and selection is always single here, whereas times-square's
            // inMode also switches to MULTIPLE or RANGE.
            return this;
        }

        /** Draws the given background on the cells of these dates. */
        public FluentInitializer withHighlightedDates(List<Date> dates, int backgroundResource) {
            for (Date date : dates) {
                monthView.setCellBackground(date, backgroundResource);
            }
            return this;
        }

        /** Selects this date when it lies in the range; a date outside it leaves no selection. */
        public FluentInitializer withSelectedDate(Date selectedDate) {
            if (selectedDate != null && monthView.isInRange(selectedDate)) {
                monthView.select(selectedDate);
            }
            return this;
        }
    }

    static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}

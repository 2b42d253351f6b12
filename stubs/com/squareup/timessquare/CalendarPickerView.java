// Stand-in for the times-square calendar fork the app was built with (no served version has its API):
// a real month grid of day cells with one selected date, per-set cell backgrounds, and month navigation.
// Members carry the names the app calls: a(min, max) = init, i / SelectionMode = selection mode,
// g = date selected (a) / unselected (c), h = invalid date tapped (b).
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends LinearLayout {

    public interface g {
        void a(Date date);

        void c(Date date);
    }

    public interface h {
        void b(Date date);
    }

    public enum i { SINGLE }

    public enum SelectionMode { SINGLE }

    private final MonthView monthView;
    private g dateListener;
    private h invalidDateListener;
    private MonthView.b monthChangeListener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthView = new MonthView(context, this);
        addView(monthView);
    }

    public void setOnDateSelectedListener(g listener) {
        dateListener = listener;
    }

    public void setOnInvalidDateSelectedListener(h listener) {
        invalidDateListener = listener;
    }

    public void setMonthChangeListener(MonthView.b listener) {
        monthChangeListener = listener;
    }

    /** Shows the month of min; dates from min up to (not including) max can be selected. */
    public FluentInitializer a(Date min, Date max) {
        monthView.show(MonthView.startOfDay(min), MonthView.startOfDay(max));
        return new FluentInitializer();
    }

    void onCellClicked(Date date) {
        if (!monthView.isInRange(date)) {
            if (invalidDateListener != null) invalidDateListener.b(date);
            return;
        }
        Date old = monthView.getSelectedDate();
        if (old != null && dateListener != null) dateListener.c(old);
        monthView.select(date);
        if (dateListener != null) dateListener.a(date);
    }

    void onMonthStep(int step) {
        if (monthChangeListener == null) return;
        if (step < 0) monthChangeListener.b();
        else monthChangeListener.c();
    }

    public class FluentInitializer {

        public FluentInitializer a(i mode) {
            return this;
        }

        public FluentInitializer a(SelectionMode mode) {
            return this;
        }

        /** Draws the given background on the cells of these dates. */
        public FluentInitializer a(List<Date> dates, int backgroundResource) {
            for (Date date : dates) {
                monthView.setCellBackground(date, backgroundResource);
            }
            return this;
        }

        /** Selects this date when it lies in the range; a date outside it leaves no selection. */
        public FluentInitializer a(Date selectedDate) {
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

// Stand-in for the times-square fork's MonthView (see CalendarPickerView): the grid of one month's weeks,
// with previous/next controls reported through MonthView.MonthChangeListener.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MonthView extends LinearLayout {

    public interface MonthChangeListener {
        void onPreviousMonth();

        void onNextMonth();
    }

    private final CalendarPickerView picker;
    private final TextView title;
    private final LinearLayout grid;
    private final Map<Date, TextView> cells = new HashMap<Date, TextView>();
    private final Map<Date, Integer> backgrounds = new HashMap<Date, Integer>();
    private Date min;
    private Date max;
    private Date selected;

    MonthView(Context context, CalendarPickerView picker) {
        super(context);
        this.picker = picker;
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(navigation(context, "<", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(navigation(context, ">", 1));
        addView(header);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
    }

    private TextView navigation(Context context, String text, final int step) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setPadding(24, 12, 24, 12);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.onMonthStep(step);
            }
        });
        return button;
    }

    void show(Date min, Date max) {
        this.min = min;
        this.max = max;
        selected = null;
        cells.clear();
        backgrounds.clear();
        grid.removeAllViews();
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(min));
        Calendar day = CalendarPickerView.calendar(min);
        day.set(Calendar.DAY_OF_MONTH, 1);
        while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        int month = CalendarPickerView.calendar(min).get(Calendar.MONTH);
        do {
            LinearLayout week = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                week.addView(cell(day.getTime(), day.get(Calendar.MONTH) == month), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(week);
        } while (day.get(Calendar.MONTH) == month);
    }

    private TextView cell(final Date date, boolean inMonth) {
        TextView cell = new TextView(getContext());
        cell.setText(String.valueOf(CalendarPickerView.calendar(date).get(Calendar.DAY_OF_MONTH)));
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
        cell.setTag(date);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.onCellClicked(date);
            }
        });
        cells.put(date, cell);
        return cell;
    }

    boolean isInRange(Date date) {
        Date day = startOfDay(date);
        return min != null && !day.before(min) && day.before(max);
    }

    void setCellBackground(Date date, int resource) {
        TextView cell = cells.get(startOfDay(date));
        if (cell != null) {
            backgrounds.put(startOfDay(date), resource);
            cell.setBackgroundResource(resource);
        }
    }

    void select(Date date) {
        if (selected != null) mark(selected, false);
        selected = startOfDay(date);
        mark(selected, true);
    }

    private void mark(Date date, boolean isSelected) {
        TextView cell = cells.get(date);
        if (cell == null) return;
        cell.setSelected(isSelected);
        if (!backgrounds.containsKey(date)) {
            cell.setBackgroundColor(isSelected ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }

    Date getSelectedDate() {
        return selected;
    }

    static Date startOfDay(Date date) {
        Calendar calendar = CalendarPickerView.calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}

/*
 * Builds a bottom dialog in code with two hidden buttons and three wheels, and keeps them
 * consistent. The year wheel spans minDate's year to maxDate's year, the month wheel always holds
 * twelve items, and the day wheel is rebuilt whenever the year or month changes. The wheel indexes
 * are the state, and the date is computed from them on demand, with the year equal to minDate's
 * year plus the year index.
 */
package com.talnevel.welriren.widget.wheel.formatter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnevel.welriren.R;
import com.talnevel.welriren.widget.wheel.Formattable;
import com.talnevel.welriren.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date picker with a year, a month and a day wheel. The listener gets the picked date and which
 * wheel was turned last (0 year, 1 month, 2 day; 2 when none was), which callers read as the
 * granularity of the pick.
 */
public class WheelDatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        /**
         * Returning true keeps the dialog open.
         */
        boolean onDateSelected(View v, Date date, int position);
    }

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final Button negativeButton;
    private final Button positiveButton;
    private final Calendar minDate = Calendar.getInstance();
    private final Calendar maxDate = Calendar.getInstance();
    private int lastTurned = 2;
    /**
     * False by default, so a date earlier than minDate within its year, or later than maxDate
     * within its year, is returned as picked.
     */
    private boolean limited;

    public WheelDatePickerDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        // The default range is a hundred years either side of the current year, which gives 201
        // year items.
        minDate.add(Calendar.YEAR, -100);
        maxDate.add(Calendar.YEAR, 100);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        LinearLayout buttons = new LinearLayout(context);
        // Adding order fixes the layout: negative button on the left, positive on the right, and
        // the year, month and day wheels from left to right.
        negativeButton = addButton(buttons);
        positiveButton = addButton(buttons);
        root.addView(buttons);
        LinearLayout wheels = new LinearLayout(context);
        yearWheel = addWheel(wheels, 0);
        monthWheel = addWheel(wheels, 1);
        dayWheel = addWheel(wheels, 2);
        root.addView(wheels);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCurrentDate(new Date());
    }

    private Button addButton(LinearLayout parent) {
        Button button = new Button(getContext());
        button.setVisibility(View.GONE);
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private WheelView addWheel(LinearLayout parent, final int position) {
        WheelView wheel = new WheelView(getContext(), null, 0);
        wheel.setOnSelectedListener(new WheelView.OnSelectedListener() {
            @Override
            public void onItemSelected(Context context, int index) {
                // A year or month change can shorten the month, so the days are rebuilt and the
                // current day index is clamped, e.g. day 31 becomes day 30 on a move to April.
                if (position < 2) {
                    fillDays(dayWheel.getSelectedIndex());
                }
                lastTurned = position;
            }
        });
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setNegativeButton(CharSequence text, final OnDateSelectedListener listener) {
        bind(negativeButton, text, listener);
    }

    public void setPositiveButton(CharSequence text, final OnDateSelectedListener listener) {
        bind(positiveButton, text, listener);
    }

    private void bind(Button button, CharSequence text, final OnDateSelectedListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the button only closes the dialog.
                if (listener == null || !listener.onDateSelected(v, getSelectedDate(), lastTurned)) {
                    dismiss();
                }
            }
        });
    }

    /**
     * The years the year wheel offers; with limited true, a picked date outside the range is
     * moved to its nearer end.
     */
    public void setDateRange(Date min, Date max, boolean limited) {
        // The date is read under the old range first and the wheels are then rebuilt around it, so
        // the shown date survives a range change wherever the new years allow it.
        Date current = getSelectedDate();
        minDate.setTime(min);
        maxDate.setTime(max);
        this.limited = limited;
        setCurrentDate(current);
    }

    public void setCurrentDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        List<Formattable> years = new ArrayList<>();
        for (int year = minDate.get(Calendar.YEAR); year <= maxDate.get(Calendar.YEAR); year++) {
            years.add(new UnitFormatter(0, year));
        }
        yearWheel.setItems(years);
        List<Formattable> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(new UnitFormatter(1, month));
        }
        monthWheel.setItems(months);
        int yearIndex = calendar.get(Calendar.YEAR) - minDate.get(Calendar.YEAR);
        // A year outside the range is clamped to the first or last year, e.g. 1900 with a range
        // starting in 1920 shows 1920.
        yearWheel.selectIndex(Math.max(0, Math.min(years.size() - 1, yearIndex)), false);
        monthWheel.selectIndex(calendar.get(Calendar.MONTH), false);
        // Days go through fillDays so the list matches the chosen year and month before the day is
        // selected.
        fillDays(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private void fillDays(int dayIndex) {
        Calendar month = Calendar.getInstance();
        // Clearing resets every field, so only year, month and day 1 are set and the time is
        // midnight.
        month.clear();
        month.set(minDate.get(Calendar.YEAR) + yearWheel.getSelectedIndex(), monthWheel.getSelectedIndex(), 1);
        // getActualMaximum accounts for leap years, e.g. 29 for February 2024 and 28 for February
        // 2023.
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Formattable> items = new ArrayList<>();
        for (int day = 1; day <= days; day++) {
            items.add(new UnitFormatter(2, day));
        }
        dayWheel.setItems(items);
        dayWheel.selectIndex(Math.max(0, Math.min(days - 1, dayIndex)), false);
    }

    private Date getSelectedDate() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(minDate.get(Calendar.YEAR) + yearWheel.getSelectedIndex(), monthWheel.getSelectedIndex(),
                dayWheel.getSelectedIndex() + 1);
        // The comparison includes the time of day: minDate and maxDate keep the time they were set
        // with, while the picked date is at midnight, so picking minDate's own day returns minDate
        // itself when that is later in the day.
        if (limited && picked.before(minDate)) {
            return minDate.getTime();
        }
        if (limited && picked.after(maxDate)) {
            return maxDate.getTime();
        }
        return picked.getTime();
    }
}

package com.talnevel.welriren.widget.wheel.formatter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnevel.welriren.widget.wheel.Formattable;
import com.talnevel.welriren.widget.wheel.WheelItem;
import com.talnevel.welriren.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A bottom dialog with year, month and day wheels between two dates. The month and day wheels
 * start with "全部": a year alone, a month, or a whole date can be picked, and the listener is told
 * which (0 year, 1 year-month, 2 date) with the date picked.
 */
public class WheelDatePicker extends Dialog {
    public interface OnSelectListener {
        /** Returns true to keep the dialog open. */
        boolean onSelect(View v, Date date, int position);
    }

    private static final String ALL = "全部";

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private Button negative;
    private Button positive;
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private OnSelectListener onSelect;

    public WheelDatePicker(Context context) {
        super(context);
        min.add(Calendar.YEAR, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout buttons = new LinearLayout(c);
        negative = new Button(c);
        positive = new Button(c);
        buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        LinearLayout wheels = new LinearLayout(c);
        yearWheel = new WheelView(c, null, 0);
        monthWheel = new WheelView(c, null, 0);
        dayWheel = new WheelView(c, null, 0);
        for (WheelView w : new WheelView[]{yearWheel, monthWheel, dayWheel}) {
            wheels.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelect == null || !onSelect.onSelect(v, pickedDate(), granularity())) {
                    dismiss();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        fillWheels();
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negative.setText(text);
        if (listener != null) {
            negative.setOnClickListener(listener);
        }
    }

    public void setPositiveButton(CharSequence text, OnSelectListener listener) {
        positive.setText(text);
        onSelect = listener;
    }

    /** The range of dates the wheels offer; with limitToRange the picked date is kept inside it. */
    public void setDateRange(Date from, Date to, boolean limitToRange) {
        min.setTime(from);
        max.setTime(to);
        if (limitToRange && selected.after(max)) {
            selected.setTime(to);
        }
        fillWheels();
    }

    public void setSelectedDate(Date date) {
        selected.setTime(date);
        fillWheels();
    }

    private void fillWheels() {
        if (yearWheel == null) {
            return;
        }
        List<Formattable> years = new ArrayList<>();
        for (int y = min.get(Calendar.YEAR); y <= max.get(Calendar.YEAR); y++) {
            years.add(new UnitFormatter(0, y));
        }
        List<Formattable> months = new ArrayList<>();
        months.add(new WheelItem(ALL));
        for (int m = 1; m <= 12; m++) {
            months.add(new UnitFormatter(1, m));
        }
        List<Formattable> days = new ArrayList<>();
        days.add(new WheelItem(ALL));
        for (int d = 1; d <= 31; d++) {
            days.add(new UnitFormatter(2, d));
        }
        yearWheel.setItems(years);
        monthWheel.setItems(months);
        dayWheel.setItems(days);
        yearWheel.setSelectedIndex(Math.max(0, selected.get(Calendar.YEAR) - min.get(Calendar.YEAR)));
        monthWheel.setSelectedIndex(selected.get(Calendar.MONTH) + 1);
        dayWheel.setSelectedIndex(selected.get(Calendar.DAY_OF_MONTH));
    }

    private int granularity() {
        if (monthWheel.getSelectedIndex() == 0) {
            return 0;
        }
        return dayWheel.getSelectedIndex() == 0 ? 1 : 2;
    }

    private Date pickedDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        int month = Math.max(1, monthWheel.getSelectedIndex());
        c.set(Calendar.YEAR, min.get(Calendar.YEAR) + yearWheel.getSelectedIndex());
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(1, dayWheel.getSelectedIndex()), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c.getTime();
    }
}

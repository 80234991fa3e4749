package com.talnevel.welriren.widget.wheel.formatter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.widget.wheel.Formattable;
import com.talnevel.welriren.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A date picker at the bottom of the screen: tabs choose the precision (position 0 year, 1 month,
 * 2 day), wheels of year, month and day pick within the range set, and the positive button hands
 * the date and the precision to its listener. The dialog closes unless the listener returns true.
 */
public class WheelDatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        /** Returns true to keep the dialog open. */
        boolean onDateSelected(View v, Date date, int position);
    }

    private final TextView negativeButton;
    private final TextView positiveButton;
    private final TextView[] tabs = new TextView[3];
    private final WheelView[] wheels = new WheelView[3];
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private final Calendar current = Calendar.getInstance();
    private int position = 1;

    public WheelDatePickerDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        min.add(Calendar.YEAR, -10);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = row(context);
        negativeButton = button(context, bar, "取消");
        LinearLayout tabRow = row(context);
        String[] tabNames = {"按年", "按月", "按日"};
        for (int i = 0; i < 3; i++) {
            final int tab = i;
            tabs[i] = button(context, tabRow, tabNames[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPosition(tab);
                }
            });
        }
        positiveButton = button(context, bar, "确定");
        bar.addView(tabRow, 1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        root.addView(bar);

        LinearLayout wheelRow = row(context);
        for (int i = 0; i < 3; i++) {
            final int unit = i;
            wheels[i] = new WheelView(context, null, 0);
            wheels[i].setOnSelectedListener(new WheelView.OnSelectedListener() {
                @Override
                public void onItemSelected(Context c, int index) {
                    onWheelSelected(unit, index);
                }
            });
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setPosition(position);
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    private static TextView button(Context context, LinearLayout parent, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        parent.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /** The text of the cancel button; the listener, if any, runs before the dialog closes. */
    public void setNegativeButton(CharSequence text, final View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setPositiveButton(CharSequence text, final OnDateSelectedListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || !listener.onDateSelected(v, current.getTime(), position)) {
                    dismiss();
                }
            }
        });
    }

    /**
     * The dates the wheels offer, from min to max. With limitToRange false the wheels offer whole
     * years, every month and day of each year from min's to max's.
     */
    public void setDateRange(Date minDate, Date maxDate, boolean limitToRange) {
        min.setTime(minDate);
        max.setTime(maxDate);
        if (!limitToRange) {
            min.set(min.get(Calendar.YEAR), Calendar.JANUARY, 1);
            max.set(max.get(Calendar.YEAR), Calendar.DECEMBER, 31);
        }
        setCurrentDate(current.getTime());
    }

    /** Selects the date, brought within the range. */
    public void setCurrentDate(Date date) {
        current.setTime(date);
        if (current.before(min)) {
            current.setTime(min.getTime());
        } else if (current.after(max)) {
            current.setTime(max.getTime());
        }
        refresh();
    }

    private void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < 3; i++) {
            tabs[i].setTextColor(i == position ? getContext().getResources().getColor(R.color.colorPrimary) : Color.GRAY);
            wheels[i].setVisibility(i <= position ? View.VISIBLE : View.GONE);
        }
    }

    private int first(int unit) {
        if (unit == 0) {
            return min.get(Calendar.YEAR);
        }
        boolean atMin = current.get(Calendar.YEAR) == min.get(Calendar.YEAR)
                && (unit == 1 || current.get(Calendar.MONTH) == min.get(Calendar.MONTH));
        return atMin ? (unit == 1 ? min.get(Calendar.MONTH) + 1 : min.get(Calendar.DAY_OF_MONTH)) : 1;
    }

    private int last(int unit) {
        if (unit == 0) {
            return max.get(Calendar.YEAR);
        }
        boolean atMax = current.get(Calendar.YEAR) == max.get(Calendar.YEAR)
                && (unit == 1 || current.get(Calendar.MONTH) == max.get(Calendar.MONTH));
        if (atMax) {
            return unit == 1 ? max.get(Calendar.MONTH) + 1 : max.get(Calendar.DAY_OF_MONTH);
        }
        return unit == 1 ? 12 : current.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int value(int unit) {
        return unit == 0 ? current.get(Calendar.YEAR)
                : unit == 1 ? current.get(Calendar.MONTH) + 1 : current.get(Calendar.DAY_OF_MONTH);
    }

    /** Rebuilds each wheel for the current date, clamping month and day into what the range allows. */
    private void refresh() {
        int[] wanted = {value(0), value(1), value(2)};
        current.set(Calendar.DAY_OF_MONTH, 1);
        for (int unit = 0; unit < 3; unit++) {
            int from = first(unit);
            int to = last(unit);
            int selected = Math.max(from, Math.min(to, wanted[unit]));
            set(unit, selected);
            List<Formattable> items = new ArrayList<Formattable>();
            for (int v = from; v <= to; v++) {
                items.add(new UnitFormatter(unit, v));
            }
            wheels[unit].setItems(items);
            wheels[unit].setSelectedIndex(selected - from);
        }
    }

    private void set(int unit, int value) {
        current.set(unit == 0 ? Calendar.YEAR : unit == 1 ? Calendar.MONTH : Calendar.DAY_OF_MONTH,
                unit == 1 ? value - 1 : value);
    }

    private void onWheelSelected(int unit, int index) {
        int selected = first(unit) + index;
        int day = current.get(Calendar.DAY_OF_MONTH);
        current.set(Calendar.DAY_OF_MONTH, 1);
        set(unit, selected);
        if (unit != 2) {
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        refresh();
    }
}

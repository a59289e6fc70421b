package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the library's date/time picker: one wheel for each of year, month, day, hour,
 * minute and second that the type turns on. The chosen time is kept within the range given.
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, true, true, true};
    private boolean centerLabel = true;
    private Calendar date = Calendar.getInstance();
    private Calendar start, end;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    private void build() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) continue;
            final String label = LABELS[i];
            // These wheels wrap from their last value to their first, as NumberPicker does by
            // default; the library's wheels don't cycle unless asked to.
            NumberPicker wheel = wheel();
            if (FIELDS[i] == Calendar.YEAR) {
                wheel.setMinValue(start != null ? start.get(Calendar.YEAR) : 1900);
                wheel.setMaxValue(end != null ? end.get(Calendar.YEAR) : 2100);
            } else {
                wheel.setMinValue(FIELDS[i] == Calendar.MONTH || FIELDS[i] == Calendar.DAY_OF_MONTH ? 1 : 0);
                wheel.setMaxValue(FIELDS[i] == Calendar.HOUR_OF_DAY ? 23 : FIELDS[i] == Calendar.MONTH ? 12
                        : FIELDS[i] == Calendar.DAY_OF_MONTH ? 31 : 59);
            }
            wheel.setValue(date.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            // Without a centre label every entry carries its unit ("1990年"); with one, the unit
            // stands once beside the wheel.
            if (!centerLabel) {
                wheel.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return value + label;
                    }
                });
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selected();
                }
            });
            wheels[i] = wheel;
            row.addView(wheel);
            if (centerLabel) {
                TextView unit = new TextView(context);
                unit.setText(label);
                row.addView(unit);
            }
        }
        selected();
        init(row);
    }

    /**
     * The time on the wheels; the day wheel is cut to the chosen month's length on the way.
     */
    private Calendar selected() {
        Calendar chosen = (Calendar) date.clone();
        chosen.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == null || FIELDS[i] == Calendar.DAY_OF_MONTH) continue;
            chosen.set(FIELDS[i], wheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
        }
        int days = chosen.getActualMaximum(Calendar.DAY_OF_MONTH);
        NumberPicker dayWheel = wheels[2];
        if (dayWheel != null) dayWheel.setMaxValue(days);
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(dayWheel != null ? dayWheel.getValue() : date.get(Calendar.DAY_OF_MONTH), days));
        return chosen;
    }

    @Override
    protected void onSubmit(View submit) {
        Calendar chosen = selected();
        // Only the year wheel follows the range here, and other wheels show their full span, so an
        // out-of-range time is pulled to the nearest end on submit; the library narrows each wheel
        // at the range's edges so that such a time can't be chosen.
        if (start != null && chosen.before(start)) chosen = start;
        if (end != null && chosen.after(end)) chosen = end;
        listener.onTimeSelect(chosen.getTime(), submit);
    }

    public static class Builder {
        private final TimePickerView picker;

        public Builder(Context context, OnTimeSelectListener listener) {
            picker = new TimePickerView(context, listener);
        }

        /**
         * Which of year, month, day, hour, minute, second get a wheel.
         */
        public Builder setType(boolean[] type) {
            picker.type = type;
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            picker.centerLabel = centerLabel;
            return this;
        }

        public Builder setDividerColor(int color) {
            picker.dividerColor = color;
            return this;
        }

        public Builder setContentSize(int sp) {
            picker.contentSize = sp;
            return this;
        }

        public Builder setDate(Calendar date) {
            picker.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            picker.start = start;
            picker.end = end;
            return this;
        }

        /**
         * The colour of the mask over the rest of the screen.
         */
        public Builder setBackgroundId(int color) {
            picker.backgroundColor = color;
            return this;
        }

        /**
         * Where the picker is shown; null means over the activity's content.
         */
        public Builder setDecorView(ViewGroup decorView) {
            picker.decorView = decorView;
            return this;
        }

        public Builder setCancelText(String text) {
            picker.cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            picker.submitText = text;
            return this;
        }

        public TimePickerView build() {
            picker.build();
            return picker;
        }
    }
}

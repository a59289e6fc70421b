package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Stand-in for the library's option picker: one wheel over a list of options.
 */
public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private NumberPicker wheel;

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * The wheel shows each option's text; the choice is reported by index.
     */
    public void setPicker(List<?> options) {
        String[] texts = new String[options.size()];
        for (int i = 0; i < texts.length; i++) {
            // Each option shows its toString() here; the library also takes the text from options
            // that supply their own picker text.
            texts[i] = String.valueOf(options.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
    }

    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    @Override
    protected void onSubmit(View submit) {
        // The second and third choices are always 0, as this stub builds one wheel; the library
        // can show up to three linked wheels.
        listener.onOptionsSelect(wheel.getValue(), 0, 0, submit);
    }

    public static class Builder {
        private final OptionsPickerView picker;

        public Builder(Context context, OnOptionsSelectListener listener) {
            picker = new OptionsPickerView(context, listener);
        }

        public Builder setSubmitColor(int color) {
            picker.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            picker.cancelColor = color;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            picker.contentSize = sp;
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

        public OptionsPickerView build() {
            picker.wheel = picker.wheel();
            picker.init(picker.wheel);
            return picker;
        }
    }
}

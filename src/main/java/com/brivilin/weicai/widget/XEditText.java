/*
 * Builds its row in code as a horizontal LinearLayout: name label, weighted edit field and clear
 * icon. The text watcher and setClearIconVisible both go through updateClearIcon, so the icon
 * shows only when allowed and the field is not empty. Clearing sets the text to null, which fires
 * the watcher and hides the icon again. The other setters pass straight to the inner EditText,
 * which getEditText also exposes.
 */
package com.brivilin.weicai.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;

/**
 * An input row: an optional name on the left, the field, and an icon on the right that shows
 * once something is typed and clears the field when tapped (unless clearing is turned off).
 */
public class XEditText extends LinearLayout {
    private final TextView nameView;
    private final EditText editText;
    private final ImageView clearView;
    /**
     * Whether a tap on the icon clears the field; the icon can stay visible while this is off.
     */
    private boolean clearEnabled = true;
    /**
     * Whether the icon may show at all; the text length decides the rest.
     */
    private boolean clearIconVisible = true;

    public XEditText(Context context) {
        this(context, null);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        nameView.setTextColor(getResources().getColor(R.color.app_text));
        // 15dp converted to pixels by the screen density.
        nameView.setPadding(0, 0, (int) (15 * getResources().getDisplayMetrics().density), 0);
        nameView.setVisibility(GONE);
        addView(nameView);
        editText = new EditText(context);
        // A null background removes the field's own underline, leaving the look to the row.
        editText.setBackground(null);
        editText.setSingleLine();
        editText.setTextColor(getResources().getColor(R.color.app_text));
        // Width 0 with weight 1 gives the field all the space the label and icon leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearView = new ImageView(context);
        clearView.setImageResource(R.mipmap.ic_clear);
        clearView.setVisibility(GONE);
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field and fires afterTextChanged, which hides the icon.
                if (clearEnabled) editText.setText(null);
            }
        });
        addView(clearView);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        clearView.setVisibility(clearIconVisible && editText.length() > 0 ? VISIBLE : GONE);
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setName(String name) {
        nameView.setText(name);
        nameView.setVisibility(VISIBLE);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Replaces the field's filters with this length limit.
     */
    public void setMaxLength(int length) {
        // Any earlier filters on the field are dropped, not combined.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setPasswordMode(boolean password) {
        // Replaces the whole input type, so a type given to setInputType is overwritten. false
        // gives normal text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_NORMAL));
    }

    /**
     * An invalid entry is shown in red.
     */
    public void setError(boolean error) {
        // Only the text colour changes; false brings back the normal colour.
        editText.setTextColor(getResources().getColor(error ? R.color.red2 : R.color.app_text));
    }

    public void setClearIcon(int resId) {
        clearView.setImageResource(resId);
    }

    public void setClearEnabled(boolean enabled) {
        clearEnabled = enabled;
    }

    public void setClearIconVisible(boolean visible) {
        clearIconVisible = visible;
        // Recomputed at once, so the change shows without waiting for the next edit.
        updateClearIcon();
    }
}

/*
 * Wraps every content layout in a root inflated from layout_title_white, so both setContentView
 * overloads produce the title bar with the screen's views added under it. The title is kept in a
 * field because setTitle can run before the bar's TextView exists. onTitleChanged stores the
 * title, and inflateBar applies it when the bar is built. setRightText and setRightIcon make their
 * views visible but need setContentView to have run first, since the views are looked up there.
 */
package com.brivilin.weicai.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivilin.weicai.R;

/**
 * Puts a white title bar above the layout given to setContentView. Its back, right text and right
 * icon clicks arrive in onSafeClick; back finishes unless a subclass handles it first.
 */
public class BaseActivityWithTitleWhite extends BaseActivity {
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;
    private CharSequence title;

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup root = inflateBar();
        // With attachToRoot true, the layout's own root takes layout params from the bar root and
        // is added after the bar's views.
        LayoutInflater.from(this).inflate(layoutResID, root, true);
        super.setContentView(root);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup root = inflateBar();
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(root);
    }

    private ViewGroup inflateBar() {
        // Inflated with no parent; super.setContentView(View) then sizes the bar root to fill the
        // window.
        ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_title_white, null);
        titleText = (TextView) root.findViewById(R.id.tvTitle);
        rightText = (TextView) root.findViewById(R.id.tvRight);
        rightIcon = (ImageView) root.findViewById(R.id.ivRight);
        // All three touchable parts report to this activity's onClick, which forwards to
        // onSafeClick.
        root.findViewById(R.id._ivBack).setOnClickListener(this);
        rightText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        // A title set before setContentView is shown once the bar exists.
        if (title != null) {
            titleText.setText(title);
        }
        return root;
    }

    /**
     * Activity.setTitle ends here, so it reaches the bar as setTitleText does.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Stored so that a later inflateBar, e.g. from a second setContentView, shows the title
        // again.
        this.title = title;
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * setTitle leads to onTitleChanged, so the bar is updated through that single path.
     */
    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightText(int textRes) {
        setRightText(getString(textRes));
    }

    public void setRightIcon(int iconRes) {
        rightIcon.setImageResource(iconRes);
        rightIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSafeClick(View v) {
        // A subclass override that calls super keeps the back button closing the screen; one that
        // skips super must finish the activity itself.
        super.onSafeClick(v);
        if (v.getId() == R.id._ivBack) {
            finish();
        }
    }
}

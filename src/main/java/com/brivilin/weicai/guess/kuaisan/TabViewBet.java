/*
 * An image view that acts as a four-tab selector whose tabs are separated by slanted lines.
 * onMeasure records the view's size and calls selectTab, which rebuilds three divider lines for
 * the current tab and swaps in that tab's picture. On touch up, onTouchEvent compares the touch x
 * with each divider's x at the touch height to find the tab; when the tab changes, it selects it
 * and notifies the TabListener. Divider positions are fractions of the width given in 750ths, so
 * the hit areas scale with the view.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.DensityUtil;

public class TabViewBet extends AppCompatImageView {

    /**
     * Index 0–3 into tabImageIds; it starts at 0.
     */
    private int selectedTab;
    /**
     * Top points sit at y 0 and bottom points at viewHeight. Each bottom point is shifted 14dp
     * left or right, which slants the line.
     */
    private Point divider1Top;
    private Point divider1Bottom;
    private Point divider2Top;
    private Point divider2Bottom;
    private Point divider3Top;
    private Point divider3Bottom;
    private Paint paint;
    private TabListener tabListener;
    /**
     * Measured size set in onMeasure. The divider points are built from it, so hit testing depends
     * on a measure having run.
     */
    private int viewWidth;
    private int viewHeight;

    private int[] tabImageIds = {
            R.mipmap.gpc_bet_da,
            R.mipmap.gpc_bet_xiao,
            R.mipmap.gpc_bet_dan,
            R.mipmap.gpc_bet_shuang
    };

    public TabViewBet(Context context) {
        super(context);
        initPaint();
    }

    public TabViewBet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming DOWN is what lets the view receive the matching UP.
                return true;
            case MotionEvent.ACTION_UP:
                // The tabs are separated by slanted lines, so the hit tab depends on both x and y.
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Example: width 750, height 100, tab 0, and 14dp taken as 28 px. Divider 1 runs
                // from x 243 at the top to 271 at the bottom, so at y 50 it sits at 257, and a
                // touch at x 250 counts as tab 0.
                int tab = 1;
                if (x < computeDivider1X(y)) {
                    tab = 0;
                } else if (x < computeDivider2X(y)) {
                    tab = 1;
                } else if (x < computeDivider3X(y)) {
                    tab = 2;
                } else {
                    tab = 3;
                }
                // Only a change of tab re-lays the dividers and notifies the listener; tapping the
                // tab already selected does nothing.
                if (selectedTab != tab) {
                    selectTab(tab);
                    if (tabListener != null) {
                        tabListener.onTabSelected(tab);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setTabListener(TabListener listener) {
        this.tabListener = listener;
    }

    /**
     * Dividers left of the chosen tab get their bottom 14dp to the left, and those right of it get
     * it 14dp to the right, so the lines lean away from the chosen tab. Their tops also move out
     * around it: divider 1 sits at 243/750 for tab 0 but at 185/750 for the other tabs.
     */
    private void selectTab(int tab) {
        int divider = DensityUtil.dpToPx(14);
        selectedTab = tab;
        switch (tab) {
            case 0:
                divider1Top = new Point((int) (viewWidth * 243f / 750f), 0);
                divider1Bottom = new Point((int) (viewWidth * 243f / 750f) + divider, viewHeight);
                divider2Top = new Point((int) (viewWidth * 405f / 750f), 0);
                divider2Bottom = new Point((int) (viewWidth * 405f / 750f) + divider, viewHeight);
                divider3Top = new Point((int) (viewWidth * 567f / 750f), 0);
                divider3Bottom = new Point((int) (viewWidth * 567f / 750f) + divider, viewHeight);
                break;
            case 1:
                divider1Top = new Point((int) (viewWidth * 185f / 750f), 0);
                divider1Bottom = new Point((int) (viewWidth * 185f / 750f) - divider, viewHeight);
                divider2Top = new Point((int) (viewWidth * 405f / 750f), 0);
                divider2Bottom = new Point((int) (viewWidth * 405f / 750f) + divider, viewHeight);
                divider3Top = new Point((int) (viewWidth * 567f / 750f), 0);
                divider3Bottom = new Point((int) (viewWidth * 567f / 750f) + divider, viewHeight);
                break;
            case 2:
                divider1Top = new Point((int) (viewWidth * 185f / 750f), 0);
                divider1Bottom = new Point((int) (viewWidth * 185f / 750f) - divider, viewHeight);
                divider2Top = new Point((int) (viewWidth * 347f / 750f), 0);
                divider2Bottom = new Point((int) (viewWidth * 347f / 750f) - divider, viewHeight);
                divider3Top = new Point((int) (viewWidth * 568f / 750f), 0);
                divider3Bottom = new Point((int) (viewWidth * 568f / 750f) + divider, viewHeight);
                break;
            case 3:
                divider1Top = new Point((int) (viewWidth * 185f / 750f), 0);
                divider1Bottom = new Point((int) (viewWidth * 185f / 750f) - divider, viewHeight);
                divider2Top = new Point((int) (viewWidth * 347f / 750f), 0);
                divider2Bottom = new Point((int) (viewWidth * 347f / 750f) - divider, viewHeight);
                divider3Top = new Point((int) (viewWidth * 509f / 750f), 0);
                divider3Bottom = new Point((int) (viewWidth * 509f / 750f) - divider, viewHeight);
                break;
            default:
                break;
        }
        // tab must be 0–3 to index the four images.
        setImageResource(tabImageIds[tab]);
    }

    // x of the first divider line at height y: x = (x2 - x1) / (y2 - y1) * y + x1
    private int computeDivider1X(int y) {
        // Multiplying by 1f makes the division floating-point, so a 14dp shift spread over the
        // full height is not truncated to a zero slope.
        float k = (divider1Bottom.x * 1f - divider1Top.x) / (divider1Bottom.y - divider1Top.y);
        float b = divider1Top.x;
        return (int) (k * y + b);
    }

    // x of the second divider line at height y
    private int computeDivider2X(int y) {
        float k = (divider2Bottom.x * 1f - divider2Top.x) / (divider2Bottom.y - divider2Top.y);
        float b = divider2Top.x;
        return (int) (k * y + b);
    }

    // x of the third divider line at height y
    private int computeDivider3X(int y) {
        float k = (divider3Bottom.x * 1f - divider3Top.x) / (divider3Bottom.y - divider3Top.y);
        float b = divider3Top.x;
        return (int) (k * y + b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Runs again on every measure so the dividers follow a new size while the selected tab is
        // kept.
        selectTab(selectedTab);
    }

    /**
     * Called only when a touch changes the tab, with the new index 0–3; the reselect in onMeasure
     * does not call it.
     */
    public interface TabListener {

        void onTabSelected(int index);
    }
}

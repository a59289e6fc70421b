/*
 * A drawn 3×3 turntable on the TurntableView base. One lap is eight steps of position, and the lit
 * cell is the whole part of position. Each rest position is the middle of a cell, so truncation
 * lands on that cell. The centre cell is both the drawn button and the tap target.
 */
package com.brivilin.weicai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Square turntable: eight cells round a 3×3 grid, numbered clockwise from the top left, with the
 * start button in the middle. A run moves a highlight round the cells; stopAt(i) ends it on cell i.
 */
public class SquareTurntableView extends TurntableView {

    public interface SquareStatusListener {
        void onFinish();
    }

    // Column and row of each ring cell, clockwise from the top left.
    private static final int[][] CELLS = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SquareTurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setStatusListener(SquareStatusListener listener) {
        setFinishListener(listener::onFinish);
    }

    @Override
    protected float getLap() {
        return CELLS.length;
    }

    @Override
    protected float getRestPosition(int index) {
        // Resting halfway into a cell keeps onDraw's truncation on it: index 3 after two laps
        // rests at 19.5, and (int) 19.5 % 8 = 3.
        return index + 0.5f;
    }

    @Override
    protected boolean isOnButton(float x, float y) {
        float cell = getWidth() / 3f;
        // The middle third on both axes. onMeasure makes the view square, so the width serves for
        // the height too.
        return x >= cell && x < 2 * cell && y >= cell && y < 2 * cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 3f;
        // No cell is lit when idle without a result. Position can pass one lap after a run, hence
        // the modulo.
        int lit = running || showingResult ? (int) position % CELLS.length : -1;
        for (int i = 0; i < CELLS.length; i++) {
            drawCell(canvas, CELLS[i][0] * cell, CELLS[i][1] * cell, cell, i == lit ? 0xFFFB8C00 : 0xFFEEEEEE, String.valueOf(i), i == lit ? Color.WHITE : 0xFF333333);
        }
        drawCell(canvas, cell, cell, cell, clickEnable ? 0xFFE53935 : 0xFFBDBDBD, running ? "停止" : "开始", Color.WHITE);
    }

    private void drawCell(Canvas canvas, float left, float top, float size, int color, String text, int textColor) {
        // A 1/20 inset makes the gaps between cells and also serves as the corner radius.
        float gap = size / 20;
        rect.set(left + gap, top + gap, left + size - gap, top + size - gap);
        paint.setColor(color);
        canvas.drawRoundRect(rect, gap, gap, paint);
        paint.setColor(textColor);
        canvas.drawText(text, rect.centerX(), rect.centerY() + paint.getTextSize() / 3, paint);
    }
}

/*
 * Draws a wheel from image files while the TurntableView base animates it. The base moves position
 * in degrees, and onDraw rotates only the body image by that amount. getRestPosition maps a
 * section to the angle that puts it under the fixed arrow. setData swaps the info and empties the
 * bitmap cache, so the next draw decodes images from the new folder. A tap only hits the button
 * after a draw has placed buttonRect.
 */
package com.brivilin.weicai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.brivilin.weicai.model.CircleTurntableInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Circle turntable. It draws the images its CircleTurntableInfo names from the folder info.path:
 * background over the whole view, then frame, body, arrow and button, each centred, moved by its
 * offsets and as wide as its width, all given in hundredths of the view's width (a width of 1 or
 * less is a fraction). The body's sections run clockwise from the top, where the arrow points;
 * stopAt(i) brings section i under it.
 */
public class CircleTurntableView extends TurntableView {

    public interface CircleStatusListener {
        void onFinish();
    }

    protected CircleTurntableInfo info;
    /**
     * Decoded bitmaps by file name. A failed decode is stored as null, so a missing file is not
     * retried until setData clears the map.
     */
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected final RectF buttonRect = new RectF();

    public CircleTurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusListener(CircleStatusListener listener) {
        setFinishListener(listener::onFinish);
    }

    public void setData(CircleTurntableInfo info) {
        this.info = info;
        images.clear();
        invalidate();
    }

    @Override
    protected float getLap() {
        return 360;
    }

    @Override
    protected float getRestPosition(int index) {
        // Example with 8 sections: each is 45°, so index 0 rests at 360 − 22.5 = 337.5°, turning
        // the middle of section 0 to the top; index 2 rests at 247.5°. With no info or no sections
        // the whole circle is one section.
        float section = 360f / (info == null || info.sections <= 0 ? 1 : info.sections);
        return 360 - (index + 0.5f) * section;
    }

    @Override
    protected boolean isOnButton(float x, float y) {
        return buttonRect.contains(x, y);
    }

    @Override
    protected boolean acceptsTap() {
        // The wheel takes no new spin while it turns.
        return super.acceptsTap() && !running;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (info == null || info.path == null) {
            return;
        }
        // The draw order sets the layering, with the button on top. The background always spans
        // the full width with no offset.
        drawImage(canvas, info.fn_bk, 100, 0, 0, 0, null);
        drawImage(canvas, info.fn_frame, info.frame_percent_width, info.frame_offset_x, info.frame_offset_y, 0, null);
        drawImage(canvas, info.fn_body, info.body_percent_width, info.body_offset_x, info.body_offset_y, position, null);
        // The hit image stays unrotated over the body while a result is shown.
        if (showingResult) {
            drawImage(canvas, info.fn_ani_hit1, info.body_percent_width, info.body_offset_x, info.body_offset_y, 0, null);
        }
        drawImage(canvas, info.fn_arrow, info.arrow_percent_width, info.arrow_offset_x, info.arrow_offset_y, 0, null);
        // The button is half transparent while taps are disabled. Alpha is reset so the next frame
        // starts opaque.
        paint.setAlpha(clickEnable ? 255 : 128);
        drawImage(canvas, info.fn_button, info.btn_percent_width, info.btn_offset_x, info.btn_offset_y, 0, buttonRect);
        paint.setAlpha(255);
    }

    private void drawImage(Canvas canvas, String name, float width, int offsetX, int offsetY, float degrees, RectF bounds) {
        Bitmap bitmap = getImage(name);
        if (bitmap == null) {
            return;
        }
        // Example on a 300 px view: unit is 3. A width of 0.5 and a width of 50 both give w = 150.
        // A 200×100 bitmap then gets h = 75.
        float unit = getWidth() / 100f;
        float w = (width <= 1 ? width * 100 : width) * unit;
        float h = w * bitmap.getHeight() / bitmap.getWidth();
        float cx = getWidth() / 2f + offsetX * unit;
        float cy = getHeight() / 2f + offsetY * unit;
        // For the button, the computed rectangle is left in bounds for hit testing. If the bitmap
        // is missing, bounds keeps its old value.
        RectF rect = bounds == null ? new RectF() : bounds;
        rect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        // save and restore keep the rotation to this one image.
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        canvas.drawBitmap(bitmap, null, rect, paint);
        canvas.restore();
    }

    private Bitmap getImage(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (!images.containsKey(name)) {
            images.put(name, BitmapFactory.decodeFile(new File(info.path, name).getPath()));
        }
        return images.get(name);
    }
}

/*
 * Lets the user pan and pinch a picked picture under a fixed square frame. One Matrix places the
 * picture, and both gestures and the final crop go through it. After every gesture,
 * keepFrameCovered pulls the picture back so that it fully covers the frame. The initial fit waits
 * until layout, and the crop maps the frame back through the inverse matrix to cut that square
 * from the bitmap.
 */
package com.brivilin.weicai.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像: the picked image ("path") is moved and zoomed under the square frame; 确定 writes the
 * square under the frame to a file and returns its "path".
 */
public class ClipActivity extends BaseActivityWithTitleWhite {
    private ImageView imageView;
    private View frameView;
    private Bitmap bitmap;
    /**
     * This is the only record of the picture's scale and offset; gestures post changes onto it,
     * and the crop inverts it.
     */
    private Matrix matrix = new Matrix();
    /**
     * The previous touch point; each move pans by the distance from it.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip);
        setTitleText("裁剪头像");
        setRightText("确定");
        imageView = (ImageView) findViewById(R.id.ivPic);
        frameView = findViewById(R.id.vFrame);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        imageView.setImageBitmap(bitmap);
        // Posted so that it runs after layout, when the frame's size and position are known;
        // before layout they read as 0.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Starts with the image just covering the frame, centred on it.
                float scale = Math.max(frameView.getWidth() / (float) bitmap.getWidth(),
                        frameView.getHeight() / (float) bitmap.getHeight());
                // A 1000x500 picture under a 300x300 frame takes max(0.3, 0.6) = 0.6, so it
                // becomes 600x300, is shifted 150 left of the frame's left edge, and is level with
                // its top.
                matrix.setScale(scale, scale);
                matrix.postTranslate(frameView.getLeft() + (frameView.getWidth() - bitmap.getWidth() * scale) / 2,
                        frameView.getTop() + (frameView.getHeight() - bitmap.getHeight() * scale) / 2);
                imageView.setImageMatrix(matrix);
            }
        });
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // Scales about the fingers' focus point, so the spot under the fingers
                        // stays put while zooming.
                        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        keepFrameCovered();
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the detector first, so that it can track pinches that start
                // and end mid-gesture.
                scaleDetector.onTouchEvent(event);
                // Panning is skipped during a pinch, so the picture does not also jump with the
                // first finger.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                // Updated on every event, the down event included, so the first move pans from
                // where the finger landed and not from an old point.
                lastX = event.getX();
                lastY = event.getY();
                // Returning true keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
    }

    /**
     * Grows the image back to the frame's size and moves it back over the frame, so that the
     * kept square never holds anything outside the picture.
     */
    private void keepFrameCovered() {
        RectF frame = frameRect();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        // A picture 240 wide under a 300 frame gives grow 1.25, scaled about the frame's centre; a
        // value of 1 or less means it already covers.
        float grow = Math.max(frame.width() / image.width(), frame.height() / image.height());
        if (grow > 1) {
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            // The bounds are mapped again because the shift below must use the grown picture's
            // edges.
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
        }
        // A picture whose left edge sits 20 inside the frame gives min(0, -20) = -20 and moves
        // left by 20. Since the picture now covers the frame, at most one term on each axis is
        // nonzero.
        matrix.postTranslate(Math.min(0, frame.left - image.left) + Math.max(0, frame.right - image.right),
                Math.min(0, frame.top - image.top) + Math.max(0, frame.bottom - image.bottom));
        imageView.setImageMatrix(matrix);
    }

    /**
     * Built fresh on each call from the frame view's current layout edges.
     */
    private RectF frameRect() {
        return new RectF(frameView.getLeft(), frameView.getTop(), frameView.getRight(), frameView.getBottom());
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        if (v.getId() == R.id.tvRight) {
            // The frame mapped back into the picture's pixels is the square to keep.
            RectF square = frameRect();
            Matrix inverse = new Matrix();
            // The matrix holds only positive scales and shifts, so it can always be inverted here.
            matrix.invert(inverse);
            inverse.mapRect(square);
            // Rounding can give -1 at an edge, so left and top are clamped at 0.
            int left = Math.max(0, Math.round(square.left));
            int top = Math.max(0, Math.round(square.top));
            // It is trimmed so that the square stays inside the bitmap; for example, a square at
            // left 590, 20 wide, on a 600-pixel bitmap gives size 10.
            int size = Math.min(Math.round(square.width()),
                    Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
            Bitmap clipped = Bitmap.createBitmap(bitmap, left, top, size, size);
            // A fixed name in the cache directory, so each crop replaces the previous file.
            File file = new File(getCacheDir(), "clip_head.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
                // When the write fails, the screen stays open with no result set.
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
            finish();
        }
    }
}

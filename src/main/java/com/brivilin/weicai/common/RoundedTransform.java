/*
 * A Glide BitmapTransformation that redraws the whole bitmap, unscaled and uncropped, clipped to a
 * rounded rectangle. The radius is given in dp and converted to pixels with the system display
 * density. The no-argument constructor keeps radius 0, which gives square corners.
 */
package com.brivilin.weicai.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.brivilin.weicai.App;

public class RoundedTransform extends BitmapTransformation {
    private float radius = 0f;

    public RoundedTransform() {
        super(App.getContext());
    }

    public RoundedTransform(final int radius) {
        super(App.getContext());
        // For example, radius 8 at density 2.0 gives 16 pixels.
        this.radius = (Resources.getSystem().getDisplayMetrics().density * radius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    /**
     * Returns null for a null source. Otherwise it draws into a pooled or new bitmap of the
     * source's own size, so outWidth and outHeight have no effect.
     */
    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        Bitmap result;
        if (source == null) {
            result = null;
        } else {
            result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(
                        source.getWidth(),
                        source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(
                    new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            canvas.drawRoundRect(
                    new RectF(0f, 0f, source.getWidth(), source.getHeight()),
                    radius,
                    radius,
                    paint
            );
        }
        return result;
    }


    @Override
    public String getId() {
        // The rounded pixel radius is part of the cache key, so different radii are cached apart.
        // For example, 16 px gives the class name followed by "16".
        return getClass().getName() + Math.round(radius);
    }
}

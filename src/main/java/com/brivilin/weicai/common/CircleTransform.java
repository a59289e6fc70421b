/*
 * A Glide Transformation that takes the centered square of a bitmap and draws it as an
 * anti-aliased circle on a square bitmap. It reuses bitmaps from a BitmapPool and wraps the result
 * so Glide can recycle it into the same pool.
 */
package com.brivilin.weicai.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.brivilin.weicai.App;

public class CircleTransform implements Transformation<Bitmap> {
    private BitmapPool pool;

    public CircleTransform() {
        this(Glide.get(App.getContext()).getBitmapPool());
    }

    public CircleTransform(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // The side is the shorter edge. For a 300x200 source, size is 200, x is 50 and y is 0, and
        // the shader is shifted left by 50 so the middle 200 columns fill the circle.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        // Reuses a pooled bitmap of the same size when one exists and creates a new one otherwise.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader
                .TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // Binding the result to the pool lets Glide return it there when the resource is released.
        return BitmapResource.obtain(result, pool);
    }

    @Override
    public String getId() {
        // This cache key is constant because the transformation has no settings, so every instance
        // counts as the same transform.
        return "GlideCircleTransform()";
    }
}

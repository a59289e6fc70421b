/*
 * A Glide module that prefers ARGB_8888 decoding and puts the disk cache in the app's "GlideCache"
 * directory. Glide applies it only when it is declared as a module.
 */
package com.brivilin.weicai.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.brivilin.weicai.util.FileUtil;

import java.io.File;

public class MyGlideModel implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // ARGB_8888 keeps alpha and full color at twice the memory of RGB_565.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        File cacheDir = FileUtil.getDir("GlideCache");
        // If the directory is null or missing, Glide keeps its default disk cache.
        // DiskLruCacheFactory takes its maximum size in bytes.
        if (cacheDir != null && cacheDir.exists()) {
            builder.setDiskCache(new DiskLruCacheFactory(cacheDir.getAbsolutePath(), 200000000));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}

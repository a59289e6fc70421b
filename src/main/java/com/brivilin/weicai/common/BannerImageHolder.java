/*
 * Builds one centre-cropped ImageView per banner page in createView, and UpdateUI sets a drawable
 * on it from the page's resource id.
 */
package com.brivilin.weicai.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

/**
 * A banner page that shows a local image by its resource id.
 */
public class BannerImageHolder implements Holder<Integer> {
    /**
     * Assigned only in createView, so UpdateUI must come after it on the same holder.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        imageView.setImageResource(data);
    }
}

/*
 * Image loading listener whose completion callback does nothing, so callers can pass it where a
 * listener is required without handling the bitmap.
 */
package com.evvirio.echat.app.util.common;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * ImageLoader空ImageLoadingListener类
 */
public class EmptyImageLoadingListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
    }
}

/*
 * Shares one Universal Image Loader option set. It shows the default_head drawable while loading,
 * for an empty URI and on failure, and caches loaded images in memory and on disk.
 */
package com.evvirio.echat.app.util.common;

import com.evvirio.echat.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 默认联网加载图像的options
 */
public class DefaultImageOptions {

    public static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_head)
            .showImageForEmptyUri(R.drawable.default_head)
            .showImageOnFail(R.drawable.default_head)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
}

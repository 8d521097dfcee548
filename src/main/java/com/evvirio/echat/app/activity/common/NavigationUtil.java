package com.evvirio.echat.app.activity.common;

import android.content.Context;
import android.content.Intent;

/**
 * 弹出显示图片视图Activity
 */
public class NavigationUtil {

    public static void showImageZoomDialog(Context context, String url) {

        if (context != null && url != null) {
            //如果是缩略图路径，则获取原图路径
            if (url.endsWith("_thumb.jpg")) {
                // Swaps the thumbnail suffix for the extension so the zoom view gets the full image,
                // e.g. "p/a_thumb.jpg" becomes "p/a.jpg".
                url = url.substring(0, url.length() - "_thumb.jpg".length()) + ".jpg";
            }

            Intent intent = new Intent(context, ImageZoomDialogActivity.class);
            intent.putExtra("img_url", url);
            context.startActivity(intent);
        }
    }
}

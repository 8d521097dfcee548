/*
 * Shows the image at the "img_url" extra at full size through ImageLoader and closes when the
 * image is tapped.
 */
package com.evvirio.echat.app.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 弹出显示大图，点击关闭
 */
public class ImageZoomDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom_dialog);

		ImageView ivZoomImage = (ImageView) findViewById(R.id.iv_zoom_image);
		ivZoomImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is given the default configuration before displaying, so the screen works
		// even when it is the first to use the loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(getIntent().getStringExtra("img_url"), ivZoomImage,
				DefaultImageOptions.displayOptions);
	}
}

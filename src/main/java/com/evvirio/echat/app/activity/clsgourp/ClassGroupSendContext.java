/*
 * Lets the user post text, optionally with one image, to the class given by the "classid" extra.
 * The "type" extra decides whether the camera or the picture picker opens at once. Their results
 * come back through onActivityResult to GetImageTools, which hands the file to doShowImage.
 * Sending runs in two steps: an image is first uploaded with FileUploader, and the returned
 * address is then passed with the text to ClassGroupActionRequest.sendFeed. A post without an
 * image skips the upload. The loading indicator opened before sending is closed at every ending of
 * either step.
 */
package com.evvirio.echat.app.activity.clsgourp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.a.c.favour.ClassGroupActionRequest;
import com.evvirio.echat.app.a.c.favour.TextMessageListener;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.activity.common.GetImageTools;
import com.evvirio.echat.app.api.chat.FileUploadListener;
import com.evvirio.echat.app.api.chat.FileUploader;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 发表班级圈说说：一段文字，可带一张图片
 */
public class ClassGroupSendContext extends BaseLoginActivity {

	private static final String TAG = ClassGroupSendContext.class.getSimpleName();

	private int mClassId = 0;

	/**
	 * 0：写一段话 1：拍照 2：发表图片
	 */
	private int mType = 0;

	private EditText mEtFeedContent = null;

	private ImageView mIvFeedImage = null;

	private GetImageTools mGetImageTools = null;

	/**
	 * 选中的图片
	 */
	File mImageFile = null;

	@Override
	protected void getParameters() {
		super.getParameters();
		try {
			Bundle params = this.getIntent().getExtras();
			if (params != null) {
				mClassId = params.getInt("classid", 0);
				mType = params.getInt("type", 0);
			}
		} catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_group_send);
		initTopbarBackAndTitle("发表说说");

		mEtFeedContent = (EditText) findViewById(R.id.et_feed_content);
		mIvFeedImage = (ImageView) findViewById(R.id.iv_feed_image);

		mGetImageTools = new GetImageTools(this);
		GetImageTools.GetImageCallback callback = new GetImageTools.GetImageCallback() {

			@Override
			public void handleGetImageResult(File file) {
				doShowImage(file);
			}
		};
		// The picker opens only on a fresh start, not when the activity is recreated from saved
		// state.
		if (savedInstanceState == null) {
			if (mType == 1) {
				mGetImageTools.doCamera(callback);
			} else if (mType == 2) {
				mGetImageTools.doSelectPic(callback);
			}
		}
	}

	final void doShowImage(File file) {
		// Kept so doSendFeed can tell whether an upload is needed; a second pick replaces the
		// first.
		mImageFile = file;
		mIvFeedImage.setVisibility(View.VISIBLE);
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage("file://" + file.getAbsolutePath(), mIvFeedImage, DefaultImageOptions.displayOptions);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GetImageTools acts only on its own request codes and only with RESULT_OK, so every
		// result can be forwarded to it.
		mGetImageTools.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm:
			doSendFeed();
			break;
		default:
			break;
		}
	}

	private void doSendFeed() {
		final String content = mEtFeedContent.getText().toString();
		// Either text or an image is enough; only a post with both missing is refused.
		if (StringUtils.isEmpty(content) && mImageFile == null) {
			ToastUtils.show(this, "请输入要发表的内容");
			return;
		}
		doHideSoftInput();
		openLoading("正在发表......");
		if (mImageFile == null) {
			doRealSendFeed("", content);
			return;
		}
		new FileUploader(this).uploadFile(new FileUploadListener() {

			@Override
			public void handleUploadFileHttpRequestResult(int resultCode, String errorMsg, String fileUrl) {
				// A resultCode of 0 means the upload succeeded; the loading indicator stays open
				// until doRealSendFeed's listener closes it.
				if (resultCode == 0) {
					doRealSendFeed(fileUrl, content);
				} else {
					closeLoading();
					ToastUtils.show(ClassGroupSendContext.this, errorMsg);
				}
			}
		}, mImageFile);
	}

	final void doRealSendFeed(String imgUrl, String content) {
		new ClassGroupActionRequest(this).sendFeed(new TextMessageListener() {

			@Override
			public void textMessage(int statusCode, String message, int feedId) {
				closeLoading();
				if (statusCode == 0) {
					// RESULT_OK tells the calling screen that a post was made.
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.show(ClassGroupSendContext.this, message);
				}
			}
		}, mClassId, imgUrl, "", "", content);
	}
}

/*
 * Starts the system camera or picture picker for a BaseActivity and turns the result into a local
 * file handed to a callback. doCamera or doSelectPic stores the callback and starts the request.
 * The owning activity must forward its onActivityResult here, where the request code picks the
 * branch. A camera shot is written straight to a file named in advance. A picked image is copied
 * from its content address into a new file in the same directory.
 */
package com.evvirio.echat.app.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.util.StorageUtil;
import com.evvirio.echat.app.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选择图片，结果以文件的形式交给回调
 */
public class GetImageTools {

	private static final String TAG = GetImageTools.class.getSimpleName();

	/**
	 * Both codes must differ from every other request code the owning activity uses, because
	 * onActivityResult here branches on them alone.
	 */
	private static final int REQUEST_CODE_CAMERA = 2001;

	private static final int REQUEST_CODE_SELECT_PIC = 2002;

	private final BaseActivity mActivity;

	private GetImageCallback mCallback = null;

	/**
	 * 拍照时照片保存的文件
	 */
	private File mCameraFile = null;

	public GetImageTools(BaseActivity activity) {
		mActivity = activity;
	}

	/**
	 * 拍照
	 */
	public void doCamera(GetImageCallback callback) {
		mCallback = callback;
		// The name holds the current time in milliseconds, so each shot gets a new file; the
		// camera app writes into it through EXTRA_OUTPUT.
		mCameraFile = new File(StorageUtil.getEchatDir(), "img_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} catch (Exception e) {
			Log.e(TAG, "start camera exception: ", e);
			ToastUtils.show(mActivity, "无法打开相机");
		}
	}

	/**
	 * 从相册选择图片
	 */
	public void doSelectPic(GetImageCallback callback) {
		mCallback = callback;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
		} catch (Exception e) {
			Log.e(TAG, "start gallery exception: ", e);
			ToastUtils.show(mActivity, "无法打开相册");
		}
	}

	/**
	 * 只处理本类发起的请求
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || mCallback == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_CAMERA:
			// The camera reply carries no data here, so success is judged by the file existing.
			if (mCameraFile != null && mCameraFile.exists()) {
				mCallback.handleGetImageResult(mCameraFile);
			}
			break;
		case REQUEST_CODE_SELECT_PIC:
			if (data != null && data.getData() != null) {
				File file = copyToFile(data.getData());
				if (file != null) {
					mCallback.handleGetImageResult(file);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 把选中的图片内容复制到本地文件
	 */
	private File copyToFile(Uri uri) {
		File file = new File(StorageUtil.getEchatDir(), "img_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mActivity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The file is returned only after the whole stream is copied; any failure returns
			// null, and then the callback is not called.
			return file;
		} catch (Exception e) {
			Log.e(TAG, "copy [" + uri + "] exception: ", e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ignore) {
			}
		}
	}

	public interface GetImageCallback {
		void handleGetImageResult(File file);
	}
}

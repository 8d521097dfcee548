/*
 * Shows a popup centred over an activity's window, built with the same settings as the drop-down
 * menu popup. showDialog sets the content view on every call, so one popup can carry different
 * content each time it is shown.
 */
package com.evvirio.echat.app.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 居中显示的弹出菜单
 */
public class DialogUtil {

	/**
	 * 与下拉菜单相同的弹出窗口，只是显示的位置不同
	 */
	public static PopupWindow initDialog(Activity activity, PopupWindow.OnDismissListener listener) {
		return PopMenuUtil.initPopMenu(activity, listener);
	}

	public static void showDialog(Activity activity, PopupWindow popupWindow, View contentView) {
		if (popupWindow == null || activity == null || activity.isFinishing()) {
			return;
		}
		popupWindow.setContentView(contentView);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}

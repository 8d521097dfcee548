package com.evvirio.echat.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 居中显示的弹出菜单
 */
public class DialogUtil {

	public static PopupWindow initDialog(Activity activity, PopupWindow.OnDismissListener listener) {
		PopupWindow popupWindow = new PopupWindow(activity);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置了背景，点击外部时菜单才会消失
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(listener);
		return popupWindow;
	}

	public static void showDialog(Activity activity, PopupWindow popupWindow, View contentView) {
		if (popupWindow == null || activity == null || activity.isFinishing()) {
			return;
		}
		popupWindow.setContentView(contentView);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}

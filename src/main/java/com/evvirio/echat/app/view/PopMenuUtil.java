/*
 * Builds a wrap-content popup that closes on an outside touch and reports every dismissal to the
 * given listener, then shows it below an anchor view with the content passed in. Call initPopMenu
 * once and showPopMenu for each showing; showPopMenu does nothing when any reference is null or
 * the activity is finishing.
 */
package com.evvirio.echat.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉弹出菜单
 */
public class PopMenuUtil {

	public static PopupWindow initPopMenu(Activity activity, PopupWindow.OnDismissListener listener) {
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

	public static void showPopMenu(View anchor, PopupWindow popupWindow, View contentView, Activity activity) {
		if (popupWindow == null || anchor == null || activity == null || activity.isFinishing()) {
			return;
		}
		popupWindow.setContentView(contentView);
		popupWindow.showAsDropDown(anchor);
	}
}

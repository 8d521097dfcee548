/*
 * TextView subclass that adds no behaviour; its three constructors only forward to TextView's, so
 * it can be built in code or inflated from layouts.
 */
package com.evvirio.echat.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 班级圈评论的文本控件
 */
public class ExTextView extends TextView {

	public ExTextView(Context context) {
		super(context);
	}

	public ExTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

/*
 * Adds pull-to-refresh and tap-to-load-more to a ListView. onTouchEvent turns vertical finger
 * travel into the header's height and moves the header through normal, ready and refreshing
 * states; a release past the content height calls onRefresh, and the caller must call stopRefresh
 * to collapse the header and allow the next pull. A footer tap calls onLoadMore only after
 * setPullLoadEnable(true), and stopLoadMore allows the next tap.
 */
package com.evvirio.echat.app.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvirio.echat.app.R;

/**
 * 支持下拉刷新、点击底部加载更多的ListView。头部和底部在代码中创建，且不可选中（行id不受影响）。
 */
public class XListView extends ListView {

	/**
	 * 下拉距离与头部显示高度的比例
	 */
	private static final float OFFSET_RATIO = 1.8f;

	/**
	 * Header states; setHeaderState skips all view updates when asked for the state it already
	 * has.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private IXListViewListener mListViewListener = null;

	/**
	 * -1 means no last touch position is known; finger up and cancel reset it.
	 */
	private float mLastY = -1;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Height of the header content in pixels, 60 dp; it is also the pull threshold: at density 2
	 * it is 120 px, so a pull becomes ready only once the header is taller than 120 px.
	 */
	private int mHeaderContentHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	/**
	 * Set from a release past the threshold until stopRefresh; while set, touches no longer resize
	 * the header.
	 */
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	/**
	 * Set while a load runs; it blocks further footer taps until stopLoadMore or
	 * setPullLoadEnable(true).
	 */
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderContentHeight = (int) (60 * density);

		// 头部：可见高度由外层的高度控制，内容贴底显示
		mHeaderView = new LinearLayout(context);
		// The outer layout starts 0 high, so the header is hidden; with bottom gravity, growing it
		// reveals the content from its bottom edge up.
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);

		mHeaderArrow = new ImageView(context);
		mHeaderArrow.setImageResource(R.drawable.xlistview_arrow);
		mHeaderContent.addView(mHeaderArrow);

		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress);

		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER);
		textLayout.setPadding((int) (10 * density), 0, 0, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		textLayout.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		textLayout.addView(mHeaderTime);
		mHeaderContent.addView(textLayout);

		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		// Added as a non-selectable header with no data object.
		addHeaderView(mHeaderView, null, false);

		// 底部：点击加载更多
		LinearLayout footerView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress);
		mFooterHint = new TextView(context);
		mFooterHint.setText("查看更多");
		mFooterHint.setPadding((int) (10 * density), 0, 0, 0);
		mFooterContent.addView(mFooterHint);
		mFooterContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true), since loading starts disabled.
		mFooterContent.setVisibility(View.GONE);
		footerView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's space; disabling only stops touch and release from
		// resizing the header.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否显示底部的加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a load in progress, so a later stopLoadMore for that load has
			// no effect.
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// Collapses at once, with no animation; nothing happens when no refresh is running.
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	/**
	 * 最近一次刷新的时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	private void startLoadMore() {
		// Keeps repeated taps from calling onLoadMore again before stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Upward drags can give negative heights; clamping keeps the header at 0.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			// The arrow turns 180 degrees in the ready state, where letting go starts a refresh.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? "松开刷新数据" : "下拉刷新");
		}
		mHeaderState = state;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move can arrive without a down reaching this view first, so the first event seeds the
		// last position.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only at the top of the list, and only when the header already shows or the
			// finger moves down, so upward moves can shrink a visible header but never open it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// Dividing by 1.8 makes the header lag the finger: a 90 px move grows it by 50 px,
				// and the int cast drops the fraction of every move; setSelection(0) then keeps
				// the first row at the top.
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
				setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled as a release, so an interrupted gesture still ends in a refresh or a
		// collapsed header.
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > 0) {
				if (getHeaderVisibleHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					// Past the threshold the header stays open at exactly its content height while
					// refreshing; below it, the header collapses to 0.
					setHeaderVisibleHeight(mHeaderContentHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		default:
			break;
		}
		// The list still receives every event, so ordinary scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once per release past the threshold; the caller answers with stopRefresh.
		 */
		void onRefresh();

		void onLoadMore();
	}
}

/*
 * Shows a class's feed in a pull-to-refresh XListView, keeping GroupInfo items in a LinkedList
 * that ClassGroupAdapter reads directly. Pull-down refresh requests items from the newest known
 * createTime and prepends them, while pull-up load-more requests from the oldest and appends them;
 * both bounds are widened as items arrive. The adapter reports single-item deletes and refreshes
 * back through ClassgroupCallback, and a top-bar popup menu opens the compose screen for the
 * class. Each onResume shows a loading dialog and refreshes, then refetches one pending item if
 * setNeedRefreshFeedId was called.
 */
package com.evvirio.echat.app.activity.clsgourp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.a.c.favour.ClassGroupRequest;
import com.evvirio.echat.app.a.c.favour.FeedDetailCallback;
import com.evvirio.echat.app.a.c.favour.FeedListCallback;
import com.evvirio.echat.app.model.GroupInfo;
import com.evvirio.echat.app.model.MenuItem;
import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.activity.chat.ChatSessionActivity;
import com.evvirio.echat.app.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ClassGroupActivity extends BaseActivity implements
        XListView.IXListViewListener {

    private static final String TAG = ChatSessionActivity.class.getSimpleName();

    /**
     * Page size for every list request. A shorter page turns pull-up load off: 7 items returned
     * disables it, 10 enables it.
     */
    private static final int RECORD_COUNT_PER_TIME = 10;

    // UI
    XListView xListView = null;
    /**
     * Entries of the top-bar popup menu, filled once in onCreate.
     */
    private final List<MenuItem> mContactsMenuItemList = new ArrayList<MenuItem>(0);
    private ClassGroupRequest feedRequest = null;

    // 数据
    private final LinkedList<GroupInfo> mFeedList = new LinkedList<GroupInfo>();
    /**
     * Built in onCreate over mFeedList itself, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    ClassGroupAdapter classGroupAdapter = null;
    /**
     * Largest createTime seen so far. It stays 0 until an item is added, which onRefresh uses to
     * detect the first load.
     */
    long mLastFeedTimestamp = 0L;
    /**
     * Smallest createTime seen so far. It starts at Long.MAX_VALUE so the first item always lowers
     * it, and it is the anchor for load-more.
     */
    private long mFirstFeedTimestamp = Long.MAX_VALUE;
    /**
     * Item to refetch on the next onResume; 0 means none.
     */
    private long mNeedRefreshFeedId = 0;
    /**
     * Class id from the launching intent, 0 if absent; sent with every request and to the compose
     * screen.
     */
    int clsId;

    final void doDeleteOneFeed(long feedId) {
        // The iterator's own remove lets items be dropped during the walk without
        // ConcurrentModificationException. Every item with the id is removed, and an unknown id
        // leaves the list unchanged.
        final Iterator<GroupInfo> iterator = mFeedList.iterator();
        while (iterator.hasNext()) {
            final GroupInfo feedInfo = iterator.next();
            if (feedInfo != null && feedInfo.getGroupId() == feedId) {
                iterator.remove();
            }
        }
        classGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps each item whose group id matches for the new data, keeping its position. It does not
     * notify the adapter, so callers must.
     */
    final void doRealRefreshOneFeedInfo(GroupInfo feedInfo) {
        // 按ID找到已有的说说，用新数据替换
        final int size = mFeedList.size();
        GroupInfo feedTmp = null;
        for (int i = 0; i < size; i++) {
            feedTmp = mFeedList.get(i);
            if (feedTmp != null && feedTmp.getGroupId() == feedInfo.getGroupId()) {
                // Removing one element and inserting one keeps the size unchanged, so the
                // precomputed loop bound stays valid.
                mFeedList.remove(feedTmp);
                mFeedList.add(i, feedInfo);
            }
        }

    }

    /**
     * Fetches one item's latest data with a fresh request object and swaps it into the list. A
     * non-zero result code or a null item is ignored, leaving the old entry shown.
     */
    final void doRefreshOneFeedInfo(final long feedId) {
        new ClassGroupRequest(this).getFeedDetail(new FeedDetailCallback() {

            @Override
            public void handleClassGroupUserFeed(int res, String msg, GroupInfo feedInfo) {
                if (res != 0) {
                    return;
                }

                if (feedInfo != null) {
                    doRealRefreshOneFeedInfo(feedInfo);
                    classGroupAdapter.notifyDataSetChanged();
                }
            }
        }, clsId, feedId, 0);
    }

    /**
     * Appends an older page in the given order. A null list returns before the pull-up state is
     * touched; null entries are skipped but still count toward the page-size check.
     */
    final void insertIntoFeedListEnd(List<GroupInfo> feedInfoList) {
        if (feedInfoList == null) {
            return;
        }

        for (GroupInfo feedInfo : feedInfoList) {
            if (feedInfo != null) {
                mFeedList.addLast(feedInfo);
                refreshFeedLastAndFirstTimestamp(feedInfo);
            }
        }

        classGroupAdapter.notifyDataSetChanged();

        if (feedInfoList.size() < RECORD_COUNT_PER_TIME) {
            xListView.setPullLoadEnable(false);
        } else {
            xListView.setPullLoadEnable(true);
        }
    }

    /**
     * Prepends a newer page and keeps its order: [A,B,C] is reversed to [C,B,A], and pushing each
     * to the front yields A,B,C ahead of the old items. The caller's list is reversed in place.
     */
    final void insertIntoFeedListHead(List<GroupInfo> feedInfoList) {
        if (feedInfoList == null) {
            return;
        }

        Collections.reverse(feedInfoList);
        for (GroupInfo feedInfo : feedInfoList) {
            if (feedInfo != null) {
                mFeedList.addFirst(feedInfo);
                refreshFeedLastAndFirstTimestamp(feedInfo);
            }
        }
        classGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Widens the known createTime range with two independent checks. Items at 200 then 100 first
     * set both bounds to 200, then lower first to 100.
     */
    private void refreshFeedLastAndFirstTimestamp(GroupInfo feedInfo) {
        if (feedInfo == null) {
            return;
        }

        final long createTime = feedInfo.getCreateTime();
        if (createTime > mLastFeedTimestamp) {
            mLastFeedTimestamp = createTime;
        }

        if (createTime < mFirstFeedTimestamp) {
            mFirstFeedTimestamp = createTime;
        }
    }

    final void refreshXListViewRefreshTime() {
        Date date = new Date();
        // Shown as the list's last refresh time, hours and minutes only.
        SimpleDateFormat sdformat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        xListView.setRefreshTime(sdformat.format(date));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the top-bar setting icon is handled here; every click has already gone to the base
        // class above.
        switch (v.getId()) {
        case R.id.iv_top_setting:
            showPopupMenu(mContactsMenuItemList, mIvTopSetting);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classgroup);

        initTopbarBackAndTitle("班级圈");

        mIvTopSetting.setImageResource(R.drawable.picture_pop_bg);
        // The three entries differ only in the type extra (0, 1, 2) given to the compose screen,
        // and all use request code 999.
        mContactsMenuItemList.add(new MenuItem("写一段话", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClassGroupActivity.this, ClassGroupSendContext.class);
                intent.putExtra("classid", clsId);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 999);
                hidePopupMenu();
            }
        }));
        mContactsMenuItemList.add(new MenuItem("拍照", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClassGroupActivity.this, ClassGroupSendContext.class);
                intent.putExtra("classid", clsId);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 999);
                hidePopupMenu();
            }
        }));
        mContactsMenuItemList.add(new MenuItem("发表图片", new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClassGroupActivity.this, ClassGroupSendContext.class);
                intent.putExtra("classid", clsId);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 999);
                hidePopupMenu();
                hidePopupMenu();        
            }
        }));
        
        // clsId must be read before the adapter is built below, because it is passed to the
        // adapter's constructor.
        final Intent intent =  getIntent();
        if (intent != null) {
            try {
                clsId = intent.getIntExtra("clsId", 0);
                ((TextView)findViewById(R.id.title_content)).setText(intent.getStringExtra("clsName"));
            } catch (Exception ex) {

            }
        }

        feedRequest = new ClassGroupRequest(this);
        xListView = (XListView) findViewById(R.id.class_group_list_view);
        xListView.setXListViewListener(this);
        // Pull-up loading stays off until a refresh returns a full page.
        xListView.setPullLoadEnable(false);

        // The adapter's actions on an item come back through these callbacks and change mFeedList
        // here.
        classGroupAdapter = new ClassGroupAdapter(this, mFeedList, clsId, new ClassgroupCallback() {

            @Override
            public void deleteOneFeed(long feedId) {
                doDeleteOneFeed(feedId);
            }

            @Override
            public void refreshOneFeedInfo(long feedId) {
                doRefreshOneFeedInfo(feedId);
            }
        });
        xListView.setAdapter(classGroupAdapter);
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore()");
        // Asks for a page anchored at the oldest known createTime, and a successful page goes to
        // the end of the list. The loading UI is cleared whatever the result.
        feedRequest.getFeedList(new FeedListCallback() {

            @Override
            public void handleClassGroupFeedListResult(int res, String msg, List<GroupInfo> resFeedList) {
                closeLoading();
                xListView.stopLoadMore();
                xListView.stopRefresh();
                if (res == 0) {
                    insertIntoFeedListEnd(resFeedList);
                }
            }
        }, clsId, mFirstFeedTimestamp, 0, RECORD_COUNT_PER_TIME);
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh()");
        // Pulling is blocked until the callback turns it back on, so a pull cannot start a second
        // refresh while one is pending.
        xListView.setPullRefreshEnable(false);// xlistview下拉刷新不可用
        // Anchored at the newest known createTime with flag 1, where load-more sends 0; successful
        // results go to the head.
        feedRequest.getFeedList(new FeedListCallback() {

            @Override
            public void handleClassGroupFeedListResult(int res, String msg, List<GroupInfo> resFeedList) {
                closeLoading();
                xListView.stopLoadMore();
                xListView.stopRefresh();
                xListView.setPullRefreshEnable(true);// xlistview下拉刷新可用

                // 首次加载且数据满一页时，打开上拉加载更多
                if (mLastFeedTimestamp <= 0 && resFeedList != null && resFeedList.size() >= RECORD_COUNT_PER_TIME) {
                    xListView.setPullLoadEnable(true);
                }

                // The refresh time is updated even when the request fails.
                refreshXListViewRefreshTime();

                if (res == 0) {
                    insertIntoFeedListHead(resFeedList);
                }
            }
        }, clsId, mLastFeedTimestamp, 1, RECORD_COUNT_PER_TIME);

    }

    @Override
    protected void onResume() {
        super.onResume();
        openLoading("班级圈消息获取中....");
        // Runs on every resume, including the first one after onCreate, which is where the initial
        // page is loaded.
        onRefresh();
        if (mNeedRefreshFeedId > 0) {// 有待刷新的说说时，单独刷新它
            doRefreshOneFeedInfo(mNeedRefreshFeedId);
            // Cleared so the item is refetched only once.
            mNeedRefreshFeedId = 0;
        }
    }

    /**
     * Marks an item for refetch on the next onResume; a value of 0 or below is ignored there.
     */
    public void setNeedRefreshFeedId(long feedId) {
        mNeedRefreshFeedId = feedId;
    }

    /**
     * Implemented in onCreate and handed to ClassGroupAdapter. deleteOneFeed only removes the item
     * from the local list, while refreshOneFeedInfo refetches it through ClassGroupRequest.
     */
    public interface ClassgroupCallback {

        void deleteOneFeed(long feedId);

        void refreshOneFeedInfo(long feedId);
    }
}

/*
 * Shows the profile of one chat contact: avatar, name, two text fields, a role label and a list of
 * extended records, with buttons to chat, report, zoom the avatar or edit the comment name. The
 * contact arrives as the "chatTarget" extra in getParameters. onCreate binds the views and draws
 * them once with refreshViews, and every onResume asks UserInfoApi for fresh data and redraws when
 * the call succeeds. mUserInfo is the shared state: it starts as the passed-in contact and is
 * replaced by the server result, and the report, edit and zoom actions read whichever copy is
 * current.
 */
package com.evvirio.echat.app.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.a.c.contacts.UserInfoApi;
import com.evvirio.echat.app.a.c.contacts.UserInfoListener;
import com.evvirio.echat.app.model.ChatSessionInfo;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.activity.chat.ChatSessionActivity;
import com.evvirio.echat.app.activity.common.NavigationUtil;
import com.evvirio.echat.app.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 聊天对象信息页面
 */
public class ChatTargetInfoActivity extends BaseLoginActivity {

    private static final String TAG = ChatTargetInfoActivity.class.getSimpleName();

    /**
     * Contact currently drawn; it starts as the passed chatTarget and is swapped for the server
     * reply in loadData, so later clicks forward the newest copy.
     */
    ChatSessionInfo mUserInfo = null;

    /**
     * The contact exactly as passed in; unlike mUserInfo it is never replaced, and the chat button
     * forwards this one.
     */
    private ChatType mSessionChatTarget = null;

    /**
     * Avatar view, also registered as a click target that opens the zoom dialog.
     */
    private ImageView iv_head_img = null;

    /**
     * 角色昵称文本框
     */
    private TextView tv_target_name;

    /**
     * 注册电话
     */
    private TextView tv_phone_number;

    /**
     * 角色类型名称
     */
    private TextView tv_role_name;

    /**
     * 角色备注名称
     */
    private TextView tv_comment_name;

    /**
     * 班级信息列表
     */
    private ListView lv_class_info_list = null;

    /**
     * Rebuilt on every refreshViews call around the current mUserInfo, so the list follows the
     * latest record.
     */
    private ChatTargetInfoAdapter mChatTargetInfoAdapter = null;

    private void loadData() {

        // Without a contact there is no value to query with, so nothing is requested.
        if (null != mUserInfo) {
            // The lookup is keyed on the contact's getRoleType value, and the reply arrives later
            // through the listener callback.
            new UserInfoApi(this).getUserInfo(new UserInfoListener() {
                @Override
                public void handleGetOtherUserInfoHttpQueryResult(int code, String message, ChatSessionInfo userInfo) {

                    // Only a zero code with a non-null body replaces the contact; any failure
                    // leaves the previous data on screen with no message.
                    if (code == 0 && null != userInfo) {
                        mUserInfo = userInfo;

                        refreshViews();
                    }
                }
            }, mUserInfo.getRoleType());

        }
    }

    /**
     * 刷新相关视图
     */
    final void refreshViews() {

        // Guard so a call made without a contact draws nothing; both callers, onCreate and the
        // loadData callback, run after the views were bound.
        if (mUserInfo != null) {

            String avatarUrl = mUserInfo.getAvatarUrl();
            // When the avatar URL is empty, no image is
            // requested.
            if (StringUtils.isNotEmpty(avatarUrl)) {
                imageLoader.displayImage(avatarUrl, iv_head_img, DefaultImageOptions.displayOptions, animateFirstListener);
            }

            tv_target_name.setText(mUserInfo.getName());

            // 注册电话
            tv_phone_number.setText(mUserInfo.getRemark());

            // 角色备注名
            tv_comment_name.setText(mUserInfo.getSignature());

            // 角色类型（1:家长, 2:教师, 3:学生）
            int roleType = mUserInfo.getUnreadCount();
            // The value read from getUnreadCount picks the label, e.g. 2 shows 教师; any value
            // outside 1 to 3 falls to default and leaves the label's previous text in place.
            switch (roleType) {
                case 1: // 1:家长
                    tv_role_name.setText("家长");
                    break;
                case 2:
                    tv_role_name.setText("教师");
                    break;
                case 3:
                    tv_role_name.setText("学生");
                    break;
                default:
                    break;
            }

            // The adapter is handed the whole contact and pulls its rows from getMessages itself.
            mChatTargetInfoAdapter = new ChatTargetInfoAdapter(this, mUserInfo);
            lv_class_info_list.setAdapter(mChatTargetInfoAdapter);

            mChatTargetInfoAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void getParameters() {
        super.getParameters();

        // Any failure while reading the extras is only logged, which leaves mUserInfo null so
        // onCreate closes the page.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("chatTarget")) {
                    // The cast expects a ChatType under "chatTarget"; the same object is kept
                    // twice, as the fixed chat target and as the first contact to draw.
                    mSessionChatTarget = (ChatType) bundle.get("chatTarget");

                    mUserInfo = mSessionChatTarget;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "try get param exception: ", e);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case matches a view id registered in onCreate; other ids do nothing here after the
        // base class has handled the click.
        switch (v.getId()) {
            case R.id.btn_session_chat: // 打开聊天会话界面
                Intent chatIntent = new Intent(this, ChatSessionActivity.class);
                // Sends the original passed-in contact, not the refreshed mUserInfo.
                chatIntent.putExtra("chatTarget", this.mSessionChatTarget);
                startActivity(chatIntent);
                break;
            case R.id.report_contacts_btn:  // 举报-加入黑名单
                Intent reportIntent = new Intent(this, ReportContactsActivity.class);
                // The report and edit pages both receive the current mUserInfo under the
                // "userInfo" key.
                reportIntent.putExtra("userInfo", this.mUserInfo);
                startActivity(reportIntent);
                break;
            case R.id.chat_friend_head_icon: // 图片点击-放大显示
                if (mUserInfo != null) {
                    // NavigationUtil swaps a "_thumb.jpg" suffix for ".jpg" so the dialog shows
                    // the full picture, and it opens nothing for a null URL.
                    NavigationUtil.showImageZoomDialog(this, mUserInfo.getAvatarUrl());
                }
                break;
            case R.id.chat_target_edit_label: // 编辑备注名称-跳转到编辑页面
                Intent editIntent = new Intent(this, EditChatTargetCommentActivity.class);
                editIntent.putExtra("userInfo", this.mUserInfo);
                startActivity(editIntent);
                break;
        }
    }


    private ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();

    /**
     * Set in onCreate; refreshViews uses it, so refreshViews must not run before onCreate has
     * reached that point.
     */
    private ImageLoader imageLoader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find anything.
        setContentView(R.layout.activity_chat_session_info);

        // mUserInfo must already be filled from the extras when this runs; a page without a
        // contact has nothing to draw and closes at once.
        if (mUserInfo != null) {
            initTopbarBackAndTitle(mUserInfo.getName());

            // getInstance returns the shared loader, and init is called again each time this page
            // is created.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

            iv_head_img = (ImageView) findViewById(R.id.chat_friend_head_icon);
            iv_head_img.setOnClickListener(this);

            // 角色类型名称
            tv_role_name = (TextView) findViewById(R.id.tv_chat_target_type_name);
            // 角色昵称
            tv_target_name = (TextView) findViewById(R.id.chat_target_name_txt);
            // 注册电话
            tv_phone_number = (TextView) findViewById(R.id.tv_chat_target_remark);
            // 备注名称
            tv_comment_name = (TextView) findViewById(R.id.tv_chat_target_signature);
            // 编辑备注
            TextView tv_chat_target_edit_label = (TextView) findViewById(R.id.chat_target_edit_label);
            tv_chat_target_edit_label.setOnClickListener(this);

            //打开聊天会话界面按钮-发消息
            Button btn_session_chat = (Button) findViewById(R.id.btn_session_chat);
            btn_session_chat.setOnClickListener(this);

            //  加入黑名单按钮
            Button btn_report_target = (Button) findViewById(R.id.report_contacts_btn);
            btn_report_target.setOnClickListener(this);

            // 班级、学号列表
            lv_class_info_list = (ListView) findViewById(R.id.lv_class_info_list);

            // The first draw uses the passed-in data; the server refresh follows in onResume.
            refreshViews();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the profile is fetched again after the pages
        // opened from here are closed.
        loadData();
    }
}

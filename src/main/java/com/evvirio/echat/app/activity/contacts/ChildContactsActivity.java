/*
 * Lists the child contacts under a parent contact passed as "chatTarget", fetched through
 * ChildContactsApi on each resume into mContactsList, which ChildContactsAdapter renders. Tapping
 * a row opens a chat when the parent is a public account and the contact profile otherwise. When
 * the parent is a mass-send group, checkboxes plus select-all and create buttons let the user pick
 * contacts. createMassGroup gathers the checked ones into the static SessionState.sessions list
 * and then opens the parent's chat, one contact's chat, or a newly created mass group.
 */
package com.evvirio.echat.app.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.SessionState;
import com.evvirio.echat.app.api.chat.MassGroupCreateListener;
import com.evvirio.echat.app.api.chat.MassGroupCreator;
import com.evvirio.echat.app.a.c.contacts.ChildContactsApi;
import com.evvirio.echat.app.a.c.contacts.ChildContactsListener;
import com.evvirio.echat.app.model.ChatType;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.activity.chat.ChatSessionActivity;
import com.evvirio.echat.app.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 子节点联系人列表页面
 */
public class ChildContactsActivity extends BaseLoginActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = ChildContactsActivity.class.getSimpleName();

    /**
     * 子节点联系人列表适配器对象
     */
    ChildContactsAdapter mContactsAdapter = null;

    /**
     * 子节点联系人列表
     */
    final LinkedList<ChatType> mContactsList = new LinkedList<ChatType>();

    /**
     * 父节点聊天会话对象
     */
    private ChatType mParentChatTarget = null;

    /**
     * 全选/取消全选 按钮
     */
    private Button mChkSelectAll = null;

    /**
     * 拉取联系人列表
     */
    private void loadData() {
        // With no parent there is no key for the request, so the list stays empty.
        if (mParentChatTarget != null) {
            openLoading("正在加载数据......");
            // The request is keyed on the parent's getRoleType value; the loading dialog opened
            // above is closed in the callback on both outcomes.
            new ChildContactsApi(this).getChildContactsList(new ChildContactsListener() {
                @Override
                public void handleChildContactsListResult(int code, String msg, List<ChatType> sessionList) {
                    closeLoading();
                    if (code == 0) {
                        // The contents are replaced in place rather than assigning a new list,
                        // because the adapter holds this same LinkedList; notifying it is then
                        // enough to redraw.
                        mContactsList.clear();
                        mContactsList.addAll(sessionList);
                        mContactsAdapter.notifyDataSetChanged();
                    } else {
                        // On failure the server message is shown and the old rows stay.
                        ToastUtils.show(ChildContactsActivity.this, msg);
                    }
                }
            }, mParentChatTarget.getRoleType());
        }
    }

    @Override
    protected void getParameters() {
        super.getParameters();

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("chatTarget")) {
                    // If this fails the parent stays null: no title is set, both buttons are
                    // hidden and loadData requests nothing.
                    mParentChatTarget = (ChatType) bundle.get("chatTarget");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "try get param exception: ", e);
        }
    }

    /**
     * 点击事件、按键响应
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_mass_create: // 创建群发组
                createMassGroup();
                break;
            case R.id.chk_select_all: // 全选/取消全选
                doSelectOrCancelAll();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_contacts_list);

        if (mParentChatTarget != null) {
            initTopbarBackAndTitle(mParentChatTarget.getName());
        }

        ListView lv_contacts_list = (ListView) findViewById(R.id.lv_contacts_list);
        lv_contacts_list.setOnItemClickListener(this);

        // The adapter gets the same list object that loadData fills, plus the parent so it can
        // decide whether rows show checkboxes.
        mContactsAdapter = new ChildContactsAdapter(ChildContactsActivity.this, mContactsList, mParentChatTarget);
        lv_contacts_list.setAdapter(mContactsAdapter);

        Button btnMassCreate = (Button) findViewById(R.id.btn_mass_create);
        btnMassCreate.setOnClickListener(this);

        mChkSelectAll = (Button) findViewById(R.id.chk_select_all);
        mChkSelectAll.setOnClickListener(this);

        // The mass-send and select-all buttons appear only under a parent that exists and is
        // isMassSendGroup.
        if (mParentChatTarget != null && mParentChatTarget.isMassSendGroup()) {
            btnMassCreate.setVisibility(View.VISIBLE);
            mChkSelectAll.setVisibility(View.VISIBLE);
        } else {
            btnMassCreate.setVisibility(View.GONE);
            mChkSelectAll.setVisibility(View.GONE);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes mContactsList directly, the list the adapter displays.
        ChatType item = mContactsList.get(position);
        if (item != null) {
            // Under a public-account parent a tap goes straight to chatting; under any other
            // parent, or none, it opens the profile page.
            if (mParentChatTarget != null && mParentChatTarget.isPublicAccount()) {
                Intent intent = new Intent(this, ChatSessionActivity.class);
                intent.putExtra("chatTarget", item);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ChatTargetInfoActivity.class);
                intent.putExtra("chatTarget", item);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume start ...");
        super.onResume();

        // Loading here instead of in onCreate fetches the list again each time the page comes back
        // to the front.
        loadData();
    }

    /**
     * 创建群发组
     */
    private void createMassGroup() {

        //添加前先清空数据
        SessionState.sessions.clear();

        // Becomes true as soon as one non-null contact is unchecked; null entries count neither
        // way.
        boolean hasUncheck = false;

        // 用户选中添加到SessionState.sessions群发组中去
        for (ChatType contact : mContactsList) {
            if (contact != null) {
                if (contact.isChecked()) {
                    SessionState.sessions.add(contact);
                } else {
                    hasUncheck = true;
                }
            }
        }

        // 全选且点击父联系人的群发
        if (!hasUncheck && mParentChatTarget.isGroup()) {
            Intent intent = new Intent(this, ChatSessionActivity.class);
            intent.putExtra("chatTarget", mParentChatTarget);
            startActivity(intent);

        } else if (SessionState.sessions.isEmpty()) { // 没有选中用户时，点击群发按钮
            ToastUtils.show(ChildContactsActivity.this, "您没有选择任何用户，无法发送！");

        } else if (SessionState.sessions.size() == 1) { // 群发组中只有1个用户时

            // With exactly one checked contact no group is created; that contact's chat opens, and
            // SessionState.sessions keeps the entry.
            ChatType chatTarget = SessionState.sessions.get(0);
            //发起和用户的聊天
            Intent intent = new Intent(this, ChatSessionActivity.class);
            intent.putExtra("chatTarget", chatTarget);
            startActivity(intent);
        } else {
            // The id string must be built before sessions is cleared on the next line, since it is
            // read from that list.
            String selectTargetIds = getSelectTargetIds();
            //开始创建群发组
            SessionState.sessions.clear();
            openLoading("正在创建群发组......");

            // The callback closes the dialog, then on a zero code opens the new group's chat with
            // addSessionToSessionList set, and otherwise shows the failure reason.
            MassGroupCreateListener handler = new MassGroupCreateListener() {

                @Override
                public void handleCreateMassGroupResult(int code, String msg, ChatType group) {
                    closeLoading();
                    if (code == 0) {

                        // 创建成功，打开群发组聊天会话
                        Intent intent = new Intent(ChildContactsActivity.this,
                                ChatSessionActivity.class);
                        intent.putExtra("chatTarget", group);
                        intent.putExtra("addSessionToSessionList", true);
                        startActivity(intent);
                    } else {
                        ToastUtils.show(ChildContactsActivity.this, "创建群发组失败，原因："
                                + msg);
                    }
                }
            };

            // 创建群发组
            new MassGroupCreator(this).createMassGroup(handler,
                    selectTargetIds);
        }
    }

    /**
     * Joins the getRoleType of each non-null entry in SessionState.sessions with commas, e.g. 12
     * and 30 give "12,30", and an empty list gives "". The index counter puts a comma only between
     * entries, never before the first.
     */
    private String getSelectTargetIds() {
        //将群发组发到创建群发组的请求
        StringBuffer sb = new StringBuffer("");
        int index = 0;
        for (ChatType sessionInfo : SessionState.sessions) {
            if (sessionInfo != null) {
                if (index > 0) {
                    sb.append(",");
                }
                sb.append(sessionInfo.getRoleType());
                index++;
            }
        }
        return sb.toString();
    }

    /**
     * 全选 / 取消全选 动作处理
     */
    private void doSelectOrCancelAll() {

        // Sets every non-null contact to pinned, or unpins them all when all are pinned already.
        // The adapter redraws the checkboxes from that flag.
        boolean selectAll = false;
        // The first pass only decides: one unchecked contact among three makes selectAll true and
        // all get checked, while three checked give false and all are cleared.
        for (ChatType contact : mContactsList) {
            if (contact != null && !contact.isChecked()) {
                selectAll = true;
            }
        }
        // The second pass applies the decision; on an empty list nothing changes.
        for (ChatType contact : mContactsList) {
            if (contact != null) {
                contact.setChecked(selectAll);
            }
        }
        mContactsAdapter.notifyDataSetChanged(); //通知listView刷新
    }
}

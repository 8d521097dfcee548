/*
 * Lists the user's other roles and switches to the one tapped. onCreate attaches a
 * SelectRoleAdapter built over mRoleList and starts loadRoleList. That method shows a loading
 * indicator while RoleListRequest fetches the roles. On success, the callback refills mRoleList
 * and notifies the adapter. A tap looks up the row's TextItem by position and passes its code to
 * switchOtherRole.
 */
package com.evvirio.echat.app.activity.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.net.session.RoleListCallback;
import com.evvirio.echat.app.net.session.RoleListRequest;
import com.evvirio.echat.app.model.TextItem;
import com.evvirio.echat.app.activity.BaseActivity;
import com.evvirio.echat.app.activity.login.SelectRoleAdapter;
import com.evvirio.echat.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换成其他身份的身份选择界面
 */
public class ToolsSwichRoleActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView = null;
    SelectRoleAdapter mSelectRoleAdapter = null;

    /**
     * The adapter is built over this list; it is final so the adapter and onItemClick keep using
     * the same list.
     */
    final List<TextItem> mRoleList = new ArrayList<TextItem>(0);


    /**
     * 点击选择身份
     */
    private void doSelectOneRole(TextItem textItemModel) {

        if (textItemModel != null) {
            switchOtherRole(textItemModel.getCode());
        }
    }

    /**
     * 加载其它身份列表数据
     */
    private void loadRoleList() {

        openLoading("正在加载数据......");

        new RoleListRequest(this).requestRoleList(new RoleListCallback() {

            @Override
            public void handleGetUserRoleListResult(int resultCode, String message, List<TextItem> roleList) {

                // Closed before the result is checked, so the indicator goes away on both success
                // and failure.
                closeLoading();

                // On failure the old list stays on screen and the server message is shown in a
                // toast.
                if (resultCode == 0) {

                    mRoleList.clear();

                    if (roleList != null) {
                        mRoleList.addAll(roleList);
                    }

                    // The list was changed in place, so the adapter is told to redraw its rows.
                    mSelectRoleAdapter.notifyDataSetChanged();

                    if (roleList != null && roleList.size() == 1) {
                        TextItem textItemModel = roleList.get(0);
                    }

                }
                else {
                    ToastUtils.show(ToolsSwichRoleActivity.this, message);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_role);

        initTopbarBackAndTitle("切换身份");

        mListView = (ListView) findViewById(R.id.domain_select_lv);
        mSelectRoleAdapter = new SelectRoleAdapter(this, mRoleList);
        mListView.setAdapter(mSelectRoleAdapter);
        mListView.setOnItemClickListener(this);

        loadRoleList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // 点击选择了其中的一个身份

        doSelectOneRole(mRoleList.get(position));
    }
}

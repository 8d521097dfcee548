/*
 * Lists the user's roles fetched from the server and switches to the one the user taps. mRoleList
 * is the same list object handed to SelectRoleAdapter. Callbacks therefore change it in place and
 * then notify the adapter, and item clicks index it by row position. When the server returns
 * exactly one role, that role is chosen without waiting for a tap.
 */
package com.evvirio.echat.app.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.model.TextItem;
import com.evvirio.echat.app.net.session.RoleListCallback;
import com.evvirio.echat.app.net.session.RoleListRequest;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectRoleActivity extends BaseLoginActivity implements AdapterView.OnItemClickListener {
    private ListView mListView = null;
    SelectRoleAdapter mSelectRoleAdapter = null;
    /**
     * Starts empty and is never replaced, only cleared and refilled, because the adapter keeps
     * this exact reference.
     */
    final List<TextItem> mRoleList = new ArrayList(0);

    final void doSelectOneRole(TextItem curRoleInfo) {
        if (curRoleInfo != null) {
            switchOtherRole(curRoleInfo.getCode());
        }
    }

    private void loadRoleList() {
        openLoading("正在加载数据......");
        new RoleListRequest(this).requestRoleList(new RoleListCallback() {
            @Override
            public void handleGetUserRoleListResult(int resultCode, String resultMsg, List<TextItem> resultDatas) {
                // The dialog is closed before the result code is checked, so it also closes on
                // failure. A failure only shows a toast and leaves the previous rows on screen.
                closeLoading();
                if (resultCode == 0) {
                    // Clearing first means a null result leaves an empty list rather than the rows
                    // from an earlier load.
                    mRoleList.clear();
                    if (resultDatas != null) {
                        mRoleList.addAll(resultDatas);
                    }
                    mSelectRoleAdapter.notifyDataSetChanged();
                    if (resultDatas != null && resultDatas.size() == 1) {
                        doSelectOneRole(resultDatas.get(0));
                        return;
                    }
                    return;
                }
                ToastUtils.show(SelectRoleActivity.this, resultMsg);
            }
        });
    }

    @Override
    protected void getParameters() {
        super.getParameters();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_select_role);
        initTopbarBackAndTitle("选择身份");
        this.mListView = (ListView) findViewById(R.id.listview);
        this.mSelectRoleAdapter = new SelectRoleAdapter(this, this.mRoleList);
        this.mListView.setAdapter(this.mSelectRoleAdapter);
        this.mListView.setOnItemClickListener(this);
        loadRoleList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is a valid index because the adapter reports mRoleList's size as its count.
        doSelectOneRole(this.mRoleList.get(position));
    }
}

/*
 * Feeds a ListView with one row per extended record of a contact, each showing a school title and
 * a class name. The rows come from the contact's getMessages list, read once in the constructor,
 * so the activity builds a new adapter whenever its contact changes. For a contact whose
 * getUnreadCount is 3, each row also shows the getSubtitle value and an edit link that opens
 * EditStudentNoActivity with the contact and that record.
 */
package com.evvirio.echat.app.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.model.ChatSessionInfo;
import com.evvirio.echat.app.model.ExtendedInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 班级、学号信息列表ListView适配器
 */
public class ChatTargetInfoAdapter extends BaseAdapter {

    private static final String TAG = ChatTargetInfoAdapter.class.getSimpleName();

    private LayoutInflater inflater = null;
    /**
     * Hosting activity, also used to launch the edit page from a row.
     */
    Activity ctx = null;

    ChatSessionInfo mUserInfo = null;

    /**
     * Starts empty, so a null contact gives a list with no rows and getCount returns 0.
     */
    private List<ExtendedInfo> itemList = new ArrayList<ExtendedInfo>(0);

    public ChatTargetInfoAdapter(Activity ctx, ChatSessionInfo userInfo) {
        this.ctx = ctx;
        this.mUserInfo = userInfo;

        if (mUserInfo != null) {
            // Rows are whatever getMessages returns at this moment; a replaced contact needs a new
            // adapter, as refreshViews provides.
            this.itemList = mUserInfo.getMessages();
        }

        try {
            // If the inflater cannot be obtained it stays null and the failure is only logged.
            inflater = LayoutInflater.from(ctx);
        } catch (Exception e) {
            Log.e(TAG, "exception:", e);
        }
    }

    public int getCount() {
        return itemList.size();
    }

    public Object getItem(int position) {
        return itemList.get(position);
    }

    public long getItemId(int position) {
        // The row position serves as the id, since the records carry no id used here.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ContactsViewHolder viewHolder = null;
        // A row is inflated only when no recycled one is offered; its holder is stored in the tag
        // so reused rows skip the findViewById lookups.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.custom_chat_target_info_item, null);

            viewHolder = new ContactsViewHolder();
            viewHolder.layout_student_number = (LinearLayout) convertView.findViewById(R.id.layout_student_number);

            viewHolder.tv_school_name = (TextView) convertView.findViewById(R.id.tv_chat_target_school_name);
            viewHolder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_chat_target_class_name);
            viewHolder.tv_student_number = (TextView) convertView.findViewById(R.id.tv_chat_target_student_number);
            viewHolder.tv_edit_student_no = (TextView) convertView.findViewById(R.id.tv_edit_student_no);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactsViewHolder) convertView.getTag();
        }

        // A null entry is only logged, and the row keeps its inflated or last-bound contents.
        final ExtendedInfo item = (ExtendedInfo) getItem(position);
        if (item == null) {
            Log.e(TAG, "the position[" + position + "] item is null .");
        } else {

            // 学校名称
            viewHolder.tv_school_name.setText(item.getTitle());
            // 班级名称
            viewHolder.tv_class_name.setText(item.getClassName());
            // 学号; 角色类型（1:家长, 2:教师, 3:学生）
            if (mUserInfo != null && mUserInfo.getUnreadCount() == 3) {
                // The student-number section shows only when getUnreadCount is 3; e.g. a value of
                // 1 or 2 hides it.
                viewHolder.layout_student_number.setVisibility(View.VISIBLE);
                viewHolder.tv_student_number.setText(item.getSubtitle());

                // 编辑学生学号
                viewHolder.tv_edit_student_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userInfoIntent = new Intent(ctx, EditStudentNoActivity.class);
                        userInfoIntent.putExtra("userInfo", mUserInfo);
                        // The edit page gets both the contact and this row's own record, captured
                        // as the final item of this bind.
                        userInfoIntent.putExtra("userClassRecord", item);
                        ctx.startActivity(userInfoIntent);
                    }
                });
            } else {
                // A hidden section keeps any listener from an earlier bind, but the hidden link
                // cannot be tapped.
                viewHolder.layout_student_number.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * 列表视图ViewHolder类
     *
     */
    class ContactsViewHolder {

        /**
         * Container switched between VISIBLE and GONE on each bind.
         */
        LinearLayout layout_student_number;

        // 学校名称
        TextView tv_school_name;

        // 班级名称
        TextView tv_class_name;

        // 学号
        TextView tv_student_number;

        // 编辑学号
        TextView tv_edit_student_no;

    }
}

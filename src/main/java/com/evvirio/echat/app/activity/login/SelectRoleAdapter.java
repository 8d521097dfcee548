/*
 * Feeds a list of TextItem roles into a ListView, showing each item's text in one row. It reads
 * the caller's list directly rather than a copy, so the caller must call notifyDataSetChanged
 * after changing that list. Rows are recycled through a holder stored as each view's tag.
 */
package com.evvirio.echat.app.activity.login;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.model.TextItem;

import java.util.ArrayList;
import java.util.List;

public class SelectRoleAdapter extends BaseAdapter {
    private static final String TAG = SelectRoleAdapter.class.getSimpleName();
    private LayoutInflater inflater = null;
    /**
     * The constructor replaces this initial empty list with its argument and keeps that argument
     * by reference.
     */
    private List<TextItem> itemList = new ArrayList(0);

    class ItemViewHolder {
        TextView tv_role_name;
    }

    public SelectRoleAdapter(Context context, List<TextItem> list) {
        this.itemList = list;
        try {
            this.inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            Log.e(TAG, "exception:", e);
        }
    }

    @Override
    public int getCount() {
        return this.itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View convertView;
        ItemViewHolder holder;
        // A new row is inflated and gets its holder attached as the tag. A recycled row reuses its
        // tag, which saves a findViewById on every bind.
        if (view == null) {
            convertView = this.inflater.inflate(R.layout.login_select_role_item, null);
            holder = new ItemViewHolder();
            holder.tv_role_name = (TextView) convertView.findViewById(R.id.tv_role_name);
            convertView.setTag(holder);
        } else {
            convertView = view;
            holder = (ItemViewHolder) convertView.getTag();
        }
        TextItem item = (TextItem) getItem(position);
        // A null entry is only logged; the row's text view is left as it was.
        if (item == null) {
            Log.e(TAG, "the position[" + position + "] item is null .");
        } else {
            holder.tv_role_name.setText(item.getText());
        }
        return convertView;
    }
}

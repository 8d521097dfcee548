/*
 * Adapter that renders comment rows in the same coloured "author:" or "author回复parent:" format the
 * activity builds by hand. Each inflated row keeps a HoldView in its tag, so reused rows skip the
 * view lookups.
 */
package com.evvirio.echat.app.activity.clsgourp;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.model.ChatSession;
import com.evvirio.echat.app.view.ExTextView;

import java.util.ArrayList;
import java.util.List;

public class ClassGroupCommentAdapter extends BaseAdapter {

	ArrayList<ChatSession> commentlist = null;
	Context m_context;
	public ClassGroupCommentAdapter(Context context, List<ChatSession> list) {
		this.m_context = context;
		// The list is cast to ArrayList, so any other List type fails here with
		// ClassCastException. Only the reference is kept, so changes the caller makes to that list
		// show up on the next redraw.
		this.commentlist = (ArrayList<ChatSession>) list;
	}

	@Override
	public int getCount() { 
		return commentlist.size();
	}

	@Override
	public Object getItem(int position) { 
		return commentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			holdView = new HoldView();
			LayoutInflater inflater = LayoutInflater.from(m_context);
			convertView = inflater.inflate(R.layout.classgroup_comment_main_item,null);
			holdView.txtusername = (TextView) convertView.findViewById(R.id.txtusername);
			holdView.txtcontext = (ExTextView) convertView.findViewById(R.id.txtcomment);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		} 
		// Guards against an empty list. The prefix rules and HTML escaping match the activity's
		// comment rows.
		if (commentlist != null && commentlist.size() > 0) { 
			ChatSession comment = commentlist.get(position);
			String s="";
			if(comment.getChatType()!=null){
				s="<font color='#1491c5'>"+escapeHtml(comment.getChatType().getNickname())+":</font>";
			}
			if(comment.getParentType()!=null){
				s="<font color='#1491c5'>"+escapeHtml(comment.getChatType().getNickname())+"</font>"+
						"<font color='#aaaaaa'>回复</font><font color='#1491c5'>"+escapeHtml(comment.getParentType().getNickname())+":</font>";
			}  
			holdView.txtcontext.setText(Html.fromHtml( s+ "<font>" + escapeHtml(comment.getName()) + "</font>"));
		}
		return convertView;
	}
	private static String escapeHtml(String text) {
		return TextUtils.htmlEncode(String.valueOf(text));
	}
	class HoldView {
		TextView txtusername;
		ExTextView txtcontext;
	}

}

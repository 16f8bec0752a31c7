/*
 * Binds one message row: the title, the notification date exactly as stored, and a read or unread
 * label taken from the status.
 */
package com.torvenia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvenia.app.R;
import com.torvenia.app.bean.Message;

import java.util.List;

/**
 * 消息提醒列表适配器，标题TextView的tag为该行的Message
 */
public class ListViewMessageAdapter extends ListViewBaseAdapter<Message> {
	public ListViewMessageAdapter(Context context, List<Message> data, int resource) {
		super(context, data, resource);
	}

	protected int titleId() {
		return R.id.message_listitem_title;
	}

	/**
	 * A status of 0 shows 未读. Any other value, not only 1, shows 已读.
	 */
	protected void bindView(View convertView, TextView title, Message message) {
		title.setText(message.getTitle());
		((TextView) convertView.findViewById(R.id.message_listitem_date)).setText(message.getNotiDate());
		((TextView) convertView.findViewById(R.id.message_listitem_status))
				.setText(message.getStatus() == 0 ? "未读" : "已读");
	}
}

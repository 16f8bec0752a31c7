package com.torvenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenia.app.R;
import com.torvenia.app.bean.Message;

import java.util.List;

/**
 * 消息提醒列表适配器，标题TextView的tag为该行的Message
 */
public class ListViewMessageAdapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	private final List<Message> listItems;
	private final int itemViewResource;

	public ListViewMessageAdapter(Context context, List<Message> data, int resource) {
		listContainer = LayoutInflater.from(context);
		listItems = data;
		itemViewResource = resource;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, parent, false);
		}
		Message message = listItems.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.message_listitem_title);
		title.setText(message.getTitle());
		title.setTag(message);
		((TextView) convertView.findViewById(R.id.message_listitem_date)).setText(message.getNotiDate());
		((TextView) convertView.findViewById(R.id.message_listitem_status))
				.setText(message.getStatus() == 0 ? "未读" : "已读");
		return convertView;
	}
}

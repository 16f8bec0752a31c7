/*
 * Shared base for the list adapters. getView inflates a row only when no recycled view is offered,
 * finds the title TextView through the subclass's titleId, tags it with the row's item and then
 * hands the row to bindView. The adapter keeps a reference to the caller's list rather than a
 * copy, so changes to that list appear on the next getView. getItemId simply returns the position.
 */
package com.torvenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 列表适配器的公共部分：每行由布局生成，标题TextView的tag为该行的对象
 */
public abstract class ListViewBaseAdapter<T> extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<T> listItems;
	private final int itemViewResource;

	protected ListViewBaseAdapter(Context context, List<T> data, int resource) {
		inflater = LayoutInflater.from(context);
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
		// A recycled row still holds the previous item's texts, so bindView must set every field
		// it shows.
		if (convertView == null) {
			convertView = inflater.inflate(itemViewResource, parent, false);
		}
		T item = listItems.get(position);
		// titleId must name a TextView inside itemViewResource; if it does not, findViewById gives
		// null and setTag throws.
		TextView title = (TextView) convertView.findViewById(titleId());
		title.setTag(item);
		bindView(convertView, title, item);
		return convertView;
	}

	/** 行标题TextView的id */
	protected abstract int titleId();

	/** 填充一行：标题及其余各项 */
	protected abstract void bindView(View convertView, TextView title, T item);
}

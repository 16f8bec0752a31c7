package com.torvenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenia.app.R;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.common.CommonHelper;

import java.util.List;

/**
 * 推广计划列表适配器，标题TextView的tag为该行的Campaign
 */
public class ListViewCampaignAdapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	private final List<Campaign> listItems;
	private final int itemViewResource;

	public ListViewCampaignAdapter(Context context, List<Campaign> data, int resource) {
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
		Campaign campaign = listItems.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.campaign_listitem_title);
		title.setText(campaign.getTitle());
		title.setTag(campaign);
		((TextView) convertView.findViewById(R.id.campaign_listitem_status)).setText(CommonHelper
				.getCampaignStatus(campaign.getOnlineStatus(), campaign.getSettleStatus(), campaign.getSettleReason()));
		return convertView;
	}
}

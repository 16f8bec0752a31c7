package com.torvenia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.app.R;
import com.torvenia.app.bean.CampaignAdGroup;
import com.torvenia.app.common.CommonHelper;
import com.torvenia.app.common.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推广宝贝列表适配器，标题TextView的tag为该行的CampaignAdGroup
 */
public class ListViewCampaignAdGroupAdapter extends BaseAdapter {
	private final LayoutInflater listContainer;
	private final List<CampaignAdGroup> listItems;
	private final int itemViewResource;

	public ListViewCampaignAdGroupAdapter(Context context, List<CampaignAdGroup> data, int resource) {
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
		CampaignAdGroup group = listItems.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.campaigngroup_listitem_title);
		title.setText(group.getAdgroup_title());
		title.setTag(group);
		ImageLoader.getInstance().displayImage(group.getAdgroup_avatar(),
				(ImageView) convertView.findViewById(R.id.campaigngroup_listitem_face));
		// 出价以分为单位，显示为元
		((TextView) convertView.findViewById(R.id.campaigngroup_listitem_price))
				.setText(StringUtils.toPriceString(group.getDefault_price(), 100.0) + "元");
		((TextView) convertView.findViewById(R.id.campaigngroup_listitem_status)).setText(CommonHelper
				.getCampaignAdGroupStatus(group.getOnline_status(), group.getOffline_type()));
		return convertView;
	}
}

/*
 * Fills one ad group row with four things: the title, the avatar image through the shared
 * ImageLoader, the default price converted for display, and a status text that CommonHelper builds
 * from the online status and the offline type.
 */
package com.torvenia.app.adapter;

import android.content.Context;
import android.view.View;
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
public class ListViewCampaignAdGroupAdapter extends ListViewBaseAdapter<CampaignAdGroup> {
	public ListViewCampaignAdGroupAdapter(Context context, List<CampaignAdGroup> data, int resource) {
		super(context, data, resource);
	}

	protected int titleId() {
		return R.id.campaigngroup_listitem_title;
	}

	/**
	 * The price is divided by 100.0 and shown with two decimals, so "1250" becomes "12.50元". A
	 * non-numeric value is shown unchanged with 元 appended.
	 */
	protected void bindView(View convertView, TextView title, CampaignAdGroup group) {
		title.setText(group.getAdgroup_title());
		// The image is requested again for every bind, so a recycled row is repointed at the new
		// avatar URL.
		ImageLoader.getInstance().displayImage(group.getAdgroup_avatar(),
				(ImageView) convertView.findViewById(R.id.campaigngroup_listitem_face));
		// 出价以分为单位，显示为元
		((TextView) convertView.findViewById(R.id.campaigngroup_listitem_price))
				.setText(StringUtils.toPriceString(group.getDefault_price(), 100.0) + "元");
		((TextView) convertView.findViewById(R.id.campaigngroup_listitem_status)).setText(CommonHelper
				.getCampaignAdGroupStatus(group.getOnline_status(), group.getOffline_type()));
	}
}

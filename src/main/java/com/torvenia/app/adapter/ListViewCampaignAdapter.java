/*
 * Binds one campaign row: the title, and a status text that CommonHelper derives from the online
 * status, the settle status and the settle reason.
 */
package com.torvenia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvenia.app.R;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.common.CommonHelper;

import java.util.List;

/**
 * 推广计划列表适配器，标题TextView的tag为该行的Campaign
 */
public class ListViewCampaignAdapter extends ListViewBaseAdapter<Campaign> {
	public ListViewCampaignAdapter(Context context, List<Campaign> data, int resource) {
		super(context, data, resource);
	}

	protected int titleId() {
		return R.id.campaign_listitem_title;
	}

	protected void bindView(View convertView, TextView title, Campaign campaign) {
		// Both title and status are set on every bind, so a recycled row never keeps text from
		// another campaign.
		title.setText(campaign.getTitle());
		((TextView) convertView.findViewById(R.id.campaign_listitem_status)).setText(CommonHelper
				.getCampaignStatus(campaign.getOnlineStatus(), campaign.getSettleStatus(), campaign.getSettleReason()));
	}
}

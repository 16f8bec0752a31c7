/*
 * Plain holder for a promoted item's title and avatar, which are read and written only through
 * final accessors.
 */
package com.torvenia.app.bean;

/**
 * 推广宝贝实体类
 */
public class CampaignItem extends Base {

	private String item_title;
	private String item_avatar;

	public final String getItem_title() {
		return item_title;
	}

	public final void setItem_title(String itemTitle) {
		item_title = itemTitle;
	}

	public final String getItem_avatar() {
		return item_avatar;
	}

	public final void setItem_avatar(String itemAvatar) {
		item_avatar = itemAvatar;
	}
}

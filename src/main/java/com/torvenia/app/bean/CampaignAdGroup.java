/*
 * Carries one ad group's data, with every attribute stored as a string except the integer group
 * count. Each field has a final getter and setter that copy the value straight in or out, so
 * callers get back exactly what was set, including null. Prices, IDs, flags and timestamps are
 * kept as text, so any numeric or boolean use needs parsing by the caller.
 */
package com.torvenia.app.bean;

/**
 * 推广组实体类
 *
 */
public class CampaignAdGroup extends Entity {
    /**
     * Expected values for online_status; they are the same strings as the campaign status
     * constants, so one comparison works for both levels.
     */
    public static final String CAMPAIGNGROUP_STATUS_ONLINE = "online";//推广组正常投放状态

    public static final String CAMPAIGNGROUP_STATUS_OFFLINE = "offline";//推广组暂停投放状态

	/**
	 * 推广组头像
	 */
	private String adgroup_avatar;
	/**
	 * 推广组主题
	 */
	private String adgroup_title;
	/**
	 * 推广组ID
	 */
	private String adgroup_id;
	/**
	 * 推广计划ID
	 */
	private String campaign_id;
	/**
	 * 类目ID
	 */
	private String category_ids;
	/**
	 * 默认出价
	 */
	private String default_price;
	/**
	 * 是否设置独立出价，true（是），false（否）
	 */
	private String is_nonsearch_default_price;
	/**
	 * 最后更新时间
	 */
	private String modified_time;
	/**
	 * 商家店铺名
	 */
	private String nick;
	/**
	 * 定向出价
	 */
	private String nonsearch_max_price;
	/**
	 * 独立出价状态
	 */
	private String nonsearch_status;
	/**
	 * 推广组创建时间
	 */
	private String create_time;
	/**
	 * 商品ID
	 */
	private String num_iid;
	/**
	 * 推广组下线原因
	 */
	private String offline_type;
	/**
	 * 推广组投放状态
	 */
	private String online_status;

	/**
	 * 推广组总数
	 */
	private int totalgroups;


	public final String getAdgroup_avatar() {
		return adgroup_avatar;
	}

	public final void setAdgroup_avatar(String adgroupAvatar) {
		adgroup_avatar = adgroupAvatar;
	}

	public final String getAdgroup_title() {
		return adgroup_title;
	}

	public final void setAdgroup_title(String adgroupTitle) {
		adgroup_title = adgroupTitle;
	}

	public final String getAdgroup_id() {
		return adgroup_id;
	}

	public final void setAdgroup_id(String adgroupId) {
		adgroup_id = adgroupId;
	}

	public final String getCampaign_id() {
		return campaign_id;
	}

	public final void setCampaign_id(String campaignId) {
		campaign_id = campaignId;
	}

	/**
	 * Several category IDs share this one string field; this class does no splitting.
	 */
	public final String getCategory_ids() {
		return category_ids;
	}

	public final void setCategory_ids(String categoryIds) {
		category_ids = categoryIds;
	}

	/**
	 * The price is returned as text, so callers must parse it and handle null before doing any
	 * arithmetic.
	 */
	public final String getDefault_price() {
		return default_price;
	}

	public final void setDefault_price(String defaultPrice) {
		default_price = defaultPrice;
	}

	/**
	 * Returns the flag as text, so "true" must be compared as a string; an unset field returns
	 * null.
	 */
	public final String getIs_nonsearch_default_price() {
		return is_nonsearch_default_price;
	}

	public final void setIs_nonsearch_default_price(
                                                    String isNonsearchDefaultPrice) {
		is_nonsearch_default_price = isNonsearchDefaultPrice;
	}

	public final String getModified_time() {
		return modified_time;
	}

	public final void setModified_time(String modifiedTime) {
		modified_time = modifiedTime;
	}

	public final String getNick() {
		return nick;
	}

	public final void setNick(String pNick) {
		nick = pNick;
	}

	public final String getNonsearch_max_price() {
		return nonsearch_max_price;
	}

	public final void setNonsearch_max_price(String nonsearchMaxPrice) {
		nonsearch_max_price = nonsearchMaxPrice;
	}

	public final String getNonsearch_status() {
		return nonsearch_status;
	}

	public final void setNonsearch_status(String nonsearchStatus) {
		nonsearch_status = nonsearchStatus;
	}

	public final String getCreate_time() {
		return create_time;
	}

	public final void setCreate_time(String createTime) {
		create_time = createTime;
	}

	/**
	 * The item ID is kept as a string, so long numeric IDs are never truncated or reformatted
	 * here.
	 */
	public final String getNum_iid() {
		return num_iid;
	}

	public final void setNum_iid(String numIid) {
		num_iid = numIid;
	}

	public final String getOffline_type() {
		return offline_type;
	}

	public final void setOffline_type(String offlineType) {
		offline_type = offlineType;
	}

	public final String getOnline_status() {
		return online_status;
	}

	public final void setOnline_status(String onlineStatus) {
		online_status = onlineStatus;
	}

	/**
	 * Primitive int, so an unset count reads as 0 rather than null and cannot tell zero groups
	 * apart from no data.
	 */
	public final int getTotalgroups() {
		return totalgroups;
	}

	public final void setTotalgroups(int totalGroups) {
		totalgroups = totalGroups;
	}

}

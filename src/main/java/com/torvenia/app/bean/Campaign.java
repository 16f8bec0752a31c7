/*
 * Holds one advertising campaign's fields as plain strings plus a Boolean, set and read through
 * accessors with no validation or parsing. The status and settle-reason constants give the values
 * those string fields are compared against elsewhere; nothing in this class enforces them.
 */
package com.torvenia.app.bean;

public class Campaign extends Entity {
    /**
     * Expected values of online_status, read and written through getOnlineStatus and
     * setOnlineStatus.
     */
    public static final String CAMPAIGN_STATUS_ONLINE = "online";  //计划正常投放状态

    public static final String CAMPAIGN_STATUS_OFFLINE = "offline";//计划暂停投放状态

    public static final String  CAMPAIGN_SETTLE_REASON1   = "1";

    public static final String  CAMPAIGN_SETTLE_REASON2   = "2";

    /**
     * Settle-reason value that holds both single reasons joined by a semicolon, so matching on "1"
     * alone does not cover it.
     */
    public static final String  CAMPAIGN_SETTLE_REASON12   = "1;2";

	/**
	 * 计划的名称
	 */
	private String title;
	/**
	 * 创建时间
	 */
	private String createDate;

	/**
	 * 修改时间
	 */
	private String modifiedDate;

	/**
	 * 计划的日限额
	 */
	private String budget;

	/**
	 * 计划的投放平台显示名称
	 */
	private String nick;

	/**
	 * Wrapper Boolean, so it stays null until setIssmooth is called; unboxing it before then
	 * throws NullPointerException.
	 */
	private Boolean issmooth;

	/**
	 * 结算原因
	 */
	private String settle_reason;

	/**
	 * 当前计划是否被结算状态
	 */
	private String settle_status;

	/**
	 * status = online 在线；status = offline 下线；
	 */
	private String online_status;

	public final Boolean getIssmooth() {
		return issmooth;
	}

	public final void setIssmooth(Boolean issmooth) {
		this.issmooth = issmooth;
	}

	/**
	 * Unlike the other accessors, the budget pair is not final, so a subclass may override it.
	 */
	public void setBudget(String budget) {
		this.budget = budget;
	}

	/**
	 * 获取计划的日限额
	 *
	 * @return budget
     */
	public String getBudget() {
		return budget;
	}

	public final String getTitle() {
		return title;
	}


	public final void setTitle(String campaignTitle) {
		title = campaignTitle;
	}

	public final String getCreateDate() {
		return createDate;
	}

	public final void setCreateDate(String date) {
		createDate = date;
	}

	public final String getModifiedDate() {
		return modifiedDate;
	}

	public final void setModifiedDate(String date) {
		modifiedDate = date;
	}

	public final String getNick() {
		return nick;
	}

	public final void setNick(String campaignNick) {
		nick = campaignNick;
	}

	public final String getSettleReason() {
		return settle_reason;
	}

	public final void setSettleReason(String campaignSettle_reason) {
		settle_reason = campaignSettle_reason;
	}

	public final String getSettleStatus() {
		return settle_status;
	}

	public final void setSettleStatus(String campaignSettle_status) {
		settle_status = campaignSettle_status;
	}

	public final String getOnlineStatus() {
		return online_status;
	}

	public final void setOnlineStatus(String campaignOnlinestatus) {
		online_status = campaignOnlinestatus;
	}

}

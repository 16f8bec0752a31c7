/*
 * Message bean holding the title, the content, the notification date as a string and a read
 * status. ListViewMessageAdapter reads the title, date and status.
 */
package com.torvenia.app.bean;

/**
 * 消息提醒实体类
 */
public class Message extends Entity {

	private String title;
	private String content;
	private String notiDate;
	/**
	 * 0 未读，1 已读
	 */
	private int status;

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String msgTitle) {
		title = msgTitle;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String msgContent) {
		content = msgContent;
	}

	public final String getNotiDate() {
		return notiDate;
	}

	public final void setNotiDate(String date) {
		notiDate = date;
	}

	/**
	 * An int field defaults to 0, so a message whose status was never set counts as unread.
	 */
	public final int getStatus() {
		return status;
	}

	public final void setStatus(int msgStatus) {
		status = msgStatus;
	}
}

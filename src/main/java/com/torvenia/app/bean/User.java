/*
 * Bean for the signed-in user: id, nick, session key, avatar, token and the authorization window.
 * expiresIn, start and end have setters but no getters, so nothing in this class reads them back.
 */
package com.torvenia.app.bean;

/**
 * 登录用户实体类
 */
public class User extends Base {

	private String userID;
	private String nick;
	/**
	 * 授权有效期（秒）
	 */
	private Long expiresIn;
	private String start;
	private String end;
	private String sessionkey;
	private String avatar;
	private String subwaytoken;

	public final String getUserID() {
		return userID;
	}

	public final void setUserID(String uid) {
		userID = uid;
	}

	public final String getNick() {
		return nick;
	}

	public final void setNick(String userNick) {
		nick = userNick;
	}

	/**
	 * The expiry is a boxed Long, so a missing expiry stays null instead of becoming 0.
	 */
	public final void setExpiresIn(Long expires) {
		expiresIn = expires;
	}

	public final void setStart(String date) {
		start = date;
	}

	public final void setEnd(String date) {
		end = date;
	}

	public final String getSessionkey() {
		return sessionkey;
	}

	public final void setSessionkey(String key) {
		sessionkey = key;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String url) {
		avatar = url;
	}

	public final String getSubwaytoken() {
		return subwaytoken;
	}

	public final void setSubwaytoken(String token) {
		subwaytoken = token;
	}
}

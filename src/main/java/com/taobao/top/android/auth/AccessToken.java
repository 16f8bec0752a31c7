/*
 * A sign-in token built by TOPUtils.convertToAccessToken; ProtocolUtils sends its value as the
 * session parameter, and TopAndroidClient reads user ids from additionalInformation.
 */
package com.taobao.top.android.auth;

import java.util.Date;
import java.util.Map;

/**
 * A sign-in result: the token value (the session key of API calls), the other fields of the
 * callback and the time it was received.
 */
public class AccessToken {

	private String value;

	/**
	 * Held by reference; it includes access_token itself.
	 */
	private Map<String, Object> additionalInformation;

	private Date startDate;

	public AccessToken(String value, Map<String, Object> additionalInformation, Date startDate) {
		this.value = value;
		this.additionalInformation = additionalInformation;
		this.startDate = startDate;
	}

	public String getValue() {
		return value;
	}

	public Map<String, Object> getAdditionalInformation() {
		return additionalInformation;
	}

	public Date getStartDate() {
		return startDate;
	}
}

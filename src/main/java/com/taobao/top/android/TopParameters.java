/*
 * Collects what ProtocolUtils.generateApiParams turns into signed request parameters: the method,
 * the fields joined by commas, and every entry of params.
 */
package com.taobao.top.android;

import com.taobao.top.android.api.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The method, fields and own parameters of one platform API call.
 */
public class TopParameters {

	private String method;

	/**
	 * Order is kept and duplicates stay, so adding "title" twice sends "title,title".
	 */
	private List<String> fields = new ArrayList<String>();

	private Map<String, String> params = new HashMap<String, String>();

	private Map<String, FileItem> attachments;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public List<String> getFields() {
		return fields;
	}

	public void addFields(String... fields) {
		for (String field : fields) {
			this.fields.add(field);
		}
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Keeps the caller's map by reference, so addParam writes into it. generateApiParams skips a
	 * null map, but addParam then throws.
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public Map<String, FileItem> getAttachments() {
		return attachments;
	}
}

/*
 * Base for beans that carry a string id; subclasses may also set the id directly because the field
 * is protected.
 */
package com.torvenia.app.bean;

/**
 * 带ID的实体类
 */
public abstract class Entity extends Base {

	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

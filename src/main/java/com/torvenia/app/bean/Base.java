/*
 * Abstract serializable root type sharing the UTF-8 charset name constant.
 */
package com.torvenia.app.bean;

import java.io.Serializable;

/**
 * 对象的超类
 * 
 */
public abstract class Base implements Serializable {

	public static final String UTF8 = "UTF-8";

}

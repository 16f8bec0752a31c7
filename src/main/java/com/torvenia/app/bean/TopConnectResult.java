/*
 * Bundles the outcome of a remote request: two error flags, an optional error object and the
 * returned SOAP object. Each is set and read independently, with no consistency checks between
 * them.
 */
package com.torvenia.app.bean;

import org.ksoap2.serialization.SoapObject;

/**
 * top请求结果的实体类
 *
 */
public class TopConnectResult extends Entity {

	/**
	 * 判断是否接口错误
	 */
	private Boolean isAPIError;

	/**
	 * 判断是否是本地错误
	 */
	private Boolean isLocalError;

	/**
	 * 错误实体类 
	 */
	private TopConnectError connectError;

	/**
	 * webservice返回的soapobject对象类 
	 */

	private SoapObject soapObject;

	/**
	 * The Boolean wrappers stay null until set, so unboxing an unset flag throws
	 * NullPointerException.
	 */
	public final Boolean getIsAPIError() {
		return isAPIError;
	}

	public final void setIsAPIError(Boolean isapierror) {
		isAPIError = isapierror;
	}

	public final Boolean getIsLocalError() {
		return isLocalError;
	}

	public final void setIsLocalError(Boolean islocalerror) {
		isLocalError = islocalerror;
	}

	public final TopConnectError getConnectError() {
		return connectError;
	}

	public final void setConnectError(TopConnectError connecterror) {
		connectError = connecterror;
	}

	public final SoapObject getSoapObject() {
		return soapObject;
	}

	public final void setSoapObject(SoapObject object) {
		soapObject = object;
	}

}

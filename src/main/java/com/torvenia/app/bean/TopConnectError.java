/*
 * Models an error from a remote request as a code plus one of two message slots, chosen by a
 * message-type argument. parseXmlErrorMsg pull-parses an XML error document into it, while
 * parseSoapErrorMsg wraps a plain error string under the fixed code -404.
 */
package com.torvenia.app.bean;

import android.util.Xml;

import com.torvenia.app.AppException;
import com.torvenia.app.common.InputStreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * top请求错误信息实体类
 *
 */
public class TopConnectError extends Entity {
	public static final int TPCONNECT_ERRORMSG_SUB = 1;
	public static final int TPCONNECT_ERRORMSG_OTHER = 2;

	public static final int TPCONNECT_ERROR_API = 1;

	public static final int TPCONNECT_LOCAL_API = 2;

	/**
	 * 错误码
	 */
	private String code;

	/**
	 * 业务结果描述
	 */
	private String subErrorMsg;

	/**
	 * 服务异常描述或者合作方异常描述
	 */
	private String otherErrorMsg;

	public final String getCode() {
		return code;
	}

	public final void setCode(String errorcode) {
		code = errorcode;
	}

	public final String getOtherErrorMsg() {
		return otherErrorMsg;
	}

	public final void setOtherErrorMsg(String errormsg) {
		otherErrorMsg = errormsg;
	}

	public final String getSubErrorMsg() {
		return subErrorMsg;
	}

	public final void setSubErrorMsg(String errormsg) {
		subErrorMsg = errormsg;
	}

	/**
	 * 解析网络错误的xml文档得到错误信息
	 *
	 * @param strXml xml错误文档
	 * @param msgType 错误信息类型
	 * @return 错误信息，文档为空或不含error_response时返回null
	 * @throws IOException
	 * @throws com.torvenia.app.AppException
	 */
	public static TopConnectError parseXmlErrorMsg(String strXml, int msgType)
			throws IOException, AppException {
		TopConnectError connectError = null;
		// An empty string returns null without parsing; a null strXml throws NullPointerException
		// here.
		if (strXml.equals("")) {
			return connectError;
		}
		InputStream stream = null;
		try {
			stream = InputStreamUtils.StringTOInputStream(strXml);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// 实例化一个xml解析器
			XmlPullParser parser = Xml.newPullParser();
			// 设置解析的数据源（此处要设置其编码格式）
			parser.setInput(stream, Base.UTF8);
			// 获取xml的解析事件类型（开始、结束、文本等等）
			int eventType = parser.getEventType();
			// 一直循环，直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();// 获取解析器当前指向的元素的名称
				switch (eventType) {
					case XmlPullParser.START_TAG:// 判断当前事件是否为标签开始事件
						// Each error_response start tag creates a fresh object, so code and msg
						// tags seen before it are skipped, and a second error_response replaces
						// the first.
						if (tag.equalsIgnoreCase("error_response")) {
							connectError = new TopConnectError();
						}
						if (connectError != null) {
							// nextText reads the element text and moves the parser to the end tag,
							// which the following parser.next call steps past.
							if (tag.equalsIgnoreCase("code")) {
								connectError.setCode(parser.nextText());
							} else if (tag.equalsIgnoreCase("msg")) {
								// A msgType of 1 fills subErrorMsg; any other value, such as 2,
								// fills otherErrorMsg.
								if (msgType == TPCONNECT_ERRORMSG_SUB) {
									connectError.setSubErrorMsg(parser
											.nextText());
								} else {
									connectError.setOtherErrorMsg(parser
											.nextText());
								}

							}
						}
						break;
				}
				// 进入到下一个元素上
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Malformed XML surfaces as an AppException built by AppException.xml; IOException
			// passes through unchanged.
			throw AppException.xml(e);
		} finally {
			stream.close();
		}
		return connectError;
	}

	/**
	 * 解析其他错误，得到错误信息
	 *
	 * @param strError 错误信息
	 * @param msgType 错误信息类型
	 * @return 错误码为-404的错误信息
	 */
	public static TopConnectError parseSoapErrorMsg(String strError, int msgType) {
		TopConnectError connectError = new TopConnectError();

		// The code is fixed at -404 whatever the input; for example, msgType 2 with text x yields
		// code -404 and otherErrorMsg x.
		connectError.setCode("-404");
		if (msgType == TPCONNECT_ERRORMSG_SUB) {
			connectError.setSubErrorMsg(strError);
		} else {
			connectError.setOtherErrorMsg(strError);
		}
		return connectError;
	}


}

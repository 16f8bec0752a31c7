/*
 * Builds SOAP 1.1 requests to one .asmx web service and returns the parsed response, with one
 * static method per remote operation. Every method follows the same path: it stores the operation
 * name and its SOAPAction in two shared static fields, adds the caller's arguments as named
 * properties of a request SoapObject, wraps that in a .NET-style envelope, and posts it with
 * HttpTransportSE. The response element is then read back from the same envelope. Transport
 * exceptions are printed and swallowed, and a SoapFault while reading the response yields null, so
 * callers must check the returned SoapObject for null.
 */
package com.torvenia.app.api;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ApiClient {

	/**
	 * Endpoint that every request is posted to; each method builds a fresh HttpTransportSE against
	 * it.
	 */
	private final static String serviceURL = "https://soap-service.example/TaobaoAPIForPhone.asmx";

	/**
	 * Namespace of every request element, and the prefix of every SOAPAction value built below.
	 */
	private final static String nameSpace = "http://soap-service.example/";

	/**
	 * Remote operation name for the call in progress; each method overwrites it first, so after a
	 * call it holds only the last operation invoked.
	 */
	private static String methodName;
	
    /**
     * Always nameSpace followed by methodName, e.g. nameSpace + "SimbaCampaignsGet" when listing
     * campaigns.
     */
    private static String soapAction;
    
    public final static String UTF_8 = "UTF-8";
    
    /**
	 * 登入签名
	 * */
	public static SoapObject getSimbaLoginAuthsignGet(String nick,String sessionkey) {
		// This string must match the remote operation exactly, because it becomes both the body
		// element name and the suffix of the SOAPAction header.
		methodName = "SimbaLoginAuthsignGet";
		soapAction = nameSpace + methodName;
		// Request element named after the operation in the service namespace; each property added
		// below becomes one child element, written in insertion order.
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		// Property names are sent as element names and are case-sensitive, so "Nick" and
		// "sessionKey" must keep the spelling the service reads.
		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("sessionKey", sessionkey);

		// 110 is ksoap2's SoapEnvelope.VER11, selecting a SOAP 1.1 envelope, which is the version
		// that carries a SOAPAction header.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		// Makes ksoap2 lay out the parameters the way .NET web services read them; every method in
		// this class sets it before sending.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		// A new transport is created for each call; no connection object is kept between calls.
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			// Writes the envelope, posts it with the SOAPAction header and parses the reply back
			// into the same envelope; if this throws, the exception is only printed and the code
			// still goes on to read a response.
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when reading the response raises SoapFault, which is the only way a server
		// fault reaches the caller.
		SoapObject result = null;

		try {
			// getResponse gives the first element of the response body; the cast expects a complex
			// element, and a ClassCastException from it is not caught here.
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		// Either null after a fault or the raw response element, which callers read by property
		// name.
		return result;
	}
	
	 /**
	 * 查询余额
	 * */
	public static SoapObject getSimbaAccountBalanceGet(String nick,String sessionkey) {
		// Takes the same two properties as the login-sign request; only the operation name and
		// SOAPAction differ.
		methodName = "SimbaAccountBalanceGet";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("sessionKey", sessionkey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 客户区域列表信息
	 * */
	public static SoapObject getCustRpt(String nick,int pagenum,int pagesize
			,String starttime,String endtime,String searchtype,String source,String subwaytoken,String sessionkey) {
		// Paged report over a date range, identified by nick and session key.
		methodName = "GetCustRpt";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("Nick", nick);
		// "pageNum" and "pageSize" are lower camel case for this operation, while GetCustEffect
		// sends "PageNo" and "PageSize"; each spelling must match its own operation.
		mSoapObject.addProperty("pageNum", pagenum);
		mSoapObject.addProperty("pageSize", pagesize);
		// Dates are forwarded as the caller's strings unchanged; no format is checked or converted
		// here.
		mSoapObject.addProperty("StartTime", starttime);
		mSoapObject.addProperty("EndTime", endtime);
		mSoapObject.addProperty("Source", source);
		// SubwayToken and sessionKey are passed through as given; this class neither stores nor
		// refreshes them between calls.
		mSoapObject.addProperty("SubwayToken", subwaytoken);
		mSoapObject.addProperty("sessionKey", sessionkey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 客户区域效果分析
	 * */
	public static SoapObject getCustEffect(String nick,int pageno,int pagesize
			,String starttime,String endtime,String searchtype,String source,String subwaytoken,String sessionkey) {
		// Same inputs as GetCustRpt, but with its own paging element names.
		methodName = "GetCustEffect";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("Nick", nick);
		// "PageNo" with a capital P and "No" suffix, unlike the "pageNum" sent by GetCustRpt.
		mSoapObject.addProperty("PageNo", pageno);
		mSoapObject.addProperty("PageSize", pagesize);
		mSoapObject.addProperty("StartTime", starttime);
		mSoapObject.addProperty("EndTime", endtime);
		mSoapObject.addProperty("Source", source);
		mSoapObject.addProperty("SubwayToken", subwaytoken);
		mSoapObject.addProperty("sessionKey", sessionkey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
    
    /**
	 * 查询推广组预算 
	 * */
	public static SoapObject getSimbaCampaignBudgetGet(long campaignid,String nick,String sessionkey) {
		// Reads one campaign's budget; the id is the first element in the request.
		methodName = "SimbaCampaignBudgetGet";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		// The campaign id is a Java long and is added as a number, not as text.
		mSoapObject.addProperty("CampaignId", campaignid);
		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("sessionKey", sessionkey); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询全部推广组
	 * */
	public static SoapObject getSimbaCampaignsGet(String nick,String sessionkey) {
		// Takes only nick and session key, with no paging or date range, so the reply covers
		// everything the service returns for that nick.
		methodName = "SimbaCampaignsGet";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("sessionKey", sessionkey); 

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	 /**
	 * 获取指定日期范围内的推广组 统计数据 	
	 * */
	public static SoapObject getCampaignRpt(long campaignid,int pagenum,int pagesize
			,String nick,String starttime,String endtime,String searchtype,String source,String subwaytoken,String sessionkey) {
		// Per-campaign report that adds paging, a date range and SearchType to the campaign id.
		methodName = "GetCampaignRpt";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("CampaignId", campaignid);
		mSoapObject.addProperty("pageNum", pagenum);
		mSoapObject.addProperty("pageSize", pagesize);
		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("StartTime", starttime);
		mSoapObject.addProperty("EndTime", endtime);
		// SearchType is added to the request for this operation and for every later report or
		// effect call.
		mSoapObject.addProperty("SearchType", searchtype);
		mSoapObject.addProperty("Source", source);
		mSoapObject.addProperty("SubwayToken", subwaytoken);
		mSoapObject.addProperty("sessionKey", sessionkey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	 /**
	 * 指定时间内的推广组效果分析 	
	 * */
	public static SoapObject getCampaignEffect(long campaignid,String nick,String starttime,String endtime
			,int pageno,int pagesize,String searchtype,String source,String subwaytoken,String sessionkey) {
		// The method signature takes the dates before the paging values, but the request lists
		// PageNo and PageSize first; element order follows the addProperty calls, not the
		// parameter order.
		methodName = "GetCampaignEffect";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("CampaignId", campaignid);
		mSoapObject.addProperty("Nick", nick);
		// Effect operations page with "PageNo"/"PageSize", report operations with
		// "pageNum"/"pageSize".
		mSoapObject.addProperty("PageNo", pageno);
		mSoapObject.addProperty("PageSize", pagesize);
		mSoapObject.addProperty("StartTime", starttime);
		mSoapObject.addProperty("EndTime", endtime);
		mSoapObject.addProperty("SearchType", searchtype);
		mSoapObject.addProperty("Source", source);
		mSoapObject.addProperty("SubwayToken", subwaytoken);
		mSoapObject.addProperty("sessionKey", sessionkey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询推广组 
	 * */
	public static SoapObject getCampaignByCampaignId(String nick,String sessionkey,long campaignid) {
		// Fetches a single campaign by id; the signature puts campaignid last.
		methodName = "GetCampaignByCampaignId";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("sessionKey", sessionkey); 
		// CampaignId is added after the credentials here, while the budget calls put it first.
		mSoapObject.addProperty("CampaignId", campaignid);
		

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	 /**
	 * 更新推广组预算
	 * */
	public static SoapObject setSimbaCampaignBudgetUpdate(long campaignid,String nick,String sessionkey,long budget,Boolean usesmooth) {
		// Writes a new budget for one campaign and returns the service's reply element.
		methodName = "SimbaCampaignBudgetUpdate";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("CampaignId", campaignid);
		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("sessionKey", sessionkey);
		// Budget is sent as a long exactly as passed; no unit conversion or range check is made
		// here.
		mSoapObject.addProperty("Budget", budget);
		// UseSmooth is taken as a Boolean wrapper object rather than a primitive boolean.
		mSoapObject.addProperty("UseSmooth", usesmooth);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	 /**
	 * 更新推广组 
	 * */
	public static SoapObject setSimbaCampaignUpdate(long campaignid,String nick,String  sessionkey,String title,String  onlinestatus) {
		// Updates a campaign's title and online status in one request.
		methodName = "SimbaCampaignUpdate";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("CampaignId", campaignid);
		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("sessionKey", sessionkey);
		mSoapObject.addProperty("Title", title);
		// OnlineStatus is a free string sent unchanged; this class defines no allowed values.
		mSoapObject.addProperty("OnlineStatus", onlinestatus);


		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取某推广组的全部宝贝列表
	 * */
	public static SoapObject getSimbaAdgroupsListbycampaignidGet(long campaignid,String nick,String sessionkey
			,long pageno,long pagesize) {
		// The operation string differs from this Java method's name; the string here is what the
		// service receives, so renaming the method does not affect the request.
		methodName = "SimbaAdgroupsbycampaignidGet";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("CampaignId", campaignid);
		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("sessionKey", sessionkey);
		// Paging values are longs for this operation, while the report calls take ints.
		mSoapObject.addProperty("PageNo", pageno);
		mSoapObject.addProperty("PageSize", pagesize);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取指定日期范围内的推广组下的宝贝 统计数据 
	 *	
	 * */
	public static SoapObject getAdGroupRpt(long campaignid,long adgroupid,String nick,String sessionkey
			,int pagenum,int pagesize,String starttime,String endtime,String searchtype
			,String source,String subwaytoken) {
		// Report for one ad group inside a campaign; both ids are sent.
		methodName = "GetAdGroupRpt";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("CampaignId", campaignid);
		// "AdGroupId" has a capital G here, while GetAdGroupEffect and SimbaAdgroupUpdate send
		// "AdgroupId"; each must match its own operation.
		mSoapObject.addProperty("AdGroupId", adgroupid);
		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("pageNum", pagenum);
		mSoapObject.addProperty("pageSize", pagesize);
		mSoapObject.addProperty("StartTime", starttime);
		mSoapObject.addProperty("EndTime", endtime);
		mSoapObject.addProperty("SearchType", searchtype);
		mSoapObject.addProperty("Source", source);
		mSoapObject.addProperty("SubwayToken", subwaytoken);
		mSoapObject.addProperty("sessionKey", sessionkey);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 指定时间内的推广组下的宝贝效果分析
	 * */
	public static SoapObject getAdGroupEffect(long campaignid,long adgroupid,String nick,String sessionkey
			,int pageno,int pagesize,String starttime,String endtime,String searchtype
			,String source,String subwaytoken) {
		// Same inputs as GetAdGroupRpt, but with the effect operation's element names for the id
		// and paging.
		methodName = "GetAdGroupEffect";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("CampaignId", campaignid);
		// Lower-case g in "AdgroupId", unlike the report request.
		mSoapObject.addProperty("AdgroupId", adgroupid);
		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("PageNo", pageno);
		mSoapObject.addProperty("PageSize", pagesize);
		mSoapObject.addProperty("StartTime", starttime);
		mSoapObject.addProperty("EndTime", endtime);
		mSoapObject.addProperty("SearchType", searchtype);
		mSoapObject.addProperty("Source", source);
		mSoapObject.addProperty("SubwayToken", subwaytoken);
		mSoapObject.addProperty("sessionKey", sessionkey);


		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询推广组下的宝贝 
	 * */
	public static SoapObject getSimbaAdgroupsbyadgroupidsGet(String nick,String sessionkey,String adgroupids
			,long pageno,long pagesize) {
		// Looks up ad groups by id, paged, without needing a campaign id.
		methodName = "SimbaAdgroupsbyadgroupidsGet";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("sessionKey", sessionkey); 
		// AdgroupIds is one string forwarded as is; any joining of several ids is done by the
		// caller, since nothing here splits or checks it.
		mSoapObject.addProperty("AdgroupIds", adgroupids);
		mSoapObject.addProperty("PageNo", pageno);
		mSoapObject.addProperty("PageSize", pagesize);
	

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 宝贝更新
	 * */
	public static SoapObject setSimbaAdgroupUpdate(String nick,String sessionkey,long adgroupid
			,long defaultprice,String onlinestatus) {
		// Changes an ad group's default price and online status in one request.
		methodName = "SimbaAdgroupUpdate";
		soapAction = nameSpace + methodName;
		SoapObject mSoapObject = new SoapObject(nameSpace, methodName);

		mSoapObject.addProperty("Nick", nick);
		mSoapObject.addProperty("AdgroupId", adgroupid);
		// DefaultPrice is sent as a long exactly as passed, with no scaling applied here.
		mSoapObject.addProperty("DefaultPrice", defaultprice);
		mSoapObject.addProperty("OnlineStatus", onlinestatus);
		// sessionKey comes last in this request, after the fields being updated.
		mSoapObject.addProperty("sessionKey", sessionkey);
	

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE mHttpTransportSE = new HttpTransportSE(serviceURL);
		try {
			mHttpTransportSE.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoapObject result = null;

		try {
			result = (SoapObject) envelope.getResponse();

		} catch (SoapFault e) {
			e.printStackTrace();
		}
		// Same contract as every other method here: null after a SoapFault, otherwise the response
		// element.
		return result;
	}
}

/*
 * Static bridge between the app's screens and the advertising back end. Each download method calls
 * ApiClient, stores the SOAP reply in the shared mSoapObject and passes it to
 * collectTPConnectResult, which turns the reply's error flags and messages into a
 * TopConnectResult. A few methods instead call the TOP Android client directly, and their
 * callbacks write static fields that the method returns once api() returns. Parse methods turn
 * SOAP campaigns and ad groups into bean lists kept in static fields, and JSON report rows into
 * daily series over a DATEAREA-day window. Because every field is static, overlapping calls share
 * one reply, one set of lists and one error message.
 */
package com.torvenia.app.common;

import com.torvenia.app.AppException;
import com.torvenia.app.api.ApiClient;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.bean.CampaignAdGroup;
import com.torvenia.app.bean.CampaignItem;
import com.torvenia.app.bean.Message;
import com.torvenia.app.bean.TopConnectError;
import com.torvenia.app.bean.TopConnectResult;
import com.torvenia.app.bean.User;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CommonHelper {
	/**
	 * Load modes read by parseSimbaCampaignAdgroups: the init and refresh modes empty the shared
	 * ad group list first, and the more mode appends to it.
	 */
	public static final int OPTYPE_INIT_PAGE = 1;		//取数据加载方式：初次加载，内容为空
	public static final int OPTYPE_REFRESH_PAGE = 2;	//取数据加载方式：下拉刷新，清空历史
	public static final int OPTYPE_MORE_PAGE = 3;		//取数据加载方式：点击加载更多，追加数据
	public static final String CAMPAIGN_STATUS_PROC = "推广中";
	public static final int PROC_SATELLITE_NORMAL=0;	//正常
	public static final int PROC_SATELLITE_LOGIN=1;		//登录中.
	public static final int PROC_SATELLITE_IGNORE=2;	//特殊情况不刷新
	public final static String IGNORE_ERROR_FATAL = "error_fatal";
	public final static String IGNORE_ERROR_LIST = "error_list";
	public final static String IGNORE_ERROR_CHART = "error_chart";
	public final static String IGNORE_ERROR_EFFECT = "error_effect";			
	public final static String IGNORE_ERROR_BUDGET = "error_budget";
	public final static String IGNORE_ERROR_SINGLE = "error_single";
	public final static String IGNORE_ERROR_SAVE = "error_save";
	public final static String IGNORE_ERROR_RPT = "error_rpt";	
		
	/**
	 * Length of every series array built by formatRptData and parseCustRpt, and the day count used
	 * for the report date window.
	 */
	private static int DATEAREA = 30;   //获取图形窗口大小,默认30个值
	/**
	 * Flags and error from the most recent collectTPConnectResult call; they are overwritten on
	 * each call rather than kept per request.
	 */
	private static Boolean isAPIError;
	private static Boolean isLocalError;
	private static TopConnectError tpError;
	
	/**
	 * Single TOP client shared by every direct API call in this class, made once when the class
	 * loads.
	 */
	private static TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY"); 
	/**
	 * Result slot for downloadAccountSellerInfor; the listener callbacks fill it or set it to
	 * null.
	 */
	private static User mSeller;
	/**
	 * Shared result of the three update...API methods: empty after a call unless an error callback
	 * wrote a message.
	 */
	private static String updateErrorMsg = "";
	/**
	 * Lists that the parse methods fill and return; callers receive these same list objects, so a
	 * later parse changes lists already handed out.
	 */
	private static ArrayList<Campaign> campaigns = new ArrayList<Campaign>();
	private static ArrayList<Message> messages = new ArrayList<Message>();
	private static ArrayList<CampaignAdGroup> campaigngroups = new ArrayList<CampaignAdGroup>();

	/**
	 * Selectors for formatRptData, naming which JSON field is summed per day.
	 */
	private static int FETCH_DATATYPE_IMPR = 1;   //报表获取展现量
	private static int FETCH_DATATYPE_CTR = 2;   //报表获取点击率
	private static int FETCH_DATATYPE_PAY = 3;   //效果报表获取交易金额
	private static int FETCH_DATATYPE_COST = 4;   //报表获取消费
    
	/**
	 * Latest SOAP reply. collectTPConnectResult and collectTPConnectError read the flags and
	 * messages from this field, so each download method assigns it just before calling
	 * collectTPConnectResult.
	 */
	private static SoapObject mSoapObject;
	
	/**
	 * 功能:获取或下载广告主的SimbaLoginAuthsign 
	 * @param nick
	 * @param sessionKey
	 * @return
	 */
	public static TopConnectResult downloadSimbaLoginAuthsign(String nick, String sessionKey)
	{
		// Same two-step pattern as every SOAP download below: store the reply in mSoapObject, then
		// wrap it with collectTPConnectResult.
		mSoapObject = ApiClient.getSimbaLoginAuthsignGet(nick,sessionKey);
		return collectTPConnectResult(mSoapObject);
	}	
	
	/**
	 * 功能:获取或下载广告主关联的卖家基本信息(ID,昵称,头像)
	 * @param sellerid
	 * @return
	 */
	public static User downloadAccountSellerInfor(Long sellerid) {
		// A fresh User replaces the shared field on every call, including the sellerid 0 case that
		// returns null without a request.
		mSeller = new User();
		TopParameters topParams = new TopParameters();
		topParams.setMethod("taobao.user.seller.get");
		topParams.addFields("user_id", "nick", "avatar");
		if(sellerid==0){
			return null;
		}else{
			// Requests the seller's id, nick and avatar for this seller id; the listener fills
			// mSeller from user_seller_get_response.user.
			client.api(topParams, sellerid, new TopApiListener() {
				@Override
				public void onComplete(JSONObject json) {
					try {
						JSONObject user = json.getJSONObject("user_seller_get_response").getJSONObject("user");
						String uid = user.getString("user_id");
						String nick = user.getString("nick");
						String avatar=user.getString("avatar");
						mSeller.setUserID(uid);
						mSeller.setNick(nick);
						mSeller.setAvatar(avatar);
					} catch (JSONException e) {
						e.printStackTrace();
						mSeller = null;
					}
				}
				@Override
				public void onError(ApiError error) {
					mSeller = null;
				}
				@Override
				public void onException(Exception e) {
					mSeller = null;
				}
			}, false);
			
			// Returns the shared mSeller field. It is null after onError, onException or a
			// JSONException.
			return mSeller;
		}
	}

	/**
	 * 功能:获取或下载账户余额
	 * @param nick
	 * @param sessionKey
	 * @return
	 */
	public static TopConnectResult downloadAccountBalance(String nick, String sessionKey)
	{
		mSoapObject = ApiClient.getSimbaAccountBalanceGet(nick,sessionKey);
		return collectTPConnectResult(mSoapObject);
	}
	
	/**
	 * 功能:获取或下载账户效果汇总报告
	 * @param nick
	 * @param pagenum
	 * @param pagesize
	 * @param starttime
	 * @param endtime
	 * @param searchtype
	 * @param source
	 * @param subwaytoken
	 * @param sessionkey
	 * @return
	 */
	public static TopConnectResult downloadAccountCustRpt(String nick,int pagenum, int pagesize,String starttime, String endtime,
															String searchtype,String source,String subwaytoken,
															String sessionkey)
	{
		mSoapObject = ApiClient.getCustRpt(nick, pagenum, pagesize, starttime, endtime, searchtype, source, subwaytoken, sessionkey);
		return collectTPConnectResult(mSoapObject);
	}

	/**
	 * 功能:获取或下载账户流程报告
	 * @param nick
	 * @param pagenum
	 * @param pagesize
	 * @param starttime
	 * @param endtime
	 * @param searchtype
	 * @param source
	 * @param subwaytoken
	 * @param sessionkey
	 * @return
	 */
	public static TopConnectResult downloadAccountCustEffect(String nick,int pagenum, int pagesize,String starttime, String endtime,
																String searchtype,String source,String subwaytoken,
																String sessionkey)
	{
		mSoapObject = ApiClient.getCustEffect(nick, pagenum, pagesize, starttime, endtime, searchtype, source, subwaytoken, sessionkey);
		return collectTPConnectResult(mSoapObject);
	}
	
	/**
	 * 功能:格式化JSON返回的账户的报表数据，返回展现量，点击率，交易金额，花费，投入产出比数据
	 * @param rptJson
	 * @param effectJson
	 * @return
	 */	
	public static ArrayList<double[]> parseAccountCustRpt(JSONArray rptJson,JSONArray effectJson)
	{
		// The account, campaign and ad group report parsers all delegate here, so the three levels
		// share one series layout.
		return parseCustRpt(rptJson, effectJson);
	}	

	/**
	 * 功能:获取显示账户风险信息。运行余额、日限额风险以及账户下线风险
	 * @param campaigns
	 * @param balance
	 * @return
	 */	
	public static ArrayList<Message> parseAccountMessages(ArrayList<Campaign> campaigns,double balance) {
		// A new list replaces the shared messages on each call, so messages from earlier calls are
		// not carried over.
		messages=new ArrayList<Message>();
		// Balance bands: a balance above 0 and below 5 yields the low-balance warning, 0 or below
		// yields the offline notice, and 5 or more yields neither. For example, 3.2 gives the
		// warning and -1 gives the offline notice.
		if(balance<5&&balance>0){
			Message message=new Message();
			message.setId(String.valueOf(getNewRandomMessageId(10000)));
			message.setTitle("账户余额不足5元");
			message.setContent("账户当前余额："+balance+"元 \n\n账户余额不足5元，建议立即充值。");
			message.setNotiDate(StringUtils.toDateString(new Date()));
			message.setStatus(0);
			messages.add(message);
		}else if(balance<=0){
			Message message=new Message();
			message.setId(String.valueOf(getNewRandomMessageId(10000)));
			message.setTitle("账户余额不足下线");
			message.setContent("账户当前余额："+balance+"元 \n\n由于余额不足，账户已下线，建议立即充值。");
			message.setNotiDate(StringUtils.toDateString(new Date()));
			message.setStatus(0);
			messages.add(message);
		}
		
		String offline_str="";
		// Collects one title line per campaign whose settle reason contains the daily-limit
		// reason. parseCampaigns stores an empty string when settle_reason is missing, so indexOf
		// works for those campaigns too.
		for(Campaign campaign:campaigns){
			if(campaign.getSettleReason().indexOf(Campaign.CAMPAIGN_SETTLE_REASON2)!=-1){
				offline_str+=campaign.getTitle()+"\n";
			}
		}
		// All campaigns that went offline on their daily limit are grouped into one message
		// instead of one message per campaign.
		if(!offline_str.equals("")){
			Message message=new Message();
			// Ids for this message are drawn from 0 to 99999, while the balance messages use 0 to
			// 9999.
			message.setId(String.valueOf(getNewRandomMessageId(100000)));
			message.setTitle("日限额不足下线");
			message.setContent("推广计划：\n\n"+offline_str+"\n\n由于日限额不足已下线。");
			message.setNotiDate(StringUtils.toDateString(new Date()));
			message.setStatus(0);
			messages.add(message);
		}
		
		return messages;
	}	

	/**
	 * 功能:根据计划id获取或下载计划信息
	 * @param nick
	 * @param sessionKey
	 * @param campaignid
	 * @return
	 */	
	public static TopConnectResult downloadCampaignByCampaignId(String nick, String sessionKey,long campaignid) {
		mSoapObject = ApiClient.getCampaignByCampaignId(nick, sessionKey, campaignid);
		return collectTPConnectResult(mSoapObject);
	}

	/**
	 * 功能:获取或下载推广计划预算信息
	 * @param nick
	 * @param sessionKey
	 * @param campaignid
	 * @return
	 */	
	public static TopConnectResult downloadSimbaCampaignBudget(String nick,String sessionKey,long campaignid)
	{
		mSoapObject = ApiClient.getSimbaCampaignBudgetGet(campaignid,nick,sessionKey);
		return collectTPConnectResult(mSoapObject);		
	}	
	
	/**
	 * 功能:获取或下载推广计划信息
	 * @param nick
	 * @param sessionKey
	 * @return
	 */	
	public static TopConnectResult downloadAccountSimbaCampaigns(String nick,String sessionKey) {
		mSoapObject = ApiClient.getSimbaCampaignsGet(nick,sessionKey);
		return collectTPConnectResult(mSoapObject);
	}

	/**
	 * 功能:格式化返回的SOAP数据成 campaigns
	 * @param soapObject
	 * @return
	 */
    public static ArrayList<Campaign> parseCampaigns(SoapObject soapObject)
    {    	
    	// The shared list is emptied first, so the result holds only the campaigns from this
    	// reply.
    	campaigns.clear();
        SoapObject campaignsobject = (SoapObject) soapObject.getProperty("Campaigns");
    	int campaignscount=campaignsobject.getPropertyCount();
    	
    	for(int i=0;i<campaignscount;i++){
    		SoapObject campaignobject=(SoapObject)campaignsobject.getProperty(i);
    		
    		String campaign_id=campaignobject.getProperty("campaign_id").toString();
    		String create_time=campaignobject.getProperty("create_time").toString();
    		String modified_time=campaignobject.getProperty("modified_time").toString();
    		String nickname=campaignobject.getProperty("nick").toString();
    		String online_status=campaignobject.getProperty("online_status").toString();
    		// settle_status and settle_reason are optional in the reply and default to empty
    		// strings; the other fields are read without a presence check.
    		String settle_status="";
    		String settle_reason="";
    		if(campaignobject.hasProperty("settle_status")){
    			settle_status=campaignobject.getProperty("settle_status").toString();
    		}
    		if(campaignobject.hasProperty("settle_reason")){
    			settle_reason=campaignobject.getProperty("settle_reason").toString();
    		}
    		String title=campaignobject.getProperty("title").toString();
    		
    		Campaign campaign=new Campaign();
    		campaign.setId(campaign_id);
    		campaign.setCreateDate(create_time);
    		campaign.setModifiedDate(modified_time);
    		campaign.setNick(nickname);
    		campaign.setOnlineStatus(online_status);
    		campaign.setSettleReason(settle_reason);
    		campaign.setSettleStatus(settle_status);
    		campaign.setTitle(title);
    		
    		campaigns.add(campaign);
    	}    	
        return campaigns;
    }

	/**
	 * 功能:获取或下载计划效果汇总报告
	 * @param campaignid
	 * @param pagenum
	 * @param pagesize
	 * @param nick
	 * @param starttime
	 * @param endtime
	 * @param searchtype
	 * @param source
	 * @param subwaytoken
	 * @param sessionkey
	 * @return
	 */	
	public static TopConnectResult downloadCampaignCustRpt(long campaignid,int pagenum,int pagesize,String nick,
															String starttime,String endtime,String searchtype,
															String source,String subwaytoken,String sessionkey)
	{
		mSoapObject = ApiClient.getCampaignRpt(campaignid, pagenum, pagesize, nick, starttime, endtime, searchtype, source, subwaytoken, sessionkey);
		return collectTPConnectResult(mSoapObject);
	}	

	/**
	 * 功能:获取或下载计划流程报告
	 * @param campaignid
	 * @param pageno
	 * @param pagesize
	 * @param nick
	 * @param starttime
	 * @param endtime
	 * @param searchtype
	 * @param source
	 * @param subwaytoken
	 * @param sessionkey
	 * @return
	 */
	public static TopConnectResult downloadCampaignCustEffect(long campaignid,int pageno,int pagesize,String nick,
																String starttime,String endtime,String searchtype,
																String source,String subwaytoken,String sessionkey)
	{
		mSoapObject = ApiClient.getCampaignEffect(campaignid, nick, starttime, endtime, pageno, pagesize, searchtype, source, subwaytoken, sessionkey);
		return collectTPConnectResult(mSoapObject);
	}

	/**
	 * 功能:格式化JSON返回的计划的报表数据，返回展现量，点击率，交易金额，花费，投入产出比数据
	 * @param rptJson
	 * @param effectJson
	 * @return
	 */	
	public static ArrayList<double[]> parseCampaignCustRpt(JSONArray rptJson,JSONArray effectJson)
	{
		return parseCustRpt(rptJson, effectJson);
	}	
	
	/**
	 * 功能:更新推广计划预算
	 * @param campaignid
	 * @param nick
	 * @param sessionKey
	 * @param budget
	 * @param usesmooth
	 * @return
	 */
	public static TopConnectResult updateSimbaCampaignBudget(long campaignid,String nick,String sessionKey,long budget,Boolean usesmooth){
		
		mSoapObject = ApiClient.setSimbaCampaignBudgetUpdate(campaignid,nick,sessionKey,budget,usesmooth);
		
		return collectTPConnectResult(mSoapObject);		
	}

	/**
	 * 功能:更新推广计划信息
	 * @param campaignid
	 * @param nick
	 * @param sessionKey
	 * @param title
	 * @param onlinestatus
	 * @return
	 */
	public static TopConnectResult updateSimbaCampaign(long campaignid, String nick, String sessionKey,final String title,final String onlinestatus) {

		mSoapObject = ApiClient.setSimbaCampaignUpdate(campaignid,nick,sessionKey,title,onlinestatus);

		return collectTPConnectResult(mSoapObject);
	}
	
	/**
	 * 功能;调用API更新推广计划预算
	 * @param sellerid
	 * @param campaign_id
	 * @param budget
	 * @param use_smooth
	 * @return
	 */
	public static String updateSimbaCampaignBudgetAPI(long sellerid,long campaign_id,final String budget,boolean use_smooth){
		TopParameters topParams = new TopParameters();
		HashMap<String, String> params =new HashMap<String, String>();
		// The id and the smooth flag are sent as strings, so use_smooth goes out as "true" or
		// "false". budget is passed through exactly as the caller formatted it.
		params.put("campaign_id", String.valueOf(campaign_id));
		params.put("budget",budget);
		params.put("use_smooth", String.valueOf(use_smooth));
		topParams.setMethod("taobao.simba.campaign.budget.update");
		topParams.setParams(params);
		// Cleared before the request so that a message left by an earlier update call is not
		// returned as this call's error.
		updateErrorMsg = "";
		client.api(topParams, sellerid, new TopApiListener() {
			@Override
			public void onComplete(JSONObject json) {
				try {
					// A response missing this object only prints a stack trace; it does not set
					// updateErrorMsg, so the caller still gets an empty string.
					json.getJSONObject("simba_campaign_update_response").getJSONObject("campaign");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(ApiError error) {
				// The result is the shared updateErrorMsg, cleared before each call and written only
				// by the error callbacks. All three update methods use the same field.
				updateErrorMsg = error.getMsg();
			}
			@Override
			public void onException(Exception e) {
				updateErrorMsg = e.toString();
			}
		}, false);
		return updateErrorMsg;
	}	
	
	/**
	 * 功能;调用API更新推广计划信息
	 * @param sellerid
	 * @param campaign_id
	 * @param title
	 * @param online_status
	 * @return
	 */
	public static String updateSimbaCampaignAPI(Long sellerid,Long campaign_id,final String title,final String online_status){
		TopParameters topParams = new TopParameters();
		HashMap<String, String> params =new HashMap<String, String>();
		params.put("campaign_id", String.valueOf(campaign_id));
		params.put("title",title);
		params.put("online_status", online_status);
		topParams.setMethod("taobao.simba.campaign.update");
		topParams.setParams(params);
		// Same reset as in the budget update; the three update methods share this field.
		updateErrorMsg = "";
		client.api(topParams, sellerid, new TopApiListener() {
			@Override
			public void onComplete(JSONObject json) {
				try {
					json.getJSONObject("simba_campaign_update_response").getJSONObject("campaign");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(ApiError error) {
				updateErrorMsg = error.getMsg();
			}
			@Override
			public void onException(Exception e) {
				updateErrorMsg = e.toString();
			}
		}, false);
		return updateErrorMsg;
	}
	
	/**
	 * 功能:根据推广计划id获取或下载推广单元信息
	 * @param campaignid
	 * @param nick
	 * @param sessionkey
	 * @param pageno
	 * @param pagesize
	 * @return
	 */
	public static TopConnectResult downloadSimbaAdgroupsbycampaignid(long campaignid,String nick,String sessionkey,long pageno, long pagesize){
		mSoapObject = ApiClient.getSimbaAdgroupsListbycampaignidGet(campaignid,nick,sessionkey,pageno,pagesize);
		return collectTPConnectResult(mSoapObject);		
	}

	/**
	 * 功能:格式化返回的SOAP数据成 CampaignAdGroup
	 * @param soapObject
	 * @param type
	 * @param userid
	 * @return
	 */
    public static ArrayList<CampaignAdGroup> parseSimbaCampaignAdgroups(SoapObject soapObject,int type,long userid)
    {    	
    	// OPTYPE_MORE_PAGE keeps the earlier pages in the shared list, so paging appends. Any
    	// other type value also keeps them.
    	if(type==OPTYPE_INIT_PAGE||type==OPTYPE_REFRESH_PAGE){
        	campaigngroups.clear();
    	}
    	SoapObject adGroupsObject = (SoapObject) soapObject.getProperty("ADGroupPage");
    	// total_item counts the ad groups on the server, not the ones on this page; it is parsed
    	// and stored on every row.
    	String total_item=adGroupsObject.getProperty("total_item").toString();
        SoapObject adGroupsListObject = (SoapObject) adGroupsObject.getProperty("adgroup_list");
    	
    	String offline_type="";
    	
    	int campaignadgroup_Count=adGroupsListObject.getPropertyCount();
    	for(int i=0;i<campaignadgroup_Count;i++){
    		SoapObject adGroupObject=(SoapObject)adGroupsListObject.getProperty(i);
    		
    		String adgroup_id=adGroupObject.getProperty("adgroup_id").toString();
    		String num_iid=adGroupObject.getProperty("num_iid").toString();
    		String campaign_id=adGroupObject.getProperty("campaign_id").toString();
    		String create_time=adGroupObject.getProperty("create_time").toString();
    		String default_price=adGroupObject.getProperty("default_price").toString();
    		String online_status=adGroupObject.getProperty("online_status").toString();
    		offline_type=adGroupObject.getProperty("offline_type").toString();
    		
    		// One item lookup is made per ad group.
    		CampaignItem adCampaignItem=CommonHelper.getSimbaCampaignItem(num_iid,userid);
    		
    		CampaignAdGroup campaignadgroup=new CampaignAdGroup();
    		campaignadgroup.setId(campaign_id);
    		campaignadgroup.setAdgroup_id(adgroup_id);
    		campaignadgroup.setCampaign_id(campaign_id);
    		campaignadgroup.setCreate_time(create_time);
    		campaignadgroup.setDefault_price(default_price);
    		campaignadgroup.setOnline_status(online_status);
    		campaignadgroup.setOffline_type(offline_type);
    		campaignadgroup.setTotalgroups(Integer.parseInt(total_item));
    		
    		// A null item comes from a num_iid of 0 or from an exception thrown by the client
    		// call; the row then shows "-" and an empty avatar.
    		if(adCampaignItem==null){    		
    			campaignadgroup.setAdgroup_title("-");
    			campaignadgroup.setAdgroup_avatar("");
    		}else{
    			campaignadgroup.setAdgroup_title(adCampaignItem.getItem_title());
    			campaignadgroup.setAdgroup_avatar(adCampaignItem.getItem_avatar());
    		}
    		campaigngroups.add(campaignadgroup);
    	}    	
        return campaigngroups;
    }

    /**
     * 功能:获取推广宝贝信息
     * @param num_iid
     * @param userid
     * @return
     */
    private static CampaignItem getSimbaCampaignItem(String num_iid,Long userid){
    	// Declared final so the anonymous listener can fill it; this same object is returned after
    	// client.api returns.
    	final CampaignItem campaignItem=new CampaignItem();
		TopParameters topParams = new TopParameters();
		topParams.setMethod("taobao.item.get");
		topParams.addFields("title", "pic_url");
		topParams.addParam("num_iid", num_iid);
		// A num_iid of 0 returns null without a request. A non-numeric num_iid throws
		// NumberFormatException from Long.parseLong, outside the try.
		if(Long.parseLong(num_iid)==0){    	 
			return null;
		}else{
			try{
				// On success the title and pic_url come from item_get_response.item. A
				// JSONException leaves both unset, and onError or onException set only the title
				// to "-".
				client.api(topParams, userid, new TopApiListener() {
					@Override
					public void onComplete(JSONObject json) {
						try {
							JSONObject item = json.getJSONObject("item_get_response").getJSONObject("item");
							String title = item.getString("title");
							String pic_url=item.getString("pic_url");
							campaignItem.setItem_title(title);
							campaignItem.setItem_avatar(pic_url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(ApiError error) {
						campaignItem.setItem_title("-");
					}
					@Override
					public void onException(Exception e) {
						campaignItem.setItem_title("-");
					}
				}, false);
			}catch(Exception e){
				// Exceptions thrown by client.api itself, as opposed to those passed to
				// onException, make the method return null.
				e.printStackTrace();
				return null;
			}
			return campaignItem;
		}    	
    }

	/**
	 * 功能:获取或下载单元效果汇总报告
	 * @param campaignid
	 * @param adgroupid
	 * @param nick
	 * @param sessionkey
	 * @param pagenum
	 * @param pagesize
	 * @param starttime
	 * @param endtime
	 * @param searchtype
	 * @param source
	 * @param subwaytoken
	 * @return
	 */	
	public static TopConnectResult downloadAdGroupCustRpt(long campaignid,long adgroupid,String nick,
															String sessionkey,int pagenum, int pagesize,String starttime, String endtime,
															String searchtype,String source,String subwaytoken)
	{
		mSoapObject = ApiClient.getAdGroupRpt(campaignid, adgroupid, nick, sessionkey, pagenum, pagesize, starttime, endtime, searchtype, source, subwaytoken);
		return collectTPConnectResult(mSoapObject);
	}

	/**
	 * 功能:获取或下载单元流程报告
	 * @param campaignid
	 * @param adgroupid
	 * @param nick
	 * @param sessionkey
	 * @param pageno
	 * @param pagesize
	 * @param starttime
	 * @param endtime
	 * @param searchtype
	 * @param source
	 * @param subwaytoken
	 * @return
	 */
	public static TopConnectResult downloadAdGroupCustEffect(long campaignid,long adgroupid,String nick,
																String sessionkey,int pageno, int pagesize,String starttime, String endtime,
																String searchtype,String source,String subwaytoken)
	{
		mSoapObject = ApiClient.getAdGroupEffect(campaignid, adgroupid, nick, sessionkey, pageno, pagesize, starttime, endtime, searchtype, source, subwaytoken);
		return collectTPConnectResult(mSoapObject);
	}

	/**
	 * 功能:格式化JSON返回的单元的报表数据，返回展现量，点击率，交易金额，花费，投入产出比数据
	 * @param rptJson
	 * @param effectJson
	 * @return
	 */
	public static ArrayList<double[]> parseAdGroupCustRpt(JSONArray rptJson,JSONArray effectJson)
	{
		return parseCustRpt(rptJson, effectJson);
	}
	
	/**
	 * 功能:根据推广单元id获取或下载推广单元信息
	 * @param nick
	 * @param sessionKey
	 * @param adgroupids
	 * @param pageno
	 * @param pagesize
	 * @return
	 */
	public static TopConnectResult downloadSimbaAdgroupsbyadgroupid(
			String nick, String sessionKey, String adgroupids,
			long pageno, long pagesize){
		mSoapObject = ApiClient.getSimbaAdgroupsbyadgroupidsGet(nick,sessionKey,adgroupids,pageno,pagesize);
		return collectTPConnectResult(mSoapObject);	
	}
	
	/**
	 * 功能:更新单元信息
	 * @param nick
	 * @param sessionkey
	 * @param adgroupid
	 * @param defaultprice
	 * @param onlinestatus
	 * @return
	 */
	public static TopConnectResult updateSimbaAdgroup(String nick, String sessionkey,long adgroupid, long defaultprice, final String onlinestatus) {
		mSoapObject = ApiClient.setSimbaAdgroupUpdate(nick,sessionkey,adgroupid,defaultprice,onlinestatus);
		return collectTPConnectResult(mSoapObject);
	}
	
	/**
	 * 功能:调用API更新单元信息
	 * @param sellerid
	 * @param adgroup_id
	 * @param default_price
	 * @param online_status
	 * @return
	 */
	public static String updateSimbaAdgroupAPI(long sellerid,String adgroup_id,long default_price,final String online_status){
		TopParameters topParams = new TopParameters();
		HashMap<String, String> params =new HashMap<String, String>();
		// adgroup_id is taken as a string and sent unchanged, while default_price is converted
		// from long.
		params.put("adgroup_id", adgroup_id);
		params.put("default_price",String.valueOf(default_price));
		params.put("online_status", online_status);
		topParams.setMethod("taobao.simba.adgroup.update");
		topParams.setParams(params);
		updateErrorMsg = "";
		client.api(topParams, sellerid, new TopApiListener() {
			@Override
			public void onComplete(JSONObject json) {
				try {
					json.getJSONObject("simba_adgroup_update_response").getJSONObject("adgroup");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(ApiError error) {
				updateErrorMsg = error.getMsg();
			}
			@Override
			public void onException(Exception e) {
				updateErrorMsg = e.toString();
			}
		}, false);
		return updateErrorMsg;
	}
	
	/**
	 * 功能:解析报表
	 * @param rptJson
	 * @param effectJson
	 * @return
	 */
	private static ArrayList<double[]> parseCustRpt(JSONArray rptJson,JSONArray effectJson)
	{
		// Result order is impressions, ctr, pay, cost, rois, so index 2 is pay and index 3 is
		// cost; callers index by this order.
		ArrayList<double[]> custRptAll = new ArrayList<double[]>();
		double[] rois = new double[DATEAREA];	
		
		double[] impressions = formatRptData(rptJson,FETCH_DATATYPE_IMPR);//展现量
		double[] ctr = formatRptData(rptJson,FETCH_DATATYPE_CTR);//点击率
		double[] cost = formatRptData(rptJson,FETCH_DATATYPE_COST);//消费
		double[] pay = formatRptData(effectJson,FETCH_DATATYPE_PAY);//交易金额
		
		// Both series come from formatRptData, which returns DATEAREA entries for both, so the
		// ratio is computed day by day.
		if(cost.length==pay.length){
			for(int i=0;i<cost.length;i++){
				double roi=0;
				// A day with zero cost gets ratio 0 instead of a division by zero. For example,
				// pay 10 and cost 0 give 0.
				if(!(cost[i]==0)){
						roi=pay[i]/cost[i];
				}
				// Rounded half up to two decimals. For example, pay 10 and cost 3 give 3.333… and
				// store 3.33, while pay 12.5 and cost 5 give 2.5.
				rois[i]=new BigDecimal(roi).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			}
		}else{
			for(int i=0;i<cost.length;i++){
				rois[i]=0;
			}
		}
		custRptAll.add(impressions);
		custRptAll.add(ctr);
		custRptAll.add(pay);
		custRptAll.add(cost);
		custRptAll.add(rois);
		return custRptAll;
	}
	
	/**
	 * 功能:格式化报表数据
	 * @param rptJsonArray
	 * @param fetchtype
	 * @return
	 */	
	private static double[] formatRptData(JSONArray rptJsonArray,int fetchtype)
	{
		// One slot per day of the window; slot k matches dateArray[k], oldest day first.
		double[] dayTotals = new double[DATEAREA];
		String[] dateArray=getDateAreaArray(DATEAREA);
		// A null array, such as a report that was not fetched, yields an all-zero series of the
		// same length, so parseCustRpt still gets DATEAREA entries.
		if(rptJsonArray==null){
			for(int d=0;d<DATEAREA;d++){
				dayTotals[d]=0;
			}
			return dayTotals;
		}else{
		    for(int k=0;k<dateArray.length;k++){
		    	dayTotals[k]=0;
		    	String date = dateArray[k];		    	
		    	// Every row is scanned for every day, and rows with the same date are summed. Two
		    	// rows for one day with impressions 100 and 50 give 150 for that slot.
		    	for(int i=0;i<rptJsonArray.length();i++){
		    		try{
		    			JSONObject object = rptJsonArray.getJSONObject(i);
		    			String objectdate=object.getString("date"); 
		    			// Rows whose date string is not one of the window dates are ignored, so
		    			// the formats from getDateAreaArray and the report must match exactly.
		    			if(objectdate.equals(date)){
		    				if(fetchtype == FETCH_DATATYPE_IMPR){
		    					dayTotals[k] = dayTotals[k]+Double.parseDouble(object.getString("impressions"));
		    				}else if(fetchtype == FETCH_DATATYPE_CTR){
		    					// CTR values for the same day are added, not averaged, so two rows
		    					// with 1.5 and 2.0 give 3.5.
		    					dayTotals[k] = dayTotals[k]+Double.parseDouble(object.getString("ctr"));
		    				}else if(fetchtype == FETCH_DATATYPE_COST){
		    					// Cost is divided by 100 for display, so "250" becomes 2.5.
		    					dayTotals[k] = dayTotals[k]+(Double.parseDouble(object.getString("cost")))/100;
		    				}else if(fetchtype == FETCH_DATATYPE_PAY){ 
		    					double dpay;
		    					double idpay;
		    					// A literal "null" string for either pay field counts as 0. For
		    					// example, directpay "1500" with indirectpay "null" adds 15.0 for
		    					// that day.
		    					if(object.getString("directpay").equals("null")){
		    						dpay=0;
		    					}else{
		    						dpay=(Double.parseDouble(object.getString("directpay")));
		    					}
		    					if(object.getString("indirectpay").equals("null")){
		    						idpay=0;
		    					}else{
		    						idpay=(Double.parseDouble(object.getString("indirectpay")));
		    					}
		    					dayTotals[k] = dayTotals[k] +(dpay+idpay)/100;
		    				}	
		    			}	    		
					} catch (JSONException e) {
						// A row that fails JSON access is skipped, and the other rows of the same
						// day still add up. A non-numeric value throws NumberFormatException,
						// which this catch does not handle.
						e.printStackTrace();
					}	    		
		    	}
		    }
		}

		return dayTotals;
	}
		
	
	/**
	 * 功能:解析SOAP返回的报错
	 * @param object
	 * @return
	 */
	private static TopConnectResult collectTPConnectResult(SoapObject object){
		TopConnectResult innerResult = new TopConnectResult();
		
		// Both flags come from string properties of the reply, converted by StringUtils.toBool.
		isAPIError=StringUtils.toBool(mSoapObject.getProperty("isAPIError").toString());
		if(isAPIError)
		{
			innerResult.setIsAPIError(true);
			tpError=collectTPConnectError(object);
			innerResult.setConnectError(tpError);
		}
		
		
		// When both flags are true, the result keeps both flags, and the error built here replaces
		// the one set in the API branch.
		isLocalError=StringUtils.toBool(mSoapObject.getProperty("isLocalError").toString());
		if(isLocalError)
		{
			innerResult.setIsLocalError(true);
			tpError=collectTPConnectError(object);
			innerResult.setConnectError(tpError);
		}
		
		// Only a reply with neither flag carries the SOAP object; callers must check the flags
		// before reading it.
		if(!isLocalError&&!isAPIError)
		{
			innerResult.setIsAPIError(false);
			innerResult.setIsLocalError(false);
			innerResult.setConnectError(null);
			innerResult.setSoapObject(object);
		}
		return innerResult;
	}	
		
	/**
	 * 功能:解析SOAP返回特定的报错
	 * @param object
	 * @return
	 */
	private static TopConnectError collectTPConnectError(SoapObject object)
	{
		// Starts as an empty error, which is returned if neither message property exists or all
		// parsing fails.
		TopConnectError innerError= new TopConnectError();
		if(object.hasProperty("otherErrorMsg")){
			try {	
				// A message containing "<" is parsed as XML, any other message as SOAP error text;
				// the second argument tags it as the other-message kind.
				if(mSoapObject.getProperty("otherErrorMsg").toString().indexOf("<")!=-1){
					innerError=TopConnectError.parseXmlErrorMsg(mSoapObject.getProperty("otherErrorMsg").toString(),TopConnectError.TPCONNECT_ERRORMSG_OTHER);	
				}else{
					innerError=TopConnectError.parseSoapErrorMsg(mSoapObject.getProperty("otherErrorMsg").toString(),TopConnectError.TPCONNECT_ERRORMSG_OTHER);
				}					
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		
		// Parsed after otherErrorMsg, so when both are present the sub-message error replaces it.
		// If this parse throws, the earlier result is kept.
		if(object.hasProperty("subErrorMsg")){
			try {
				if(mSoapObject.getProperty("subErrorMsg").toString().indexOf("<")!=-1){
					innerError=TopConnectError.parseXmlErrorMsg(mSoapObject.getProperty("subErrorMsg").toString(),TopConnectError.TPCONNECT_ERRORMSG_SUB);
				}else{
					innerError=TopConnectError.parseSoapErrorMsg(mSoapObject.getProperty("subErrorMsg").toString(),TopConnectError.TPCONNECT_ERRORMSG_SUB);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		return innerError;
	}
	
	/**
	 * 功能:获取结束日期(前一天)
	 * @return
	 */
	public static String getEndDate(){
		// Yesterday, because the window from getDateAreaArray ends the day before today.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return StringUtils.toStatisticDateString(cal.getTime());
	}
	
	/**
	 * 功能:根据DATEAREA获取开始日期
	 * @param datearea
	 * @return
	 */
	public static String getStartDate(int datearea){
		// For the same datearea this equals the first entry of getDateAreaArray. With 30 it is
		// today minus 30 days, and getEndDate gives today minus 1, the last entry.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -(datearea));
		return StringUtils.toStatisticDateString(cal.getTime());
	}
	
	/**
	 * 功能:根据DATEAREA获取日期集合
	 * @param datearea
	 * @return
	 */
	public static String[] getDateAreaArray(int datearea){
		String[] dates=new String[datearea];
		// Fills oldest first. With datearea 3 the array is today minus 3, today minus 2, today
		// minus 1. A new Calendar is taken each pass, so a run that crosses midnight can shift
		// later entries by a day.
		for(int i=datearea;i>=1;i--){
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -(i));
			dates[datearea-i]=StringUtils.toStatisticDateString(cal.getTime());
		}
		return dates;
	}
	
	
	/**
	 * Turns a campaign's online, settle status and settle reason strings into a display label.
	 */
	public static String getCampaignStatus(String onlineStatus,String settleStatus,String settleReason){
		String lastStatus = null;
		// A manually paused campaign shows as paused whatever its settle fields say.
		if(onlineStatus.equals("offline")){
			lastStatus = "暂停";
		}else{
			// When either settle field is null the campaign counts as in progress. With both
			// present, a settle status other than "online" or "offline", including the empty
			// string from parseCampaigns, leaves the result null.
			if (settleReason != null && settleStatus != null) {
				if (settleStatus.equals("online")) {
					lastStatus = CAMPAIGN_STATUS_PROC;
				} else if (settleStatus.equals("offline")) {
					// Both the balance reason and the combined reason map to the balance-offline
					// label; any unmatched reason shows as paused.
					if (settleReason.equals(Campaign.CAMPAIGN_SETTLE_REASON1)) {
						lastStatus = "余额不足下线";
					} else if (settleReason.equals(Campaign.CAMPAIGN_SETTLE_REASON2)) {
						lastStatus = "日限额不足下线";
					} else if (settleReason.equals(Campaign.CAMPAIGN_SETTLE_REASON12)) {
						lastStatus = "余额不足下线";
					} else {
						lastStatus = "暂停";
					}
				}
			} else {
				lastStatus = CAMPAIGN_STATUS_PROC;
			}
		}
		return lastStatus;
	}
	
	/**
	 * offlineType is only read when onlineStatus is not "offline"; audit and CRM offline types get
	 * their own labels, and any other value shows as in progress.
	 */
	public static String getCampaignAdGroupStatus(String onlineStatus,String offlineType){
		String lastStatus;
		if (onlineStatus.equals("offline")){
			lastStatus = "暂停";
		}else{
			if(offlineType.equals("audit_offline")) {
				lastStatus = "排查下架";
			}else if(offlineType.equals("crm_offline")){
				lastStatus ="CRM下线";
			}else{
				lastStatus = CAMPAIGN_STATUS_PROC;
			}
		}
		return lastStatus;
	}
	
	/**
	 * Status 0 marks a message as unread; parseAccountMessages creates every message with status
	 * 0.
	 */
	public static int getMessageUnreadCount(ArrayList<Message> messages){
		int count=0;
		for(Message msg:messages){
			if(msg.getStatus()==0)
				count++;
		}
		return count;
	}
	
	private static int getNewRandomMessageId(int range){
		// Seeded from the current time, so calls within the same millisecond and with the same
		// range return the same id. The result lies from 0 to range minus 1.
		Random random = new Random(System.currentTimeMillis());  
		return random.nextInt(range);
	}
	
	/**
	 * A null price gives "-", and any other value gets the yuan unit appended, so "12.5" becomes
	 * "12.5元".
	 */
	public static String getFriendlyPrice(String price){
		String friendlyPrice="-";
		try{
			if (price == null) 
				return friendlyPrice;
			else 
				return price+"元";
		}
		catch(Exception e){
			
		}
		return friendlyPrice;
	}
}

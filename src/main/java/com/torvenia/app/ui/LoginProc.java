/*
 * Runs the login step that follows authorization. The listener from getAuthorizeListener turns the
 * access token into a User, stores its id, expiry and session key in the application properties,
 * then starts DownloadAccountTask. That task works on a background thread through a fixed order of
 * steps: auth signature, seller info, balance, campaigns, two report sets, chart parsing and
 * message building. After each finished step it calls publishProgress, so the UI thread can update
 * a tip line and a progress bar. Only the auth-signature step can stop the run; later failures are
 * recorded in ignoreErrorMap, the collected data is saved to the application context and Main is
 * opened.
 */
package com.torvenia.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.AppManager;
import com.torvenia.app.R;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.bean.Message;
import com.torvenia.app.bean.TopConnectError;
import com.torvenia.app.bean.TopConnectResult;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.CommonHelper;
import com.torvenia.app.common.StringUtils;
import com.torvenia.app.common.UIHelper;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.auth.AuthActivity;
import com.taobao.top.android.auth.AuthError;
import com.taobao.top.android.auth.AuthException;
import com.taobao.top.android.auth.AuthorizeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Activity that shows download progress while account data is fetched after authorization.
 */
public class LoginProc extends AuthActivity {
    
    /**
     * Step codes that doInBackground publishes in this order; onProgressUpdate maps each code to
     * the tip for the next step and a progress increment.
     */
    public static final int DOWNLOAD_STATUS_START = 0;
	public static final int DOWNLOAD_STATUS_AUTHSIGN = 1;
	public static final int DOWNLOAD_STATUS_FACE = 2;
	public static final int DOWNLOAD_STATUS_BALANCE = 3;
	public static final int DOWNLOAD_STATUS_CAMPAIGN = 4;
	public static final int DOWNLOAD_STATUS_STATISTIC1 = 5;
	public static final int DOWNLOAD_STATUS_STATISTIC2 = 6;
	public static final int DOWNLOAD_STATUS_STATISTIC3 = 7;
	public static final int DOWNLOAD_STATUS_MESSAGE = 8;
    
	/**
	 * Report window in days, passed to getStartDate and to both report downloads; the tip texts
	 * hard-code 30, so they would need to change with it.
	 */
	private static int DATEAREA = 30;
    /**
     * Returned from getTopAndroidClient, so the authorization base class works with this client
     * instance.
     */
    private TopAndroidClient client = TopAndroidClient
            .getAndroidClientByAppKey("YOUR_APP_KEY");
    private AppContext appContext;
    private String enddate;
    private String startdate;
    private ProgressBar mDownloadProgress;
    private TextView mDownloadTips;
    // 特殊错误处理
    private HashMap<String, String> ignoreErrorMap = new HashMap<String, String>();
    // 结果标示型
    private static TopConnectError topError = null;
    /**
     * Static, so one result slot is shared by every LoginProc instance; each download step
     * overwrites it and checks its error flags straight after, before the next call.
     */
    private static TopConnectResult topResult = null;
    /**
     * Read from the auth-signature reply; both report downloads need it, and it is persisted as
     * user.subwaytoken.
     */
    private String subwaytoken;
    /**
     * Stays "-" unless the balance download succeeds.
     */
    private String balance = "-";
    private ArrayList<Campaign> campaigns = new ArrayList<Campaign>();
    /**
     * Each stays null when its reply body is exactly "{}" and is then passed as null to
     * parseAccountCustRpt.
     */
    private JSONArray custRptJson;
    private JSONArray custEffectJson;
    private ArrayList<double[]> custAccountRptAll;
    /**
     * Starts empty, so the saved initmsgcount is 0 when message parsing fails.
     */
    private ArrayList<Message> messages = new ArrayList<Message>();
    /**
     * Built from the token in onComplete, then replaced by downloadAccountSellerInfor if that call
     * returns; its avatar and nick are what get saved.
     */
    private User mLoginUser;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginprocess);
        // Registered here and removed again in onDestroy.
        AppManager.getAppManager().addActivity(this);
        appContext = (AppContext)getApplication();

        // 下载布局
        mDownloadTips = (TextView) findViewById(R.id.download_tips);
        mDownloadProgress = (ProgressBar) findViewById(R.id.download_progress);

        MobclickAgent.onError(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

  @Override
  protected TopAndroidClient getTopAndroidClient() {
    return client;
  }

  @Override
  protected AuthorizeListener getAuthorizeListener() {
    return new AuthorizeListener() { // 只需要实现这三个回调函数
      @Override
      public void onComplete(AccessToken token) {
        appContext = (AppContext)getApplication();
        
        // Sub-account values win: the sub-account id and nick are used whenever present, otherwise
        // the main-account ones.
        String uid;
        if(token.getAdditionalInformation().get("sub_taobao_user_id") == null)
        {
          uid = (String)token.getAdditionalInformation().get("taobao_user_id");
        }else{
          uid = (String)token.getAdditionalInformation().get("sub_taobao_user_id");
        }
        
        String nick;
        if(token.getAdditionalInformation().get("sub_taobao_user_nick") == null)
        {
          nick = (String)token.getAdditionalInformation().get("taobao_user_nick");
        }else{
          nick = (String)token.getAdditionalInformation().get("sub_taobao_user_nick");
        }        
        // r2_expires_in is a count of seconds held as a string; a token starting at 10:00 with
        // "3600" gets an end of 11:00, since 3600 * 1000 ms is added.
        String expiresIn = (String)token.getAdditionalInformation().get("r2_expires_in");
        Date startDate = token.getStartDate();
        Date endDate = new Date(startDate.getTime() + Long.parseLong(expiresIn) * 1000);
        
        // This user carries the token data into the download task as its only parameter.
        mLoginUser = new User();
        mLoginUser.setNick(nick);
        mLoginUser.setUserID(uid);
        mLoginUser.setExpiresIn(Long.valueOf(expiresIn));
        mLoginUser.setStart(StringUtils.toDateString(startDate));
        mLoginUser.setEnd(StringUtils.toDateString(endDate));
        mLoginUser.setSessionkey(token.getValue());
        
        // 这里直接存储到应用程序全局变量中
        appContext.setProperty("user.uid", uid);
        appContext.setProperty("user.expires", expiresIn);
        appContext.setProperty("user.startdate", StringUtils.toDateString(startDate));
        appContext.setProperty("user.enddate", StringUtils.toDateString(endDate));
        appContext.setProperty("user.sessionkey", token.getValue());
        
        // The account download starts only for a nonzero uid, read as a long like everywhere else.
        // A missing uid or a uid of 0 leaves this screen open with no task and no error toast.
        if(uid != null && Long.parseLong(uid) != 0){
          // 执行下载操作
          DownloadAccountTask mDownloadAccountTask = new DownloadAccountTask();
          mDownloadAccountTask.execute(mLoginUser);
        }
      }
      
      @Override
      public void onError(AuthError error) {
        // Both failure callbacks act the same way: a toast with duration argument 5000, close this
        // screen, then log the user out.
        UIHelper.ToastMessage(LoginProc.this, getString(R.string.global_error_auth), 5000);
        finish();
        appContext.Logout();
      }

      @Override
      public void onAuthException(AuthException exception) {
        UIHelper.ToastMessage(LoginProc.this, getString(R.string.global_error_auth), 5000);
        finish();
        appContext.Logout();
      }
    };
  }
  
  /**
   * @Description: 获取账号基础数据 + 创建message
   */
  public class DownloadAccountTask extends AsyncTask<User, Integer, Integer> {

    /**
     * Runs on the UI thread before doInBackground and stamps the six refresh-time keys with the
     * current time, each from its own new Date().
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // 初始化刷新时间
      appContext.setProperty("refreshtime.account", StringUtils.toRefreshDateString(new Date()));
      appContext.setProperty("refreshtime.campaign", StringUtils.toRefreshDateString(new Date()));
      appContext.setProperty("refreshtime.campaigndetail", StringUtils.toRefreshDateString(new Date()));
      appContext.setProperty("refreshtime.campaigngroup", StringUtils.toRefreshDateString(new Date()));
      appContext.setProperty("refreshtime.campaigngroupdetail", StringUtils.toRefreshDateString(new Date()));
      appContext.setProperty("refreshtime.message", StringUtils.toRefreshDateString(new Date()));      
    }

    @Override
    protected Integer doInBackground(User... params) {
      // Only the first argument is read; a null user returns 1 before any progress is published,
      // and with no error_fatal entry onPostExecute shows the general auth error.
      User userProc = params[0]; // 传递的参数
      if(userProc == null){
        return 1;
      }
      
      publishProgress(DOWNLOAD_STATUS_START);
      
      try {
        // 用户身份的详细信息也要重新下载
        topResult = CommonHelper.downloadSimbaLoginAuthsign(userProc.getNick(), userProc.getSessionkey());
        // The only fatal step: an API or local error stores its sub-error message under
        // error_fatal and ends the task with 1, so no later download runs without a subway token.
        if(topResult.getIsAPIError() || topResult.getIsLocalError()){
          ignoreErrorMap.put("error_fatal", topResult.getConnectError().getSubErrorMsg());
          return 1;
        }else{
          subwaytoken = topResult.getSoapObject().getProperty("SubwayToken").toString();
          publishProgress(DOWNLOAD_STATUS_AUTHSIGN);
        }        
      } catch (Exception e) {
        // An exception here also returns 1 but records nothing, so onPostExecute reports it as a
        // general auth error.
        e.printStackTrace();
        return 1;
      }
      
      try {
        // If this throws, mLoginUser keeps the token-built user from onComplete and the sequence
        // goes on.
        mLoginUser = CommonHelper.downloadAccountSellerInfor(Long.valueOf(userProc.getUserID()));        
        publishProgress(DOWNLOAD_STATUS_FACE);        
      } catch (Exception e) {
          ignoreErrorMap.put("error_single", "用户名称头像下载错误");
          e.printStackTrace();
      }

      try {
        // A failed balance download records no error here. The balance then stays "-", so
        // Double.parseDouble later throws and the message step records error_chart.
        topResult = CommonHelper.downloadAccountBalance(userProc.getNick(), userProc.getSessionkey());
        if(!topResult.getIsAPIError() && !topResult.getIsLocalError()){
          balance = topResult.getSoapObject().getProperty("Balance").toString();
          publishProgress(DOWNLOAD_STATUS_BALANCE);
        }
      } catch (Exception e) {
          // 不处理该项错误
          e.printStackTrace();
      }
      
      try {
        // On failure campaigns stays the empty list, which still goes to parseAccountMessages and
        // saveObject.
        topResult = CommonHelper.downloadAccountSimbaCampaigns(userProc.getNick(), userProc.getSessionkey());
        if(!topResult.getIsAPIError() && !topResult.getIsLocalError()){
          campaigns = CommonHelper.parseCampaigns(topResult.getSoapObject());
          publishProgress(DOWNLOAD_STATUS_CAMPAIGN);
        } else {
          ignoreErrorMap.put("error_list", "账户推广计划下载错误");
        }
      } catch (Exception e) {
          ignoreErrorMap.put("error_list", "账户推广计划下载错误");
          e.printStackTrace();
      }
      
      // Both report calls share this window, computed once from DATEAREA.
      enddate = CommonHelper.getEndDate();
      startdate = CommonHelper.getStartDate(DATEAREA);
      try {
        topResult = CommonHelper.downloadAccountCustRpt(userProc.getNick(), 1, DATEAREA, 
            startdate, enddate, 
            "", "SUMMARY", 
            subwaytoken, userProc.getSessionkey());
        if(!topResult.getIsAPIError() && !topResult.getIsLocalError()){
          String jsonStr = topResult.getSoapObject().getProperty("josnStr").toString();
          // A body of exactly "{}" is a JSON object, not an array, so it is skipped instead of
          // being passed to JSONArray, which would throw on it.
          if(!jsonStr.equals("{}")){
            custRptJson = new JSONArray(jsonStr);
          }
          publishProgress(DOWNLOAD_STATUS_STATISTIC1);
        } else {
          ignoreErrorMap.put("error_rpt", "账户报表数据下载错误");
        }
      } catch (Exception e) {
          ignoreErrorMap.put("error_rpt", "账户报表数据下载错误");
          e.printStackTrace();
      }
      
      try {
        // Same call shape as the report step; failures reuse the error_rpt key, so a second
        // failure overwrites the first message, while onPostExecute only checks whether the map
        // has entries.
        topResult = CommonHelper.downloadAccountCustEffect(userProc.getNick(), 1, DATEAREA, 
            startdate, enddate, 
            "", "SUMMARY", 
            subwaytoken, userProc.getSessionkey());
        if(!topResult.getIsAPIError() && !topResult.getIsLocalError()){
          String jsonStr = topResult.getSoapObject().getProperty("josnStr").toString();
          if(!jsonStr.equals("{}")){
            custEffectJson = new JSONArray(jsonStr);
          }          
          publishProgress(DOWNLOAD_STATUS_STATISTIC2);
        } else {
          ignoreErrorMap.put("error_rpt", "账户转化数据下载错误");
        }
      } catch (Exception e) {
          ignoreErrorMap.put("error_rpt", "账户转化数据下载错误");
          e.printStackTrace();
      }
      
      try {
        // Combines both report arrays; it runs even if either download failed, and any exception
        // becomes error_chart.
        custAccountRptAll = CommonHelper.parseAccountCustRpt(custRptJson, custEffectJson);
        publishProgress(DOWNLOAD_STATUS_STATISTIC3);
      } catch (Exception e) {
          ignoreErrorMap.put("error_chart", "账户报表数据解析错误");
          e.printStackTrace();
      }
      
      try {
        // Shares the error_chart key with the chart step, so a failure here replaces that step's
        // message.
        messages = CommonHelper.parseAccountMessages(campaigns, Double.parseDouble(balance));
        publishProgress(DOWNLOAD_STATUS_MESSAGE);
      } catch (Exception e) {
          ignoreErrorMap.put("error_chart", "账户体检结果解析错误");
          e.printStackTrace();
      }
      
      try {
        // 静态化所有数据
        appContext.setProperty("user.uid", userProc.getUserID());
        // mLoginUser is null here only if downloadAccountSellerInfor returned null; then the
        // avatar is blank and the nick comes from the token.
        if(mLoginUser != null){
          appContext.setProperty("user.avatar", mLoginUser.getAvatar());
          appContext.setProperty("user.nick", mLoginUser.getNick());
        }else{
          appContext.setProperty("user.avatar", "");
          appContext.setProperty("user.nick", userProc.getNick());
        }
        appContext.setProperty("user.balance", balance);
        appContext.setProperty("user.subwaytoken", subwaytoken);
        appContext.saveObject(campaigns, "campaigns");
        appContext.saveObject(custAccountRptAll, "custaccountrpt");
        appContext.saveObject(messages, "custmessages");
        appContext.setProperty("user.initmsgcount", String.valueOf(messages.size()));
      } catch (Exception e) {
          ignoreErrorMap.put("error_save", "数据静态化错误");
          e.printStackTrace();
      }
      
      // Reached whenever the auth signature succeeded; every later failure is only recorded, so 0
      // always leads to Main.
      return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Each code shows the tip for the step that comes next; START moves the bar by nothing,
        // and the other increments 10+10+20+15+15+10+10+10 add up to 100 when every step reports.
        if(values[0] == DOWNLOAD_STATUS_START){
          mDownloadTips.setText("获取用户登陆权限签名...");
        }else if(values[0] == DOWNLOAD_STATUS_AUTHSIGN){
          mDownloadTips.setText("下载直通车账户对应头像...");
          mDownloadProgress.incrementProgressBy(10);
        }else if(values[0] == DOWNLOAD_STATUS_FACE){
          mDownloadTips.setText("下载直通车账户实时余额...");
          mDownloadProgress.incrementProgressBy(10);
        }else if(values[0] == DOWNLOAD_STATUS_BALANCE){
          mDownloadTips.setText("下载直通车账户推广计划...");
          mDownloadProgress.incrementProgressBy(20);
        }else if(values[0] == DOWNLOAD_STATUS_CAMPAIGN){
          mDownloadTips.setText("下载直通车账户最近30天报表数据...");
          mDownloadProgress.incrementProgressBy(15);
        }else if(values[0] == DOWNLOAD_STATUS_STATISTIC1){
          mDownloadTips.setText("下载直通车账户最近30天效果数据...");
          mDownloadProgress.incrementProgressBy(15);
        }else if(values[0] == DOWNLOAD_STATUS_STATISTIC2){
          mDownloadTips.setText("解析直通车账户最近30天图表数据...");
          mDownloadProgress.incrementProgressBy(10);
        }else if(values[0] == DOWNLOAD_STATUS_STATISTIC3){
          mDownloadTips.setText("解析直通车账户体检结果...");
          mDownloadProgress.incrementProgressBy(10);
        }else if(values[0] == DOWNLOAD_STATUS_MESSAGE){
          // The last step only advances the bar, since the task finishes right after it.
          mDownloadProgress.incrementProgressBy(10);
        }
    }

    @Override
    protected void onPostExecute(Integer results) {
        super.onPostExecute(results);

        // Within one run, result 1 with a non-empty map comes only from the auth-signature error
        // branch; one known sub-error text gets a specific toast, and any other closes the screen
        // without one.
        if (results == 1) //执行错误
        {
          if(ignoreErrorMap.size() != 0){
            // 判定执行错误的提示信息
            if("无法根据nick获取直通车帐号信息".equals(ignoreErrorMap.get("error_fatal")))
            {
              UIHelper.ToastMessage(appContext, "您尚未开通直通车，不能使用该服务。", 5000);
            }
            
            finish();
            appContext.Logout();
          } else {
            // 验证错误，提示并结束
            UIHelper.ToastMessage(appContext, getString(R.string.global_error_auth), 5000);
            finish();
            appContext.Logout();
          }
        } else { // 成功并跳转
          // 所有非致命错误均弹窗提示
          if(ignoreErrorMap.size() != 0){
            // One generic toast covers all recorded non-fatal errors, without naming which steps
            // failed.
            UIHelper.ToastMessage(appContext, getString(R.string.global_error_ignore), 2000);
          }
          // 跳转Main页面
          Intent intent = new Intent(LoginProc.this, Main.class);
          startActivity(intent);
          // Finishing after starting Main means Back does not return here, and onDestroy then
          // removes this activity from AppManager.
          finish();
        }        
    }
  }
}

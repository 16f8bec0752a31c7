/*
 * Shows one ad group of a campaign, passed in through the launching intent, and lets the user
 * change its default bid or switch it on and off. On start and on each tap of the refresh icon,
 * CampaignGroupDetailTask downloads the group's current price and status plus DATEAREA periods of
 * report and conversion data. It stores the parsed series through AppContext, reads them back, and
 * draws a line chart showing one series at a time, chosen by five radio buttons.
 * CampaignGroupDetailUpdateTask sends one change per run and, on an empty reply, updates the view
 * and the static CampaignAdGroup in place. The tag on the loading spinner is a mode flag that both
 * tasks' onPostExecute read.
 */
package com.torvenia.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.bean.CampaignAdGroup;
import com.torvenia.app.bean.TopConnectError;
import com.torvenia.app.bean.TopConnectResult;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.CommonHelper;
import com.torvenia.app.common.LineChartHelper;
import com.torvenia.app.common.StringUtils;
import com.torvenia.app.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taobao.top.android.tool.widgets.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.ksoap2.serialization.SoapObject;

public class CampaignAdGroupDetailActivity extends BaseActivity{
	protected  ImageLoader imageLoader =ImageLoader.getInstance();
	/**
	 * Collects one message per failed step of the latest detail refresh, keyed by step; after a
	 * refresh, an empty map means every step worked.
	 */
	private HashMap<String, String> ignoreErrorMap=new HashMap<String, String>();
	/**
	 * Shared by all three downloads in a refresh; each call overwrites it, so only the result just
	 * fetched is read.
	 */
	private static TopConnectResult topResult;
	private static TopConnectError topError;
	/**
	 * Static, so a later onCreate of this activity replaces the campaign and group that both tasks
	 * read and write.
	 */
	private static Campaign mCampaign;
	private static CampaignAdGroup mCampaignAdGroup;
	private User mLoginUser;
	/**
	 * Length of the chart window: the report is requested for this many periods and every x array
	 * holds this many points.
	 */
	private static int DATEAREA=30;
	
	private TextView mCampaignTitle;
	private TextView mCampaignAdGroupTitle;
	private TextView mCampaignAdGroupPrice;
	private TextView mCampaignAdGroupStatus;
	private ImageView mCampaignAdGroupAvatar;
	private ImageView mCampaignAdGroupStatusSwitch;
	private ImageView mCampaignAdGroupEdit;
	/**
	 * Passed as the update task's only parameter and also written to the spinner's tag for
	 * onPostExecute to read back; the detail task uses the same tag, with 1 for the first load and
	 * 2 for a manual refresh.
	 */
	public static final int UPDATE_AREA_BUDGET = 1;
	public static final int UPDATE_AREA_STATUS = 2;
	private CampaignGroupDetailUpdateTask mCampaignAdGroupDetailUpdateTask;
	private Button mEditCampaignAdGroupDetailButton;
	private EditText mEditCampaignAdGroupPrice;
	/**
	 * Raw text the user typed, in yuan; the update task reads it on its background thread and its
	 * onPostExecute replaces it with the formatted price.
	 */
	private String newbudget;
	private LinearLayout ll_edit_panel;

	
	private LinearLayout mCampaignGroupChartLayout;
	private TextView mRefreshTime;
	private ImageView mRefresh;
	private ProgressBar mLoading;
	private View mChartloadingView;
	/**
	 * One series per chart tab, indexed by tab position 0 to 4.
	 */
	private ArrayList<double[]> custCampaignAdGroupRptAll;
	private JSONArray custCampaignAdGroupRptJson;
	private JSONArray custCampaignAdGroupEffectJson;
	private Button mBack;
	private TextView mBarTitle;
	private RadioButton mChart1;
	private RadioButton mChart2;
	private RadioButton mChart3;
	private RadioButton mChart4;
	private RadioButton mChart5;
	private RadioButton[] mNavButtons;
	/**
	 * Must equal the size of mNavButtons and the number of series the tabs can pick.
	 */
	private int mNavViewCount=5;
	private  int mCurNavSel=0;
	private String startdate;
	private String enddate;
	/**
	 * Kept in step with the drawable shown on the status switch.
	 */
	private int intImageResource=0;
	private AppContext appContext;
	private Toolbar mToolbar;
 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaigngroupdetail);
		appContext = (AppContext) getApplication();
		// Both extras must be present, and the key strings are looked up exactly as written here.
		mCampaign = (Campaign) getIntent().getExtras().getSerializable("camopaign");
		mCampaignAdGroup = (CampaignAdGroup) getIntent().getExtras().getSerializable("campaigngroup");
		mLoginUser=appContext.getLoginUser();

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCampaignGroupChartLayout = (LinearLayout) findViewById(R.id.chartcontent);
		mChartloadingView = inflater.inflate(R.layout.loadingdialog,null);
		
		// The tab buttons must exist before initCampaignGroupInfo starts the first download, since
		// its onPostExecute checks them and attaches their listeners.
		initChartNavBar();
		initCampaignGroupInfo();
		FrameLayout rootView = (FrameLayout)findViewById(R.id.root);
		// The user id is parsed as a long here and in the update task, so a non-numeric id throws
		// NumberFormatException.
		mToolbar = Toolbar.build(this, "YOUR_APP_KEY", "tkcappcallback://authresult",rootView, Toolbar.HandleType.TAOBAO,Long.parseLong(mLoginUser.getUserID()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toolbar is told about resume and pause so it follows the activity's lifecycle.
		mToolbar.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mToolbar.onActivityPuase();
	}

	private void initCampaignGroupInfo() {
		mBarTitle = (TextView) findViewById(R.id.actionbar_title);
		mBarTitle.setText(getString(R.string.global_title_campaigngroup));
		mBack = (Button) findViewById(R.id.button_back);
		mBack.setOnClickListener(UIHelper.finish(this));
		
		mRefreshTime = (TextView) findViewById(R.id.refreshtime);
		// Stamps the refresh time for key 5 before showing it, so the label gives the moment the
		// screen opened.
		appContext.saveLastRefreshTime(5);
		mRefreshTime.setText(getString(R.string.global_refresh_tips)+ appContext.getLastRefreshTime(5));
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mLoading = (ProgressBar) findViewById(R.id.loading);
		mRefresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CampaignGroupDetailTask mCampaignGroupDetailTask =new CampaignGroupDetailTask();
	        	mCampaignGroupDetailTask.execute();
	        	// Tag 2 marks a manual refresh, which makes onPostExecute restamp the time and
	        	// toast the outcome; setting it after execute is enough because onPostExecute runs
	        	// on this same UI thread only after this handler returns.
	        	mLoading.setTag(2);
			}
		});
		
		mCampaignTitle = (TextView) findViewById(R.id.campaign_title);
		mCampaignAdGroupAvatar = (ImageView) findViewById(R.id.campaigngroup_listitem_face);
		mCampaignAdGroupTitle = (TextView) findViewById(R.id.campaigngroup_item_title);
		mCampaignAdGroupPrice = (TextView) findViewById(R.id.campaigngroup_item_price);
		mCampaignAdGroupStatus = (TextView) findViewById(R.id.campaigngroup_item_status);
		mCampaignAdGroupStatusSwitch = (ImageView) findViewById(R.id.edit_status);
		mEditCampaignAdGroupPrice = (EditText) findViewById(R.id.edit_price);
		mEditCampaignAdGroupDetailButton= (Button) findViewById(R.id.edit_button);
		String avatar_url=mCampaignAdGroup.getAdgroup_avatar();
		if(avatar_url!=null&&!avatar_url.equals(""))
		{
			imageLoader.displayImage(avatar_url, mCampaignAdGroupAvatar);
		}			
		mCampaignTitle.setText(mCampaign.getTitle());
		mCampaignAdGroupTitle.setText(mCampaignAdGroup.getAdgroup_title());

		mCampaignAdGroupEdit = (ImageView) findViewById(R.id.campaigngroup_item_edit);
		mCampaignAdGroupEdit.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// The panel is looked up on the first tap and kept, which is why the update task
				// checks it for null.
				ll_edit_panel = (LinearLayout)findViewById(R.id.editpanel); 
				if(ll_edit_panel.isShown()){
					ll_edit_panel.setVisibility(View.GONE);
				}else{
					ll_edit_panel.setVisibility(View.VISIBLE);
				}
			}
		});
		mCampaignAdGroupStatusSwitch.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				mCampaignAdGroupDetailUpdateTask=new CampaignGroupDetailUpdateTask();
				mCampaignAdGroupDetailUpdateTask.execute(UPDATE_AREA_STATUS);
				
			}
		});
		mEditCampaignAdGroupDetailButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				// An empty entry, or one that is no number such as a lone ".", is refused before any
				// parsing happens.
				newbudget = mEditCampaignAdGroupPrice.getText().toString();
				// Accepts digits with an optional point and fraction, or a fraction alone: "12",
				// "12.", "12.5" and ".5" all pass.
				if (!newbudget.matches("\\d+\\.?\\d*|\\.\\d+")) {
					UIHelper.ToastMessage(appContext, "请输入默认出价");
				} else {
					// The entry is in yuan, so ×100 gives fen: "0.04" gives 4 and is refused,
					// "0.05" gives 5 and is sent.
					if (Double.parseDouble(newbudget)*100 < 5) {
						UIHelper.ToastMessage(appContext, "日限额不能低于5分");
					} else {
				    	mCampaignAdGroupDetailUpdateTask=new CampaignGroupDetailUpdateTask();
				    	mCampaignAdGroupDetailUpdateTask.execute(UPDATE_AREA_BUDGET);
					}
				}
			}
		});
		
		CampaignGroupDetailTask mCampaignGroupDetailTask = new CampaignGroupDetailTask();
		mCampaignGroupDetailTask.execute();
        // Tag 1 marks the first load, so its onPostExecute draws the screen without the refresh
        // toast.
        mLoading.setTag(1);
	}
	
	private void initChartNavBar() {
		mChart1 = (RadioButton) findViewById(R.id.schart1);
		mChart2 = (RadioButton) findViewById(R.id.schart2);
		mChart3 = (RadioButton) findViewById(R.id.schart3);
		mChart4 = (RadioButton) findViewById(R.id.schart4);
		mChart5 = (RadioButton) findViewById(R.id.schart5);
		// An index in this array is the tab position, used as the button tag, the series index and
		// mCurNavSel.
		mNavButtons=new RadioButton[mNavViewCount];
		mNavButtons[0]=mChart1;
		mNavButtons[1]=mChart2;
		mNavButtons[2]=mChart3;
		mNavButtons[3]=mChart4;
		mNavButtons[4]=mChart5;			
		mNavButtons[0].setChecked(true);
	}

	/**
	 * Draws series 0 of rptall into the chart area and rebinds every tab to redraw its own series;
	 * a null list only shows the load-failed toast.
	 */
	private void renderCampaignAdGroupDetailChart(final ArrayList<double[]> rptall) {
		if (rptall != null) {
			// A one-element array so the click listeners can change the unit label in place; the
			// same array object is passed to every createChartView call.
			final String[] titles = { "" };		
			final List<double[]> x = new ArrayList<double[]>();
			final List<double[]> values = new ArrayList<double[]>();
			x.clear();	
			for (int i = 0; i < titles.length; i++) {
				double[] xvalues = new double[DATEAREA];
				// Fills the x axis with -23 to 6 for DATEAREA 30: j = -23 lands at index 0 and j =
				// 6 at index 29.
				for (int j = 7 - DATEAREA; j <= 6; j++) {
					xvalues[DATEAREA + j - 7] = j;
				}
				x.add(xvalues);
			}		
			for (int i = 0; i < mNavViewCount; i++) {
				// The tag gives the listener its tab position; setting a click listener also makes
				// the button clickable again after onPreExecute disabled it, so when rptall is
				// null the tabs stay disabled.
				mNavButtons[i].setTag(i);
				mNavButtons[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						switch (pos) {
						case 0:
							titles[0]="";
							break;
						case 1:
							titles[0]="单位:%";
							break;
						case 2:
							titles[0]="单位:元";
							break;
						case 3:
							titles[0]="单位:元";
							break;
						case 4:
							titles[0]="";
							break;
						}
						// rptall must hold at least five series, since each tab reads the one at
						// its own position.
						double[] series=rptall.get(pos);
						// values is reused for every redraw, so it is cleared to keep only the
						// chosen series.
						values.clear();
						values.add(series);		
						LineChartHelper.createChartView(appContext,
								mCampaignGroupChartLayout, titles, x, values,DATEAREA);
						setCurPoint(pos);
					}
				});
			}
			// The first draw always shows series 0, matching the first tab that onPostExecute
			// checks.
			double[] impressions=rptall.get(0);
			values.clear();
			values.add(impressions);	
			LineChartHelper.createChartView(appContext,
					mCampaignGroupChartLayout, titles, x, values,DATEAREA);
		} else {
			UIHelper.ToastMessage(appContext, "报表加载失败，请刷新重新加载");
		}
	}
	
	private void setCurPoint(int index) {
		// Ignores out-of-range indexes and a repeat tap on the current tab; otherwise it unchecks
		// the previous tab through mCurNavSel, so that field must track the checked one.
		if (index < 0 || index > mNavViewCount - 1 || mCurNavSel == index)
			return;
		mNavButtons[mCurNavSel].setChecked(false);
		mNavButtons[index].setChecked(true);
		mCurNavSel = index;
	} 
	
	private void setAllNavPoint(Boolean clickable) {
		// Turns clicking on or off for all tabs; the detail task turns it off while loading.
		for (int i = 0; i < mNavViewCount; i++) {
			mNavButtons[i].setClickable(clickable);
		}
	}
	
	/**
	 * Loads the group's price and status and its report series on a background thread, then
	 * repaints the whole detail view; each step catches its own failure so later steps still run.
	 */
	public class CampaignGroupDetailTask extends AsyncTask<Void, Void, Void>{
		protected void onPreExecute() {
			super.onPreExecute();
			mRefresh.setVisibility(View.GONE); 
			mLoading.setVisibility(View.VISIBLE);		
			setAllNavPoint(false);
			// errors of the previous refresh are cleared
			ignoreErrorMap.clear();
			mCampaignGroupChartLayout.removeAllViews();
			// The chart area shows the inflated loading view until onPostExecute clears it.
			mCampaignGroupChartLayout.addView(mChartloadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		@Override
		protected Void doInBackground(Void... params) {	
			try {			
				topResult=CommonHelper.downloadSimbaAdgroupsbyadgroupid(mLoginUser.getNick(), mLoginUser.getSessionkey(), mCampaignAdGroup.getAdgroup_id(), 1L, 1L);
				if(topResult.getIsAPIError()||topResult.getIsLocalError()){
					// A flagged result records the error but does not stop the report downloads
					// below.
					ignoreErrorMap.put("error_single", "推广计划宝贝信息下载错误");
				}else{	
					SoapObject soapReturn = topResult.getSoapObject();	
					SoapObject adGroupPageObject = (SoapObject) soapReturn.getProperty("ADGroupPage");
					SoapObject adGroupsListObject = (SoapObject) adGroupPageObject.getProperty("adgroup_list");		
					// Copies price and status onto the shared group; if the list holds several
					// entries, the last one's values remain.
					for (int i = 0; i < adGroupsListObject.getPropertyCount(); i++) {
					    SoapObject adGroupObject = (SoapObject) adGroupsListObject.getProperty(i);
					    String default_price = adGroupObject.getProperty("default_price").toString();
					    String online_status = adGroupObject.getProperty("online_status").toString();
					    String offline_type = adGroupObject.getProperty("offline_type").toString();
					    mCampaignAdGroup.setDefault_price(default_price);
					    mCampaignAdGroup.setOnline_status(online_status);
					    mCampaignAdGroup.setOffline_type(offline_type);
					}
				}				
			}catch (Exception e) {
				ignoreErrorMap.put("error_single", "推广计划宝贝信息下载错误");
				e.printStackTrace();
			}
			
			// Both dates are kept in fields and used by the two report downloads that follow.
			enddate=CommonHelper.getEndDate();	
			startdate=CommonHelper.getStartDate(DATEAREA);
			try {			
				topResult = CommonHelper.downloadAdGroupCustRpt(
				  Long.parseLong(mCampaign.getId()), Long.parseLong(mCampaignAdGroup.getAdgroup_id()), mLoginUser.getNick(),mLoginUser.getSessionkey(), 1,
				  DATEAREA, startdate, enddate, "SUMMARY", "SUMMARY", mLoginUser.getSubwaytoken());
				if(topResult.getIsAPIError()||topResult.getIsLocalError()){	
					ignoreErrorMap.put("error_rpt", "推广计划宝贝报表数据下载错误");
				}else{	
					String json = topResult.getSoapObject().getProperty("josnStr").toString();
					// A bare "{}" means no rows and is stored as null, since a JSONArray cannot be
					// built from object text.
					if (json.equals("{}")){
						custCampaignAdGroupRptJson=null;
					}else{
						custCampaignAdGroupRptJson = new JSONArray(json);	
					}	
				}
			}catch (Exception e) {
				ignoreErrorMap.put("error_rpt", "推广计划宝贝报表数据下载错误");
				e.printStackTrace();
			}
			
			try {			
				topResult = CommonHelper.downloadAdGroupCustEffect(
				  Long.parseLong(mCampaign.getId()), Long.parseLong(mCampaignAdGroup.getAdgroup_id()), mLoginUser.getNick(),mLoginUser.getSessionkey(), 1,
				  DATEAREA, startdate, enddate, "SUMMARY", "SUMMARY", mLoginUser.getSubwaytoken());
				if(topResult.getIsAPIError()||topResult.getIsLocalError()){	
					ignoreErrorMap.put("error_effect", "推广计划宝贝转化数据下载错误");
				}else{	
					String json = topResult.getSoapObject().getProperty("josnStr").toString();
					if (json.equals("{}")){
						custCampaignAdGroupEffectJson=null;
					}else{
						custCampaignAdGroupEffectJson = new JSONArray(json);	
					}	
				}
			}catch (Exception e) {
				ignoreErrorMap.put("error_effect", "推广计划宝贝转化数据下载错误");
				e.printStackTrace();
			}		
			
			try {
				// A failed download leaves the array from the earlier refresh in its field, or
				// null on the first run, and that is what gets parsed here.
				custCampaignAdGroupRptAll=CommonHelper.parseAdGroupCustRpt(custCampaignAdGroupRptJson,custCampaignAdGroupEffectJson);
				// The series reach onPostExecute only through this saved copy; if parsing throws,
				// nothing is saved and the key keeps whatever an earlier refresh stored.
				appContext.saveObject(custCampaignAdGroupRptAll,"custcampaigngrouprpt"+mCampaignAdGroup.getAdgroup_id());
			} catch (Exception e) {
				ignoreErrorMap.put("error_chart", "推广计划宝贝报表数据解析错误");
				e.printStackTrace();
			}
			return null;		
		}
			
		@Override
		protected void onPostExecute(Void results) {
			super.onPostExecute(results);
			mRefresh.setVisibility(View.VISIBLE); 
			mLoading.setVisibility(View.GONE);
			mCampaignGroupChartLayout.removeAllViews();
			// The edit icon is made visible once a download has finished.
			mCampaignAdGroupEdit.setVisibility(View.VISIBLE);
			
			mNavButtons[0].setChecked(true);
			// Resets the selected tab to 0 to match the series the chart draws first.
			mCurNavSel = 0;
			// The chart is drawn from the copy stored under "custcampaigngrouprpt" and this ad
			// group's id, not from the field. A null read ends in the "load failed" toast inside
			// renderCampaignAdGroupDetailChart.
			custCampaignAdGroupRptAll=(ArrayList<double[]>) appContext.readObject("custcampaigngrouprpt"+mCampaignAdGroup.getAdgroup_id());	
			renderCampaignAdGroupDetailChart(custCampaignAdGroupRptAll);			
			
			// default_price holds fen, as the update task writes Math.round(yuan*100) into it, so
			// it is formatted with divisor 100.0 to show yuan.
			String price=StringUtils.toPriceString(mCampaignAdGroup.getDefault_price(),100.0)+"元";
			mCampaignAdGroupPrice.setText(price);
			// The same text becomes the edit field's hint, so the current bid shows while the
			// field is empty.
			mEditCampaignAdGroupPrice.setHint(price);
			String curCampaignAdGroupStatus= CommonHelper.getCampaignAdGroupStatus(mCampaignAdGroup.getOnline_status(),mCampaignAdGroup.getOffline_type());
			// Any status other than the active one is shown in red.
			if(!curCampaignAdGroupStatus.equals("推广中")){
				mCampaignAdGroupStatus.setTextColor(Color.RED);
			}else{
				mCampaignAdGroupStatus.setTextColor(Color.GRAY);
			}
			mCampaignAdGroupStatus.setText(curCampaignAdGroupStatus);
			// The switch reflects only online_status; offline_type affects just the status text.
			if(mCampaignAdGroup.getOnline_status().equals("online")){
				mCampaignAdGroupStatusSwitch.setImageResource(R.drawable.btn_switch_open);
				intImageResource= R.drawable.btn_switch_open;
			}else{
				mCampaignAdGroupStatusSwitch.setImageResource(R.drawable.btn_switch_close);
				intImageResource= R.drawable.btn_switch_close;
			}			
		
			// Only a manual refresh restamps the time and toasts; the first load stays silent even
			// when steps failed.
			if(StringUtils.toInt(mLoading.getTag()) == 2){
				appContext.saveLastRefreshTime(5);
				mRefreshTime.setText(getString(R.string.global_refresh_tips)+ appContext.getLastRefreshTime(5));
				if(ignoreErrorMap.size()==0){
					UIHelper.ToastMessage(appContext, "推广中的宝贝已刷新");
				}else{
					// Any entry in ignoreErrorMap gives one generic message, passed 5000 as its
					// last argument.
					UIHelper.ToastMessage(appContext,getString(R.string.global_error_system),5000);
				}
			}		
		}
	}
	
	/**
	 * Runs one change per execute, chosen by its Integer parameter, and returns an empty string on
	 * success or a message to show.
	 */
	public class CampaignGroupDetailUpdateTask extends AsyncTask<Integer, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike the detail task, this one leaves the tabs and the chart as they are.
			mRefresh.setVisibility(View.GONE); 
			mLoading.setVisibility(View.VISIBLE);
		}
	
		@Override
		protected String doInBackground(Integer... params) {
			String returnMsg = "";
			int updateArea = params[0];
			try {
				if(updateArea==UPDATE_AREA_BUDGET){
					// Set here so onPostExecute knows which change ran; it overwrites the detail
					// task's tag of 1 or 2.
					mLoading.setTag(UPDATE_AREA_BUDGET);
					// Rounded to the nearest fen, so "0.5" is sent as 50 and "1.15" as 115.
					returnMsg=CommonHelper.updateSimbaAdgroupAPI(Long.parseLong(mLoginUser.getUserID()),mCampaignAdGroup.getAdgroup_id(),Math.round(Double.parseDouble(newbudget)*100),mCampaignAdGroup.getOnline_status());					
				}else if(updateArea==UPDATE_AREA_STATUS){
					mLoading.setTag(UPDATE_AREA_STATUS);
					String switchstatus = "";
					// Requests the opposite of the current status and resends the stored default
					// price unchanged, which must be a whole number of fen for parseLong.
					if(mCampaignAdGroup.getOnline_status().equalsIgnoreCase("online")){
						switchstatus="offline";
					}else{
						switchstatus="online";
					}
					returnMsg=CommonHelper.updateSimbaAdgroupAPI(Long.parseLong(mLoginUser.getUserID()),mCampaignAdGroup.getAdgroup_id(),Long.parseLong(mCampaignAdGroup.getDefault_price()),switchstatus);
				}
			} catch (Exception e) {
				// Any exception, including a parse failure, becomes the generic system error
				// message shown by onPostExecute.
				returnMsg=getString(R.string.global_error_system);
				e.printStackTrace();
			}
			return returnMsg;
		}

		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			mRefresh.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			if(StringUtils.toInt(mLoading.getTag()) == UPDATE_AREA_BUDGET){
				// An empty reply means success; any other text is shown as it is.
				if(results.equals("")){	
					// Stores the fen value that was sent, keeping default_price in the unit the
					// status update and the display expect.
					mCampaignAdGroup.setDefault_price(String.valueOf(Math.round(Double.parseDouble(newbudget)*100)));
					// The divisor 1.0 formats the typed yuan value without scaling it, matching
					// what was sent after the ×100.
					newbudget=StringUtils.toPriceString(newbudget,1.0);
					mCampaignAdGroupPrice.setText(newbudget+"元");
					UIHelper.ToastMessage(appContext, "默认出价已更新为"+newbudget+"元");
				}else{
					UIHelper.ToastMessage(appContext, results);
				}
			}else if(StringUtils.toInt(mLoading.getTag()) == UPDATE_AREA_STATUS){
				if(results.equals("")){									
					// online_status still holds the old state here, so offline means the group was
					// just switched on.
					if(mCampaignAdGroup.getOnline_status().equalsIgnoreCase("offline")){
						mCampaignAdGroupStatusSwitch.setImageResource(R.drawable.btn_switch_open);
						intImageResource= R.drawable.btn_switch_open;
						mCampaignAdGroup.setOnline_status("online");
						mCampaignAdGroupStatus.setText("推广中");
						mCampaignAdGroupStatus.setTextColor(Color.GRAY);
						UIHelper.ToastMessage(appContext, "宝贝推广中");
					}else{
						mCampaignAdGroupStatusSwitch.setImageResource(R.drawable.btn_switch_close);
						intImageResource= R.drawable.btn_switch_close;
						mCampaignAdGroup.setOnline_status("offline");
						mCampaignAdGroupStatus.setText("暂停");
						mCampaignAdGroupStatus.setTextColor(Color.RED);
						UIHelper.ToastMessage(appContext, "宝贝已暂停推广");
					}
				}else{
					UIHelper.ToastMessage(appContext, results);
				}
			}		
			// the edit panel is only looked up once the edit icon has been tapped
			if(ll_edit_panel!=null){
				ll_edit_panel.setVisibility(View.GONE);
			}
			// Hides the keyboard opened by the price field after either kind of update, whatever
			// its outcome.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditCampaignAdGroupPrice.getWindowToken(), 0);
		}
	}
	
}

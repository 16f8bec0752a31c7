/*
 * Shows one campaign's name, status and daily budget plus a switchable 30-day line chart, and lets
 * the user change the budget or switch the campaign online or offline. CampaignDetailTask
 * downloads the budget, the campaign, the report data and the conversion data on a background
 * thread. Each failed step adds an entry to ignoreErrorMap, and the parsed series are cached under
 * a key that holds the campaign id. Its onPostExecute reads that cache back and hands it to
 * renderChart, which binds the five radio buttons to the series. CampaignUpdateTask sends a budget
 * or status change. The tag on mLoading records which action started the running task, and both
 * onPostExecute methods branch on that tag.
 */
package com.torvenia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.bean.TopConnectError;
import com.torvenia.app.bean.TopConnectResult;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.CommonHelper;
import com.torvenia.app.common.LineChartHelper;
import com.torvenia.app.common.StringUtils;
import com.torvenia.app.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.ksoap2.serialization.SoapObject;

public class CampaignDetailFragment extends BaseFragment {
	public final static int OPTYPE_UPDATE_BUDGET=1;//update the daily budget
	public final static int OPTYPE_UPDATE_STATUS=2;//update the online status
	//areas refreshed after an update
	public final static int UPDATE_AREA_BUDGET = 1;
	public final static int UPDATE_AREA_STATUS = 2;
	/**
	 * Set by newInstance to the instance it most recently created. Being static, it is shared
	 * across all instances.
	 */
	private static CampaignDetailFragment mCampaignDetailFragment;
	private Campaign mCampaign;
	/**
	 * Holds the response of each download step in turn, so each step reads it right after its own
	 * call.
	 */
	private static TopConnectResult tpResult;
	private static TopConnectError tpError;
	private AppContext appContext;
	private FragmentTransaction mFragmentTransaction;
	/**
	 * The date range for the report downloads is recomputed from DATEAREA on every load.
	 */
	private String enddate;
	private String startdate;
	private String title;
	private String online_status;
	private String settle_status;
	private String settle_reason;
	/**
	 * Holds the raw downloaded budget until onPostExecute replaces it with the text from
	 * StringUtils.toPriceString. If a download fails, it keeps the previous run's value.
	 */
	private String budget;
	/**
	 * Holds the text typed into the budget field. The edit button sets it, and the update task
	 * reads it both in the background and in onPostExecute.
	 */
	private String newbudget;
	private String curCampaignStatus;
	/**
	 * Sent back unchanged through mCampaign.getIssmooth when the budget is updated.
	 */
	private Boolean issmooth;
	/**
	 * Number of days covered by the downloads, and the number of points on each chart series.
	 */
	private static int DATEAREA=30;
	private TextView mRefreshTime;
	private ImageView mRefresh;
	private ProgressBar mLoading;
	private View mChartloadingView;
	private User mLoginUser;
	private LinearLayout mChartLayout;
	private TextView mCampaignName;
	private TextView mCampaignStatus;
	private TextView mCampaignPrice;
	private Button mButtonToCampaignGroup;
	private ImageView mCampaignStatusSwitch;
	private ImageView mCampaignEdit;
	private EditText mEditCampaignPrice;
	private Button mEditCampaignButton;
	private LinearLayout ll_edit_panel;
	private CampaignUpdateTask mCampaignUpdateTask;
	private JSONArray custCampaignRptJson;
	private JSONArray custCampaignEffectJson;
	private View contentView;
	/**
	 * Maps each failed load step to a message. It is cleared before each load, and any entry turns
	 * the manual-refresh success toast into a system error toast.
	 */
	private HashMap<String,String> ignoreErrorMap=new HashMap<String,String>();
	/**
	 * One series per chart button. The list index matches the button position.
	 */
	private ArrayList<double[]> custCampaignRptAll;
	private TextView mBarTitle;
	private Button mBack;
	private RadioButton mChart1;
	private RadioButton mChart2;
	private RadioButton mChart3;
	private RadioButton mChart4;
	private RadioButton mChart5;
	private RadioButton mNavButtons[];
	private int mNavViewCount = 5;
	private int mCurNavSel = 0;
	/**
	 * Tracks the drawable currently shown on the status switch, and is updated wherever the switch
	 * image changes.
	 */
	private int intImageResource=0;
	public static CampaignDetailFragment newInstance(Campaign campaign) {
		// The campaign goes in the fragment's arguments, so each instance keeps its own, also when
		// it is created again. onCreate reads it before initView needs it.
		mCampaignDetailFragment = new CampaignDetailFragment();
		Bundle args=new Bundle();
		args.putSerializable("campaign", campaign);
		mCampaignDetailFragment.setArguments(args);
		return mCampaignDetailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext=(AppContext) getActivity().getApplication();
		mLoginUser=appContext.getLoginUser();
		// mCampaign is changed in place by both tasks, so the views always show the latest
		// downloaded or updated values.
		mCampaign=(Campaign) getArguments().getSerializable("campaign");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and set up once per instance. If the network is down at that
		// moment, initView skips only the first download, and refresh loads it later.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_campaigndetail, container, false);
			mChartLayout=(LinearLayout) contentView.findViewById(R.id.chartcontent);
			mChartloadingView = inflater.inflate(R.layout.loadingdialog, container, false);
			initChartNavBar(contentView);
			initView(contentView);
		}
		//the cached contentView may only have one parent, so detach it from the previous one
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if(parent!=null){
			parent.removeView(contentView);
		}
		return contentView;
	}

	/**
	 * Fills the header from the campaign passed in, wires every click handler and starts the first
	 * load. onCreateView calls it once per instance, after initChartNavBar.
	 */
	private void initView(View v){
		mBarTitle=(TextView)v.findViewById(R.id.actionbar_title);
		mBarTitle.setText(getString(R.string.global_title_campaign));
		mBack=(Button)v.findViewById(R.id.button_back);
		mBack.setOnClickListener(fragmentBackClickListener);
		mRefreshTime=(TextView)v.findViewById(R.id.refreshtime);
		// Uses refresh-time slot 3, the same slot onPostExecute writes after a manual refresh.
		appContext.saveLastRefreshTime(3);
		mRefreshTime.setText(getString(R.string.global_refresh_tips)+appContext.getLastRefreshTime(3));
		mRefresh=(ImageView)v.findViewById(R.id.refresh);
		mLoading=(ProgressBar)v.findViewById(R.id.loading);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CampaignDetailTask mCampaignDetailTask=new CampaignDetailTask();
				mCampaignDetailTask.execute();
				// Tag 2 marks a manual refresh. The tag is set before onPostExecute can run,
				// because that method is posted to this same UI thread.
				mLoading.setTag(2);
			}
		});
		mCampaignName=(TextView) v.findViewById(R.id.campaign_title);
		mCampaignStatus=(TextView) v.findViewById(R.id.campaign_status);
		mCampaignPrice=(TextView) v.findViewById(R.id.campaign_price);
		mButtonToCampaignGroup=(Button) v.findViewById(R.id.button_showcampaignggroup);
		mCampaignStatusSwitch=(ImageView) v.findViewById(R.id.edit_status);
		mEditCampaignPrice=(EditText) v.findViewById(R.id.edit_price);
		mEditCampaignButton=(Button) v.findViewById(R.id.edit_button);
		mCampaignName.setText(mCampaign.getTitle());
		// CommonHelper combines the online status with the settle status and settle reason into
		// one display text.
		curCampaignStatus=CommonHelper.getCampaignStatus(mCampaign.getOnlineStatus(), mCampaign.getSettleStatus(), mCampaign.getSettleReason());
		mCampaignStatus.setText(curCampaignStatus);
		// Gray is used only when the text equals this one fixed status string. Every other status
		// is shown in red.
		if(curCampaignStatus.equals("\u63a8\u5e7f\u4e2d")){
			mCampaignStatus.setTextColor(Color.GRAY);
		}else{
			mCampaignStatus.setTextColor(Color.RED);
		}
		// Any value other than "offline" is normalized to "online", so the update task's toggle
		// only ever sees these two values.
		if(mCampaign.getOnlineStatus().equals("offline")){
			mCampaignStatusSwitch.setImageResource(R.drawable.btn_switch_close);
			intImageResource=R.drawable.btn_switch_close;
			mCampaign.setOnlineStatus("offline");
		}else{
			mCampaignStatusSwitch.setImageResource(R.drawable.btn_switch_open);
			intImageResource=R.drawable.btn_switch_open;
			mCampaign.setOnlineStatus("online");
		}
		mCampaignEdit=(ImageView) v.findViewById(R.id.campaign_edit);
		mCampaignEdit.setOnClickListener(new View.OnClickListener() {
			//show or hide the edit panel
			@Override
			public void onClick(View v) {
				// The panel is first looked up here, so ll_edit_panel stays null until the edit
				// icon has been clicked once.
				ll_edit_panel = (LinearLayout)contentView.findViewById(R.id.editpanel);
				if (ll_edit_panel.isShown()){
					ll_edit_panel.setVisibility(View.GONE);
				}else{
					ll_edit_panel.setVisibility(View.VISIBLE);
				}
			}
		});
		mButtonToCampaignGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(appContext, CampaignAdGroupActivity.class);
					Bundle bundle=new Bundle();
					// The receiving activity has to read the campaign back under this exact key.
					bundle.putSerializable("camopaign", mCampaign);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		mCampaignStatusSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task decides the toggle direction later, from mCampaign's online status at
				// the time it runs.
				mCampaignUpdateTask=new CampaignUpdateTask();
				mCampaignUpdateTask.execute(OPTYPE_UPDATE_STATUS);
			}
		});
		mEditCampaignButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				newbudget=mEditCampaignPrice.getText().toString();
				// Empty input shows one toast, and values below 30 show another. For example, "25"
				// is rejected and "30" is sent.
				if(newbudget.equals("")){
					UIHelper.ToastMessage(appContext, "\u8bf7\u8f93\u5165\u65e5\u9650\u989d");
				}else if(Long.parseLong(newbudget)<30){
					UIHelper.ToastMessage(appContext, "\u65e5\u9650\u989d\u4e0d\u80fd\u4f4e\u4e8e30\u5143");
				}else{
					// newbudget must already be set when the task runs, since the task reads the
					// field and not the text box.
					mCampaignUpdateTask=new CampaignUpdateTask();
					mCampaignUpdateTask.execute(OPTYPE_UPDATE_BUDGET);
				}
			}
		});
		//initial load of the campaign details and chart data, when the network is up
		if(appContext.isNetworkConnected()){
			CampaignDetailTask mCampaignDetailTask=new CampaignDetailTask();
			mCampaignDetailTask.execute();
			// Tag 1 marks the initial load, so onPostExecute skips the refresh-only block.
			mLoading.setTag(1);
		}
	}

	private void initChartNavBar(View v) {
		mChart1=(RadioButton)v.findViewById(R.id.schart1);
		mChart2=(RadioButton)v.findViewById(R.id.schart2);
		mChart3=(RadioButton)v.findViewById(R.id.schart3);
		mChart4=(RadioButton)v.findViewById(R.id.schart4);
		mChart5=(RadioButton)v.findViewById(R.id.schart5);
		mNavButtons = new RadioButton[mNavViewCount];
		mNavButtons[0] = mChart1;
		mNavButtons[1] = mChart2;
		mNavButtons[2] = mChart3;
		mNavButtons[3] = mChart4;
		mNavButtons[4] = mChart5;
		// Button 0 starts checked to match the series renderChart draws first.
		mNavButtons[0].setChecked(true);
		mCurNavSel = 0;
	}

	/**
	 * Builds one shared x axis and binds each nav button to its series in rptall. It assumes
	 * rptall has an entry for each of the mNavViewCount positions.
	 */
	private void renderChart(ArrayList<double[]> rptall){
		String[] titles = { "" };
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		if(rptall!=null){
			x.clear();
			for (int i = 0; i < titles.length; i++) {
				// With DATEAREA at 30, j runs from -23 to 6 and is stored at indices 0 to 29. The
				// axis therefore reads -23, -22, ... 6.
				double[] xvalues = new double[DATEAREA];
				for (int j = 7-DATEAREA; j <= 6; j++) {
					xvalues[DATEAREA+j-7] = j;
				}
				x.add(xvalues);
			}
			// Listeners are rebound on every render, so each one uses this render's rptall, x and
			// values. They also re-enable the buttons that onPreExecute disabled.
			for (int i = 0; i < mNavViewCount; i++) {
				mNavButtons[i].setTag(i);
				mNavButtons[i].setClickable(true);
				mNavButtons[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						//unit label of the selected series
						switch (pos) {
							case 0:
								titles[0] = "";
								break;
							case 1:
								titles[0] = "\u5355\u4f4d:%";
								break;
							case 2:
								titles[0] = "\u5355\u4f4d:\u5143";
								break;
							case 3:
								titles[0] = "\u5355\u4f4d:\u5143";
								break;
							case 4:
								titles[0] = "";
								break;
						}
						double[] series = rptall.get(pos);
						// values is reused, so it is cleared first to keep exactly one series on
						// the chart.
						values.clear();
						values.add(series);
						LineChartHelper.createChartView(appContext,mChartLayout,titles,x,values,DATEAREA);
						setCurPoint(pos);
					}
				});
			}
			//draw the first series initially
			double[] impressions=rptall.get(0);
			values.clear();
			values.add(impressions);
			LineChartHelper.createChartView(appContext,mChartLayout, titles, x, values, DATEAREA);
		}else{
			// A null list, for example when nothing was cached under the campaign key, only shows
			// a toast. The chart area stays empty.
			UIHelper.ToastMessage(appContext, "\u62a5\u8868\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u5237\u65b0\u91cd\u65b0\u52a0\u8f7d");
		}
	}

	/**
	 * Out-of-range indexes and the current selection are ignored. Otherwise it unchecks the
	 * previously selected button and checks the new one.
	 */
	private void setCurPoint(int index) {
		if (index < 0 || index > mNavViewCount - 1 || mCurNavSel == index)
			return;
		mNavButtons[mCurNavSel].setChecked(false);
		mNavButtons[index].setChecked(true);
		mCurNavSel = index;
	}
	/**
	 * The load task calls this with false so no series can be picked while data is loading.
	 * renderChart makes the buttons clickable again.
	 */
	private void setAllNavPoint(Boolean clickable){
		for(int i=0;i<mNavViewCount;i++){
			mNavButtons[i].setClickable(clickable);
		}
	}
	private View.OnClickListener fragmentBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStack();
		};
	};

	/**
	 * Runs four downloads, each in its own try block, so one failure does not stop the others. It
	 * then parses and caches the chart series, and onPostExecute fills the views.
	 */
	public class CampaignDetailTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRefresh.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			setAllNavPoint(false);
			// errors of the previous run are cleared
			ignoreErrorMap.clear();
			// A loading view holds the chart's place until onPostExecute clears the area.
			mChartLayout.removeAllViews();
			mChartLayout.addView(mChartloadingView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {//campaign daily budget
				// The campaign id is parsed from text. A parse failure is caught and recorded like
				// any download error.
				tpResult = CommonHelper.downloadSimbaCampaignBudget(mLoginUser.getNick(),mLoginUser.getSessionkey(),Long.parseLong(mCampaign.getId()));
				// On either error flag, the budget fields keep the previous run's values.
				if(tpResult.getIsAPIError()||tpResult.getIsLocalError()){
					ignoreErrorMap.put("error_budget", "\u63a8\u5e7f\u8ba1\u5212\u65e5\u9650\u989d\u4e0b\u8f7d\u9519\u8bef");
				}else{
					SoapObject campaignbudget=(SoapObject) tpResult.getSoapObject().getProperty("CampaignBudget");
					budget=campaignbudget.getProperty("budget").toString();
					// Boolean.parseBoolean yields true only for the text "true", ignoring case.
					// Any other value gives false.
					issmooth=Boolean.parseBoolean(campaignbudget.getProperty("is_smooth").toString());
					mCampaign.setBudget(budget);
					mCampaign.setIssmooth(issmooth);
				}
			} catch (Exception e) {
				ignoreErrorMap.put("error_budget", "\u63a8\u5e7f\u8ba1\u5212\u65e5\u9650\u989d\u4e0b\u8f7d\u9519\u8bef");
				e.printStackTrace();
			}
			try {//single campaign information
				tpResult=CommonHelper.downloadCampaignByCampaignId(mLoginUser.getNick(),mLoginUser.getSessionkey(),Long.parseLong(mCampaign.getId()));
				if(tpResult.getIsAPIError()||tpResult.getIsLocalError()){
					ignoreErrorMap.put("error_single", "\u63a8\u5e7f\u8ba1\u5212\u4fe1\u606f\u4e0b\u8f7d\u9519\u8bef");
				}else{
					SoapObject campaignObject=(SoapObject) tpResult.getSoapObject().getProperty("Campaign");
					title=campaignObject.getProperty("title").toString();
					online_status=campaignObject.getProperty("online_status").toString();
					// The settle fields are overwritten only when present in the response.
					// Otherwise the earlier values are kept.
					if(campaignObject.hasProperty("settle_reason"))settle_reason=campaignObject.getProperty("settle_reason").toString();
					if(campaignObject.hasProperty("settle_status"))settle_status=campaignObject.getProperty("settle_status").toString();
					mCampaign.setTitle(title);
					mCampaign.setOnlineStatus(online_status);
					mCampaign.setSettleStatus(settle_status);
					mCampaign.setSettleReason(settle_reason);
				}
			} catch (Exception e) {
				ignoreErrorMap.put("error_single", "\u63a8\u5e7f\u8ba1\u5212\u4fe1\u606f\u4e0b\u8f7d\u9519\u8bef");
				e.printStackTrace();
			}
			//report data
			enddate=CommonHelper.getEndDate();
			startdate=CommonHelper.getStartDate(DATEAREA);
			try {
				tpResult=CommonHelper.downloadCampaignCustRpt(Long.parseLong(mCampaign.getId()),1,DATEAREA,mLoginUser.getNick(),
																startdate,enddate,"SUMMARY","SUMMARY",mLoginUser.getSubwaytoken(),
																mLoginUser.getSessionkey());
				if(tpResult.getIsAPIError()||tpResult.getIsLocalError()){
					ignoreErrorMap.put("error_rpt", "\u63a8\u5e7f\u8ba1\u5212\u62a5\u8868\u6570\u636e\u4e0b\u8f7d\u9519\u8bef");
				}else{
					String json=tpResult.getSoapObject().getProperty("josnStr").toString();
					// The text "{}" means no data. In that case the array becomes null and is
					// passed as null to the parser.
					if(json.equals("{}")){
						custCampaignRptJson=null;
					}else{
						custCampaignRptJson=new JSONArray(json);
					}
				}
			} catch (Exception e) {
				ignoreErrorMap.put("error_rpt", "\u63a8\u5e7f\u8ba1\u5212\u62a5\u8868\u6570\u636e\u4e0b\u8f7d\u9519\u8bef");
				e.printStackTrace();
			}
			//conversion data
			try {
				tpResult=CommonHelper.downloadCampaignCustEffect(Long.parseLong(mCampaign.getId()),1,DATEAREA,mLoginUser.getNick(),
																	startdate,enddate,"SUMMARY","SUMMARY",mLoginUser.getSubwaytoken(),
																	mLoginUser.getSessionkey());
				if(tpResult.getIsAPIError()||tpResult.getIsLocalError()){
					ignoreErrorMap.put("error_effect", "\u63a8\u5e7f\u8ba1\u5212\u8f6c\u5316\u6570\u636e\u4e0b\u8f7d\u9519\u8bef");
				}else{
					String json=tpResult.getSoapObject().getProperty("josnStr").toString();
					if(json.equals("{}")){
						custCampaignEffectJson=null;
					}else{
						custCampaignEffectJson=new JSONArray(json);
					}
				}
			} catch (Exception e) {
				ignoreErrorMap.put("error_effect", "\u63a8\u5e7f\u8ba1\u5212\u8f6c\u5316\u6570\u636e\u4e0b\u8f7d\u9519\u8bef");
				e.printStackTrace();
			}
			//parse the downloaded json data and cache the result
			try{
				// Combines the report array and the conversion array into the per-button series.
				// Either array may be null, or left over from a failed earlier step.
				custCampaignRptAll=CommonHelper.parseCampaignCustRpt(custCampaignRptJson, custCampaignEffectJson);
				// onPostExecute reads the series back under this key rather than using the field.
				// The key holds the campaign id, so another campaign's series is never drawn here.
				appContext.saveObject(custCampaignRptAll, "custcampaignrpt"+mCampaign.getId());
			}catch(Exception e){
				ignoreErrorMap.put("error_chart", "\u63a8\u5e7f\u8ba1\u5212\u62a5\u8868\u6570\u636e\u89e3\u6790\u9519\u8bef");
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void results) {
			super.onPostExecute(results);
			mRefresh.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			mChartLayout.removeAllViews();
			// Runs after every load, whether it was the initial load or a manual refresh.
			budget=StringUtils.toPriceString(budget, 1);
			mCampaignPrice.setText(CommonHelper.getFriendlyPrice(budget));
			mEditCampaignPrice.setHint(CommonHelper.getFriendlyPrice(budget));
			// The edit icon becomes visible only after a load has finished.
			mCampaignEdit.setVisibility(ImageView.VISIBLE);
			// Resets the selection to button 0, matching the series renderChart draws first.
			mNavButtons[0].setChecked(true);
			mCurNavSel = 0;
			custCampaignRptAll=(ArrayList<double[]>) appContext.readObject("custcampaignrpt"+mCampaign.getId());
			renderChart(custCampaignRptAll);
			// Runs only when the tag is 2. Tag 1 from the initial load leaves the header as
			// initView set it.
			if(StringUtils.toInt(mLoading.getTag())==2){
				mCampaignPrice.setText(CommonHelper.getFriendlyPrice(budget));
				mCampaignName.setText(mCampaign.getTitle());
				curCampaignStatus=CommonHelper.getCampaignStatus(mCampaign.getOnlineStatus(), mCampaign.getSettleStatus(), mCampaign.getSettleReason());
				mCampaignStatus.setText(curCampaignStatus);
				// Colors by the status text, as initView does.
				if(curCampaignStatus.equals("\u63a8\u5e7f\u4e2d")){
					mCampaignStatus.setTextColor(Color.GRAY);
				}else{
					mCampaignStatus.setTextColor(Color.RED);
				}
				appContext.saveLastRefreshTime(3);
				mRefreshTime.setText(appContext.getString(R.string.global_refresh_tips)+appContext.getLastRefreshTime(3));
				// Shows the success toast only if every step succeeded. Otherwise it shows the
				// system error message for 5000.
				if(ignoreErrorMap.size()==0){
					UIHelper.ToastMessage(appContext, "\u8ba1\u5212\u8be6\u60c5\u5df2\u5237\u65b0");
				}else{
					UIHelper.ToastMessage(appContext, appContext.getString(R.string.global_error_system), 5000);
				}
			}
		}
	}

	/**
	 * Takes one op type, either OPTYPE_UPDATE_BUDGET or OPTYPE_UPDATE_STATUS, and returns the API
	 * message. An empty message means success.
	 */
	public class CampaignUpdateTask extends AsyncTask<Integer, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRefresh.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Integer... params) {
			// Stays empty on success. Any non-empty text, including the system error set in the
			// catch block, counts as a failure.
			String returnMsg = "";
			int optype=params[0];
			try {
				if(optype==OPTYPE_UPDATE_BUDGET){
					// The tag carries the op type so onPostExecute knows which views to update.
					mLoading.setTag(OPTYPE_UPDATE_BUDGET);
					returnMsg=CommonHelper.updateSimbaCampaignBudgetAPI(Long.parseLong(mLoginUser.getUserID()), Long.parseLong(mCampaign.getId()),newbudget,mCampaign.getIssmooth());
				}else if(optype== OPTYPE_UPDATE_STATUS){
					mLoading.setTag(OPTYPE_UPDATE_STATUS);
					String switchstatus = "";
					// The target status is the opposite of the current one: "online" becomes
					// "offline", and any other value becomes "online".
					if(mCampaign.getOnlineStatus().equalsIgnoreCase("online")){
						switchstatus="offline";
					}else{
						switchstatus="online";
					}
					returnMsg=CommonHelper.updateSimbaCampaignAPI(Long.valueOf(mLoginUser.getUserID()),Long.valueOf(mCampaign.getId()),mCampaign.getTitle(),switchstatus);
				}
			} catch (Exception e) {
				returnMsg=appContext.getString(R.string.global_error_system);
				e.printStackTrace();
			}
			return returnMsg;
		}

		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);
			mRefresh.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			// Unlike the load task, the views here are updated from local values rather than
			// downloaded again.
			if(StringUtils.toInt(mLoading.getTag())==OPTYPE_UPDATE_BUDGET){
				if(results.equals("")){
					// The shown price comes from the entered text. mCampaign's stored budget is
					// not changed.
					mCampaignPrice.setText(CommonHelper.getFriendlyPrice(newbudget));
					UIHelper.ToastMessage(appContext, "\u65e5\u9650\u989d\u5df2\u66f4\u65b0\u4e3a"+newbudget+"\u5143");
				}else{
					UIHelper.ToastMessage(appContext, appContext.getString(R.string.global_error_system), 5000);
				}
			}else if(StringUtils.toInt(mLoading.getTag())==OPTYPE_UPDATE_STATUS){
				if(results.equals("")){
					// mCampaign still holds the status from before the switch, so "offline" here
					// means the campaign has just gone online. The status text is set directly
					// instead of through CommonHelper.getCampaignStatus.
					if(mCampaign.getOnlineStatus().equalsIgnoreCase("offline")){
						mCampaignStatusSwitch.setImageResource(R.drawable.btn_switch_open);
						intImageResource=R.drawable.btn_switch_open;
						mCampaign.setOnlineStatus("online");
						mCampaignStatus.setText("\u63a8\u5e7f\u4e2d");
						mCampaignStatus.setTextColor(Color.GRAY);
						UIHelper.ToastMessage(appContext, "\u8ba1\u5212\u63a8\u5e7f\u4e2d");
					}else{
						mCampaignStatusSwitch.setImageResource(R.drawable.btn_switch_close);
						intImageResource=R.drawable.btn_switch_close;
						mCampaign.setOnlineStatus("offline");
						mCampaignStatus.setText("\u6682\u505c");
						mCampaignStatus.setTextColor(Color.RED);
						UIHelper.ToastMessage(appContext, "\u8ba1\u5212\u5df2\u6682\u505c");
					}
				}else{
					UIHelper.ToastMessage(appContext, appContext.getString(R.string.global_error_system), 5000);
				}
			}
			//the edit panel is only looked up once it has been opened
			if(ll_edit_panel!=null){
				ll_edit_panel.setVisibility(View.GONE);
			}
			// Hides the keyboard left open by the budget field, only when some view has focus. The
			// fragment may have left its activity while the update ran.
			InputMethodManager imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus=getActivity()==null?null:getActivity().getCurrentFocus();
			if(focus!=null){
				imm.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}

/*
 * Shows the logged-in account's name, balance and avatar, and draws a 30-day line chart from a
 * report list stored locally under "custaccountrpt". Five radio tabs choose which series of that
 * list is drawn. The refresh icon starts RefreshAccountTask, which downloads the balance, report
 * and conversion data in the background and parses and saves them. Afterwards it redraws the
 * screen from the saved data. The inflated view is cached in contentView, so the views are looked
 * up and the chart is drawn only on the first onCreateView, or again after a refresh.
 */
package com.torvenia.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.TopConnectError;
import com.torvenia.app.bean.TopConnectResult;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.CommonHelper;
import com.torvenia.app.common.LineChartHelper;
import com.torvenia.app.common.StringUtils;
import com.torvenia.app.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 账户概览Fragment类 包括账户基本信息和账户概况数据
 * 
 */
public class AccountFragment extends BaseFragment {

	/**
	 * Must be implemented by the host activity; the campaign button calls setCurPoint(1) after
	 * adding the campaign fragment.
	 */
	public static interface hostActivityListener {
		public void setCurPoint(int index);
	}

	/**
	 * Static, so shared by every instance of this fragment; each download step in doInBackground
	 * overwrites it before reading it.
	 */
	private static TopConnectResult tpResult = null;
	private static TopConnectError tpError = null;

	private hostActivityListener hostListener;

	/**
	 * Sets the length of the chart's x axis, the start date and the day count passed to both
	 * report downloads.
	 */
	private static int DATEAREA = 30;// 需要展示的天数
	private String startdate;// rpt日期
	private String enddate;// rpt日期
	/**
	 * Starts as the stored "user.balance" property, is replaced by a successful balance download,
	 * and is written back to that property after parsing.
	 */
	private String balance;

	private ImageView mRefresh;
	private ProgressBar mLoading;
	private TextView mRefreshTime;
	private TextView mAccountName;
	private TextView mAccountPrice;
	private TextView mBarTitle;
	private Button mButtonToCampaign;
	/**
	 * One series per chart tab: the tab at position pos draws get(pos), so tabs 0 to 4 need at
	 * least five series.
	 */
	private ArrayList<double[]> custRptAll;
	private ArrayList<double[]> custAccountRptAll;
	private JSONArray custRptJson;
	private JSONArray custEffectJson;

	private View contentView;// 全局view 避免重复渲染
	private AppContext appContext;
	private User mLoginUser;

	// 图表
	private LinearLayout mChartLayout;
	private RadioButton mChart1;
	private RadioButton mChart2;
	private RadioButton mChart3;
	private RadioButton mChart4;
	private RadioButton mChart5;
	private RadioButton[] mNavButtons;
	/**
	 * Replaces the chart in mChartLayout while a refresh runs.
	 */
	private View mChartloadingView;

	private FragmentTransaction mFragmentTransaction;
	private CampaignFragment mCampaignFragment;

	// 图片加载类
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Any entry marks the refresh as failed; the report and conversion steps share the key
	 * "error_rpt", so together they leave one entry.
	 */
	private HashMap<String, String> ignoreErrorMap = new HashMap<String, String>();

	// 其他
	private int mNavViewCount = 5;
	/**
	 * Index of the tab that is currently checked; setNavCurPoint uses it to uncheck the old tab.
	 */
	private int mCurNavSel = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement hostActivityListener.
		hostListener = (hostActivityListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();
		// The nick, session key and token used by every download are read from this user.
		mLoginUser = appContext.getLoginUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Runs only on the first call; later calls return the cached view as it is, without
		// rebuilding the widgets or the chart.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_account, container,
					false);
			mChartloadingView = inflater.inflate(R.layout.loadingdialog,
					container, false);

			mChartLayout = (LinearLayout) contentView
					.findViewById(R.id.chartcontent);

			initView(contentView);
			renderAccountChart();
		}

		// 缓存的contentView需要判断是否已经被加入到parent中，有则需要移除
		ViewGroup parent = (ViewGroup) contentView.getParent();
		// A view can have only one parent, so the cached view is detached from the old container
		// before it is returned again.
		if (parent != null) {
			parent.removeView(contentView);
		}

		return contentView;
	}

	/**
	 * 初始化控件
	 * 
	 * @param v
	 *            rootview
	 */
	private void initView(View v) {
		mBarTitle = (TextView) v.findViewById(R.id.actionbar_title);
		mBarTitle.setText(getString(R.string.global_title_account));

		mRefreshTime = (TextView) v.findViewById(R.id.refreshtime);
		// 设置最后刷新时间
		appContext.saveLastRefreshTime(1);
		mRefreshTime.setText(getString(R.string.global_refresh_tips)
				+ appContext.getLastRefreshTime(1));
		mRefresh = (ImageView) v.findViewById(R.id.refresh);
		mLoading = (ProgressBar) v.findViewById(R.id.loading);

		// 刷新按钮监听事件
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RefreshAccountTask mRefreshAccountTask = new RefreshAccountTask();
				mRefreshAccountTask.execute();
				// The tag is read in onPostExecute, which runs later on the same main thread, so
				// it is always set before it is checked.
				mLoading.setTag(2);// 数据刷新ID
			}
		});

		// 账户基本信息初始化
		mAccountName = (TextView) v.findViewById(R.id.account_name);
		mAccountPrice = (TextView) v.findViewById(R.id.account_price);

		String nick = appContext.getProperty("user.nick");
		if (!nick.equals("")) {
			mAccountName.setText(nick);
		}

		balance = appContext.getProperty("user.balance");
		// "-" skips parsing and is shown in gray; a numeric value such as "0.00" or "-5" turns the
		// text red.
		if (!balance.equals("-") && Double.parseDouble(balance) <= 0) {
			mAccountPrice.setTextColor(Color.RED);
		} else {
			mAccountPrice.setTextColor(Color.GRAY);
		}

		mAccountPrice.setText(StringUtils.toPriceString(balance, 1.00) + "元");

		ImageView mAvatar = (ImageView) v.findViewById(R.id.account_avatar);
		String avatar = appContext.getProperty("user.avatar");
		if (!avatar.equals("")) {
			imageLoader.displayImage(avatar, mAvatar);
		}

		mButtonToCampaign = (Button) v.findViewById(R.id.button_showcampaigng);
		mButtonToCampaign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click adds a new CampaignFragment with tag "campaign" over the tab content;
				// it does not replace this fragment.
				mFragmentTransaction = getFragmentManager().beginTransaction();

				mFragmentTransaction
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				mCampaignFragment = CampaignFragment.newInstance();
				mFragmentTransaction.add(android.R.id.tabcontent,
						mCampaignFragment, "campaign");
				mFragmentTransaction.commit();
				hostListener.setCurPoint(1);
			}
		});

		initChartNavBar(v);
	}

	/**
	 * 初始化chart导航条
	 * 
	 * @param v
	 *            rootview
	 */
	private void initChartNavBar(View v) {
		mChart1 = (RadioButton) v.findViewById(R.id.schart1);
		mChart2 = (RadioButton) v.findViewById(R.id.schart2);
		mChart3 = (RadioButton) v.findViewById(R.id.schart3);
		mChart4 = (RadioButton) v.findViewById(R.id.schart4);
		mChart5 = (RadioButton) v.findViewById(R.id.schart5);

		// 对其引用道数组中
		mNavButtons = new RadioButton[mNavViewCount];
		mNavButtons[0] = mChart1;
		mNavButtons[1] = mChart2;
		mNavButtons[2] = mChart3;
		mNavButtons[3] = mChart4;
		mNavButtons[4] = mChart5;

		// Checks the first tab to match series 0, which renderAccountChart draws first.
		mNavButtons[0].setChecked(true);
		mCurNavSel = 0;
	}

	/**
	 * 渲染报表
	 */
	private void renderAccountChart() {

		// These are final so the click listeners can share them; each click refills their contents
		// instead of creating new lists.
		final String[] titles = new String[1];
		final List<double[]> x = new ArrayList<double[]>();
		final List<double[]> values = new ArrayList<double[]>();

		// 从本地读取账户历史报告
		custRptAll = (ArrayList<double[]>) appContext
				.readObject("custaccountrpt");

		if (custRptAll != null) {
			x.clear();
			for (int i = 0; i < titles.length; i++) {
				double[] xvalues = new double[DATEAREA];
				// Fills DATEAREA x values from 7-DATEAREA to 6. With DATEAREA 30, j = -23 is
				// stored at index 0 and j = 6 at index 29.
				for (int j = 7 - DATEAREA; j <= 6; j++) {

					xvalues[DATEAREA + j - 7] = j;
				}
				x.add(xvalues);
			}

			for (int i = 0; i < mNavViewCount; i++) {

				// The position stored here is read back in onClick to choose both the unit label
				// and the series.
				mNavButtons[i].setTag(i);
				mNavButtons[i]
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int pos = (Integer) v.getTag();
								// Tab 1 gets a percent unit label, tabs 2 and 3 get a yuan unit
								// label, and tabs 0 and 4 get none.
								switch (pos) {
								case 0:
									titles[0] = "";
									break;
								case 1:
									titles[0] = "单位:%";
									break;
								case 2:
									titles[0] = "单位:元";
									break;
								case 3:
									titles[0] = "单位:元";
									break;
								case 4:
									titles[0] = "";
									break;
								}

								// Reads the custRptAll field when the click happens, so after a
								// refresh the tab draws the newly read list.
								double[] series = custRptAll.get(pos);
								values.clear();
								values.add(series);

								LineChartHelper.createChartView(appContext,
										mChartLayout, titles, x, values,
										DATEAREA);
								setNavCurPoint(pos);
							}
						});
			}

			double[] impressions = custRptAll.get(0);
			values.clear();
			values.add(impressions);
			LineChartHelper.createChartView(appContext, mChartLayout, titles, x,
					values, DATEAREA);
		} else {
			// Shown when nothing has been saved under "custaccountrpt" yet; the tabs then get no
			// listeners.
			UIHelper.ToastMessage(appContext, "报表加载失败，请刷新重新加载");
		}

	}

	/**
	 * 设置chart导航菜单激活状态
	 * 
	 * @param index
	 *            选中节点的整型下标
	 */
	private void setNavCurPoint(int index) {
		// An index outside 0 to 4 is ignored, and the current index changes nothing.
		if (index < 0 || index > mNavViewCount - 1) {
			return;
		}
		if (mCurNavSel != index) {
			mNavButtons[mCurNavSel].setChecked(false);
			mNavButtons[index].setChecked(true);
			mCurNavSel = index;
		}
	}

	/**
	 * 设置所有chart导航节点是否可用
	 * 
	 * @param clickable
	 *            是否激活
	 */
	private void setAllNavPoint(Boolean clickable) {
		// Used to block tab clicks during a refresh, so no chart is drawn over the loading view.
		for (int i = 0; i < mNavViewCount; i++) {
			mNavButtons[i].setClickable(clickable);
		}
	}

	public class RefreshAccountTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mRefresh.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);

			setAllNavPoint(false);

			// 清除上次刷新的错误
			ignoreErrorMap.clear();

			mChartLayout.removeAllViews();
			mChartLayout.addView(mChartloadingView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

		}

		@Override
		protected Void doInBackground(Void... params) {

			// 加载账户余额
			try {
				// Each step has its own try block, so a failing step records an error but does not
				// stop the later steps.
				tpResult = CommonHelper.downloadAccountBalance(
						mLoginUser.getNick(), mLoginUser.getSessionkey());
				// On an error, balance keeps its previous value, and that value is what gets saved
				// later.
				if (tpResult.getIsAPIError() || tpResult.getIsLocalError()) {
					ignoreErrorMap.put("error_budget", "账户实时余额下载错误");
				} else {
					balance = tpResult.getSoapObject()
							.getProperty("Balance").toString();
				}
			} catch (Exception e) {
				ignoreErrorMap.put("error_budget", "账户实时余额下载错误");
				e.printStackTrace();
			}

			// 计算日期
			enddate = CommonHelper.getEndDate();
			startdate = CommonHelper.getStartDate(DATEAREA);

			// 下载账户rpt
			try {
				tpResult = CommonHelper.downloadAccountCustRpt(
						mLoginUser.getNick(), 1, DATEAREA, startdate, enddate,
						"", "SUMMARY", mLoginUser.getSubwaytoken(),
						mLoginUser.getSessionkey());
				if (tpResult.getIsAPIError() || tpResult.getIsLocalError()) {
					ignoreErrorMap.put("error_rpt", "账户报表数据下载错误");
				} else {

					String json = tpResult.getSoapObject()
							.getProperty("josnStr").toString();
					// A "{}" response leaves the previous array in the field, so an older download
					// can be parsed again.
					if (!json.equals("{}")) {
						custRptJson = new JSONArray(json);
					}
				}
			} catch (Exception e) {
				ignoreErrorMap.put("error_rpt", "账户报表数据下载错误");
				e.printStackTrace();
			}

			// 下载转化rpt
			try {
				tpResult = CommonHelper.downloadAccountCustEffect(
						mLoginUser.getNick(), 1, DATEAREA, startdate, enddate,
						"", "SUMMARY", mLoginUser.getSubwaytoken(),
						mLoginUser.getSessionkey());
				if (tpResult.getIsAPIError() || tpResult.getIsLocalError()) {
					ignoreErrorMap.put("error_rpt", "账户转化数据下载错误");
				} else {

					String json = tpResult.getSoapObject()
							.getProperty("josnStr").toString();
					if (!json.equals("{}")) {
						custEffectJson = new JSONArray(json);
					}
				}
			} catch (Exception e) {
				ignoreErrorMap.put("error_rpt", "账户转化数据下载错误");
				e.printStackTrace();
			}

			// 解析数据
			try {
				// Runs even when a download step failed, using whatever arrays the fields hold.
				// The report and balance are saved only if parsing succeeds.
				custAccountRptAll = CommonHelper.parseAccountCustRpt(
						custRptJson, custEffectJson);

				// 保存账户报告到本地
				appContext.saveObject(custAccountRptAll, "custaccountrpt");
				// 保存余额
				appContext.setProperty("user.balance", balance);
			} catch (Exception e) {
				ignoreErrorMap.put("error_chart", "账户报表数据解析错误");
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			super.onPostExecute(results);
			mRefresh.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);

			// Removes the loading view, so the chart area stays empty until a chart is drawn
			// again.
			mChartLayout.removeAllViews();
			// The chart tabs are clickable again once the refresh has ended.
			setAllNavPoint(true);

			// Only a refresh started by the refresh icon sets tag 2, so only that refresh redraws
			// the screen.
			if (StringUtils.toInt(mLoading.getTag()) == 2) {// 数据刷新ID

				// The screen is rebuilt only when no download or parse step recorded an error;
				// initView reads the balance property saved in doInBackground again. After an error
				// the stored report is drawn again from the first chart.
				if (ignoreErrorMap.size() == 0) {

					// Looks up the views again, attaches new listeners and checks the first tab
					// again through initChartNavBar.
					initView(contentView);
					renderAccountChart();

					// 更新最后刷新时间
					appContext.saveLastRefreshTime(1);
					// initView has already saved the time; it is saved and shown again here.
					mRefreshTime.setText(getString(R.string.global_refresh_tips)
							+ appContext.getLastRefreshTime(1));
					UIHelper.ToastMessage(getActivity().getBaseContext(),
							"账户已更新");
				} else {
					initChartNavBar(contentView);
					renderAccountChart();
					UIHelper.ToastMessage(appContext,
							getString(R.string.global_error_system), 5000);
				}

			}
		}
	}
}

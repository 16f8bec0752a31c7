/*
 * Shows one ad campaign's title, status and daily budget above a paged list of its ad groups, and
 * opens a detail screen for a tapped row. Each load runs CampaignGroupTask, which downloads the
 * budget and one page of ad groups off the UI thread. A load starts on creation, on the refresh
 * icon and on scrolling to the footer while pages remain. The activity and task share fields:
 * mLoading's tag holds the load type (init, refresh or more), the list view's tag holds footer
 * state, and pageIndex/pageMaxIndex bound paging. The Taobao toolbar built in onCreate must be
 * passed resume and pause.
 */
package com.torvenia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.adapter.ListViewCampaignAdGroupAdapter;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.bean.CampaignAdGroup;
import com.torvenia.app.bean.TopConnectError;
import com.torvenia.app.bean.TopConnectResult;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.CommonHelper;
import com.torvenia.app.common.StringUtils;
import com.torvenia.app.common.UIHelper;
import com.taobao.top.android.tool.widgets.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Needs the launching intent to carry a Campaign under "camopaign" and a logged-in user whose ID
 * parses as a long.
 */
public class CampaignAdGroupActivity extends BaseActivity
{
    private AppContext appContext;
    private User mLoginUser;
    
    private TextView mBarTitle;
    private Button mBack;
    private TextView mRefreshTime;
    private ImageView mRefresh;
    private ProgressBar mLoading;
    private TextView mCampaignTitle;
    private TextView mCampaignStatus;
    private TextView mCampaignPrice;
    /**
     * Static, so the campaign and its id outlive this instance and are overwritten by the next one
     * created.
     */
    private static Campaign mCampaign;
    private String budget;
    private static String campaignid;

    private ListView lvCampaignGroup;
	private ListViewCampaignAdGroupAdapter lvCampaignGroupAdapter;
	private View lvCampaignGroup_footer;
	private TextView lvCampaignGroup_foot_more;
	private ProgressBar lvCampaignGroup_foot_progress;
	/**
	 * Total ad-group count, taken from the first result's getTotalgroups() only on the initial
	 * load; being static it persists across instances.
	 */
	private static int lvCampaignGroupAllData;//共有（不是总）
	/**
	 * Rows assumed fetched so far, pageSize*pageIndex; page 3 gives 30 even if that page held
	 * fewer rows.
	 */
	private int lvCampaignGroupSumData;//更新后总共取的
	private List<CampaignAdGroup> lvCampaignGroupData = new ArrayList<CampaignAdGroup>();
	/**
	 * Keeps the parser's last list, so a failed list download returns the previous rows again.
	 */
	private List<CampaignAdGroup> lvCampaignGroupDatatmp = new ArrayList<CampaignAdGroup>();
	private boolean scrollEnd = false;
	private static TopConnectError tpError;					//淘宝返回的错误信息
	private static TopConnectResult tpResult;				//淘宝返回的正确信息
	private int pageSize = 10; // 每页粒度
	private int pageIndex = 1; // 初始页
	/**
	 * Starts at 1 so no further page is requested before the first result sets
	 * ceil(total/pageSize).
	 */
	private int pageMaxIndex = 1;
	/**
	 * Collects budget and list download errors under fixed keys; cleared before each load and
	 * checked after a refresh to choose the toast.
	 */
	private HashMap<String, String> ignoreErrorMap = new HashMap<String, String>();
	private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaigngroup);
        
        appContext = (AppContext) getApplication();
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mCampaign = (Campaign) bundle.getSerializable("camopaign");
        campaignid = mCampaign.getId();
        
        mLoginUser = appContext.getLoginUser();
    	
    	initCampaignInfo();
    	
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	initCampaignGroupListView(inflater, campaignid);
    	
    	FrameLayout rootView = (FrameLayout)findViewById(R.id.root); 
		
		String isvId = "YOUR_APP_KEY";    // ISV Id
		String callbackUrl = "tkcappcallback://authresult";                                         // 回调地址
		
		// Long.parseLong throws NumberFormatException if the user ID is not numeric, ending
		// onCreate.
		mToolbar = Toolbar.build(this, isvId, callbackUrl, rootView, Toolbar.HandleType.TAOBAO,Long.parseLong(mLoginUser.getUserID()));  
	}

	@Override
	protected void onResume() {
		super.onResume();
		mToolbar.onActivityResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mToolbar.onActivityPuase();
	}
    
    private void initCampaignInfo()
    {
    	mBarTitle = (TextView) findViewById(R.id.actionbar_title);
    	mBarTitle.setText(getString(R.string.global_title_campaigngroup));
    	mBack = (Button) findViewById(R.id.button_back);
        mBack.setOnClickListener(UIHelper.finish(this));
        mRefreshTime = (TextView) findViewById(R.id.refreshtime);
        // Saves and then reads refresh-time slot 4, the same slot onPostExecute updates after a
        // refresh, so the label shows the time now.
        appContext.saveLastRefreshTime(4);
        mRefreshTime.setText(getString(R.string.global_refresh_tips)+appContext.getLastRefreshTime(4));
        mRefresh = (ImageView) findViewById(R.id.refresh);
        mLoading = (ProgressBar) findViewById(R.id.loading);
        mRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	CampaignGroupTask mCampaignGroupTask = new CampaignGroupTask();
            	mCampaignGroupTask.execute(1);
            	
                // tag = 2 用于在获取数据后判断本次操作是刷新还是加载更多
            	mLoading.setTag(CommonHelper.OPTYPE_REFRESH_PAGE);
            }
        });
        
        mCampaignTitle = (TextView) findViewById(R.id.campaign_title);
        mCampaignStatus = (TextView) findViewById(R.id.campaign_status);
        mCampaignPrice = (TextView) findViewById(R.id.campaign_price);
        mCampaignTitle.setText(mCampaign.getTitle());
        String campaignStatus = CommonHelper.getCampaignStatus(mCampaign.getOnlineStatus(), mCampaign.getSettleStatus(), mCampaign.getSettleReason());
        mCampaignStatus.setText(campaignStatus);
        // Only the exact status text "推广中" is gray; any other status is red.
        if(campaignStatus.equals("推广中")){
        	mCampaignStatus.setTextColor(Color.GRAY);
        }else{
        	mCampaignStatus.setTextColor(Color.RED);
        }
    }
    
    private void initCampaignGroupListView(LayoutInflater inflater, String campaignid)
    {
    	lvCampaignGroup = (ListView) findViewById(R.id.campaigngroup_listview);
		lvCampaignGroup_footer = inflater.inflate(R.layout.listview_footer, null);
		lvCampaignGroup_foot_more = (TextView) lvCampaignGroup_footer.findViewById(R.id.listview_foot_more);
		lvCampaignGroup_foot_progress = (ProgressBar) lvCampaignGroup_footer.findViewById(R.id.listview_foot_progress);
		// 添加到列表底部
		lvCampaignGroup.addFooterView(lvCampaignGroup_footer);
		lvCampaignGroup_foot_more.setText(R.string.load_full);
		lvCampaignGroup_foot_progress.setVisibility(ProgressBar.GONE);

		// The adapter is given lvCampaignGroupData itself, so refilling that list and calling
		// notifyDataSetChanged updates the rows.
		lvCampaignGroupAdapter = new ListViewCampaignAdGroupAdapter(appContext, lvCampaignGroupData, R.layout.campaigngroup_listitem);
		lvCampaignGroup.setAdapter(lvCampaignGroupAdapter);
		lvCampaignGroup.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 点击底部栏无效
				if (view == lvCampaignGroup_footer)
					return;
				// The ad group travels in a view tag: on the row if it is a TextView, otherwise on
				// its title TextView; a null tag means no navigation.
				CampaignAdGroup adGroup = null;
				// 判断是否是TextView
				if (view instanceof TextView)
				{
					adGroup = (CampaignAdGroup) view.getTag();
				}
				else
				{
					TextView tv = (TextView) view.findViewById(R.id.campaigngroup_listitem_title);
					adGroup = (CampaignAdGroup) tv.getTag();
				}
				if (adGroup != null)
				{
					// 跳转到详细页
					Intent intent = new Intent(appContext, CampaignAdGroupDetailActivity.class);
					
					Bundle bundle=new Bundle(); 
					// The detail screen receives both the campaign and the chosen ad group under
					// the same key style.
					bundle.putSerializable("camopaign", mCampaign);
		            bundle.putSerializable("campaigngroup", adGroup);
		            intent.putExtras(bundle);
		            
					startActivity(intent);
				}
			}
		});
		lvCampaignGroup.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 数据为空--不用继续下面代码了
				if(lvCampaignGroupData.isEmpty())
					return;
				
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// Any exception, e.g. the footer not attached, counts as not at the end.
					if(view.getPositionForView(lvCampaignGroup_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
							
				// Only state 1 (more pages available) allows a scroll load; onPreExecute sets 2 so
				// a second scroll cannot start another request.
				int lvDataState = StringUtils.toInt(lvCampaignGroup.getTag());
				if(scrollEnd && lvDataState==1)
				{
					if(pageIndex < pageMaxIndex)
					{
						CampaignGroupTask mCampaignGroupTask = new CampaignGroupTask();
						// Pre-increment requests the next page: with pageIndex 1 and pageMaxIndex
						// 3 this requests page 2.
						mCampaignGroupTask.execute(++pageIndex);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		// 如果没有数据，默认加载
		if (lvCampaignGroupData.isEmpty())
		{
			CampaignGroupTask mCampaignGroupTask = new CampaignGroupTask();
	    	mCampaignGroupTask.execute(1);
			// Marks this first load as init so onPostExecute reads the total count and builds a
			// new adapter.
			mLoading.setTag(CommonHelper.OPTYPE_INIT_PAGE);
		}
    }
    
    /**
	 * 任务:推广计划宝贝列表
	 * 
	 */
	public class CampaignGroupTask extends AsyncTask<Integer, Void, List<CampaignAdGroup>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mRefresh.setVisibility(ImageView.GONE);
	        mLoading.setVisibility(ProgressBar.VISIBLE);
			// 清除上次加载的错误
			ignoreErrorMap.clear();
			// 将listview底部界面恢复到默认状态
			lvCampaignGroup.setTag(2);
			lvCampaignGroup_foot_more.setText(R.string.load_ing);
			lvCampaignGroup_foot_progress.setVisibility(ProgressBar.VISIBLE);
		}
		
		@Override
		protected List<CampaignAdGroup> doInBackground(Integer... params)
		{
			// Taking the page from the parameter lets a refresh (page 1) reset paging.
			pageIndex = params[0];
			
			//当前投放计划余额下载
    		try
    		{
    			// If this download fails, an error is recorded and budget keeps its earlier value;
    			// the list download still runs.
    			tpResult = CommonHelper.downloadSimbaCampaignBudget(mLoginUser.getNick(), mLoginUser.getSessionkey(), Long.parseLong(mCampaign.getId()));
    			if(tpResult.getIsAPIError()==false&&tpResult.getIsLocalError()==false)
    			{
    				SoapObject campaignbudget = (SoapObject)tpResult.getSoapObject().getProperty("CampaignBudget");
    				budget=campaignbudget.getProperty("budget").toString();
    			}
    			else
    				ignoreErrorMap.put("error_budget", "推广计划日限额下载错误");

    		}
    		catch(Exception e)
    		{
    			ignoreErrorMap.put("error_budget", "推广计划日限额下载错误");
				e.printStackTrace();
    		}
			
    		//当前投放计划涉及的宝贝列表下载
    		try
    		{
    			tpResult = CommonHelper.downloadSimbaAdgroupsbycampaignid(Long.parseLong(mCampaign.getId()),  mLoginUser.getNick(), mLoginUser.getSessionkey(), pageIndex, pageSize);
    			if(tpResult.getIsAPIError()==false&&tpResult.getIsLocalError()==false)
    			{
    				// The parser is given the current load type and the user ID along with the
    				// SOAP result.
    				lvCampaignGroupDatatmp = CommonHelper.parseSimbaCampaignAdgroups(tpResult.getSoapObject(), StringUtils.toInt(mLoading.getTag()), Long.parseLong(mLoginUser.getUserID()));
    			}
    			else
    				ignoreErrorMap.put("error_list", "推广计划宝贝列表下载错误");
    		}
    		catch(Exception e)
    		{
    			ignoreErrorMap.put("error_list", "推广计划宝贝列表下载错误");
				e.printStackTrace();
    		}
    		
			return lvCampaignGroupDatatmp;
		}
		
		@Override
		protected void onPostExecute(List<CampaignAdGroup> results) 
		{
			super.onPostExecute(results);
			// Computed first because a partial load later retags mLoading as more-pages, which
			// would hide that this was a refresh.
			boolean refresh = StringUtils.toInt(mLoading.getTag()) == CommonHelper.OPTYPE_REFRESH_PAGE;
			mRefresh.setVisibility(ImageView.VISIBLE);
	        mLoading.setVisibility(ProgressBar.GONE);
	        // The budget label is updated on every finished load, whether or not any ad groups
	        // came back.
	        budget = StringUtils.toPriceString(budget, 1.0);
	        mCampaignPrice.setText(CommonHelper.getFriendlyPrice(budget));
			if (results != null && results.size()!=0)
			{
				if(StringUtils.toInt(mLoading.getTag()) == CommonHelper.OPTYPE_INIT_PAGE)
					lvCampaignGroupAllData = results.get(0).getTotalgroups();
				lvCampaignGroupSumData = pageSize*pageIndex;
				// E.g. 23 ad groups with pageSize 10 give ceil(2.3) = 3 pages.
				pageMaxIndex = (int) Math.ceil((float)lvCampaignGroupAllData / pageSize);
				
				// results is the parser's whole list: a further page (loading tag 3) was appended to
				// the pages before it there, so clearing and copying keeps every row.
				lvCampaignGroupData.clear();// 先清除原有数据
				lvCampaignGroupData.addAll(results);

		        // 首次加载或刷新时重建适配器，否则只通知数据变化
		        if (StringUtils.toInt(mLoading.getTag()) == CommonHelper.OPTYPE_INIT_PAGE
			            || StringUtils.toInt(mLoading.getTag()) == CommonHelper.OPTYPE_REFRESH_PAGE) 
		        {
		          lvCampaignGroupAdapter =
			              new ListViewCampaignAdGroupAdapter(appContext, lvCampaignGroupData,
			                  R.layout.campaigngroup_listitem);
		          lvCampaignGroup.setAdapter(lvCampaignGroupAdapter);
		        } 
		        else 
		        {
		          lvCampaignGroupAdapter.notifyDataSetChanged();
		        }
		        // 如果已取数据大于或等于AllData，说明数据已经全部加载完毕
		        if (lvCampaignGroupSumData >= lvCampaignGroupAllData) 
		        {
		          lvCampaignGroup.setTag(3);
		          lvCampaignGroup_foot_more.setText(R.string.load_full);
		          lvCampaignGroup_foot_progress.setVisibility(ProgressBar.GONE);
		        } 
		        else if (lvCampaignGroupSumData < lvCampaignGroupAllData) 
		        {
		          lvCampaignGroup.setTag(1);
		          // Later scroll loads run as more-pages loads until the refresh icon sets the
		          // refresh type again.
		          mLoading.setTag(CommonHelper.OPTYPE_MORE_PAGE);
		          lvCampaignGroup_foot_more.setText(R.string.load_more);
		          lvCampaignGroup_foot_progress.setVisibility(ProgressBar.GONE);
		        }
		        // 刷新时更新刷新时间
		        if (refresh) {
		        	appContext.saveLastRefreshTime(4);
		          mRefreshTime.setText(getString(R.string.global_refresh_tips)+appContext.getLastRefreshTime(4));
		          // Any download error, including a budget-only failure, turns the refresh toast
		          // into a system error message.
		          if(ignoreErrorMap.size() == 0)
		          {
		        	  UIHelper.ToastMessage(appContext, "推广计划宝贝列表已刷新");
		          }
		          else
		          {
		        	  UIHelper.ToastMessage(appContext, getString(R.string.global_error_system), 5000);
		          }
		        }

			} 
			else 
			{
				// 无数据
				lvCampaignGroup.setTag(4);
				lvCampaignGroup_foot_more.setText(R.string.load_empty);
				lvCampaignGroup_foot_progress.setVisibility(ProgressBar.GONE);
			}
		}	
	}
}

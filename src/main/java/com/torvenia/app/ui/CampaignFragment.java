/*
 * Shows the logged-in user's campaign list, first from the locally cached "campaigns" object and
 * then from the remote service whenever the refresh button is tapped. Each refresh runs
 * RefreshCampaignTask, which downloads and parses on a background thread, then rebuilds the
 * adapter, stores refresh-time slot 2 and re-caches the list on the UI thread. Tapping a row
 * detaches this fragment, found under tag "campaign", and adds a detail fragment into the tab
 * content on the back stack. The inflated view is built once and reused on later onCreateView
 * calls, and onCreate must run first because the view setup reads appContext and the login user.
 */
package com.torvenia.app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.adapter.ListViewCampaignAdapter;
import com.torvenia.app.bean.Campaign;
import com.torvenia.app.bean.TopConnectError;
import com.torvenia.app.bean.TopConnectResult;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.CommonHelper;
import com.torvenia.app.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CampaignFragment extends BaseFragment {
    /**
     * Set by newInstance and overwritten on each row click with whatever fragment the manager
     * holds under tag "campaign".
     */
    private static CampaignFragment mCampaignFragment = null;
    private AppContext appContext;
    private User mLoginUser;
    private View contentView;
    private TextView mBarTitle;
    private TextView mRefreshTime;
    private ProgressBar mLoading;
    private ImageView mRefresh;
    private ListViewCampaignAdapter lvCampaignAdapter;
    private ListView lvCampaign;
    /**
     * Backing list of the adapter; the cache read and each successful refresh replace the whole
     * object rather than filling it.
     */
    private ArrayList<Campaign> lvCampaignData = new ArrayList<Campaign>();
    /**
     * Static, so the last download result and error are shared by every instance of this fragment.
     */
    private static TopConnectResult topResult;
    private static TopConnectError topError;
    private FragmentTransaction mFragmentTransaction;
    private CampaignDetailFragment mCampaignDetailFragment;
    /**
     * Errors recorded during one refresh, keyed by kind; only the key "error_list" is written, so
     * the size ends at 0 or 1, and 0 means success.
     */
    private HashMap<String, String> ignoreErrorMap = new HashMap<String, String>();

    public static CampaignFragment newInstance() {
        // Instantiate a new fragment.
        mCampaignFragment = new CampaignFragment();

        return mCampaignFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are needed by initView and the refresh task, so they must be read here
        // before any view is created.
        appContext = (AppContext)getActivity().getApplication();
        mLoginUser = appContext.getLoginUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflation and wiring happen only once; after the fragment is detached and attached
        // again, the same view and list come back.
        if (contentView == null) {
            contentView = inflater
                    .inflate(R.layout.fragment_campaign, container, false);

            initView(contentView);
            initCampaignListView(contentView);
        }

        // The cached view may still be attached to a previous parent
        ViewGroup parent = (ViewGroup)contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        return contentView;
    }

    private void initView(View v) {
        mBarTitle = (TextView)v.findViewById(R.id.actionbar_title);
        mBarTitle.setText(getString(R.string.global_title_campaign));

        mRefreshTime = (TextView)v.findViewById(R.id.refreshtime);
        // Slot 2 of the app's stored refresh times is the same slot saved at the end of each
        // refresh.
        mRefreshTime.setText(getString(R.string.global_refresh_tips)
                + appContext.getLastRefreshTime(2));

        mRefresh = (ImageView)v.findViewById(R.id.refresh);
        mLoading = (ProgressBar)v.findViewById(R.id.loading);

        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task per tap is needed because an AsyncTask instance can be executed only
                // once.
                RefreshCampaignTask mRefreshCampaignTask = new RefreshCampaignTask();
                mRefreshCampaignTask.execute();
                mLoading.setTag(2);
            }
        });
    }

    private void initCampaignListView(View v) {
        lvCampaignData.clear();

        // readObject may return null. When nothing is cached, the list starts empty, so the
        // adapter and item listener are still set up for the first refresh.
        lvCampaignData = (ArrayList<Campaign>)appContext.readObject("campaigns");
        if (lvCampaignData == null) {
            lvCampaignData = new ArrayList<Campaign>();
        }

        if (lvCampaignData != null) {
            // The adapter holds this list object, so when a refresh replaces lvCampaignData a new
            // adapter must be built.
            lvCampaignAdapter = new ListViewCampaignAdapter(appContext,
                    lvCampaignData, R.layout.campaign_listitem);
            lvCampaign = (ListView)v.findViewById(R.id.campaign_listview);
            lvCampaign.setAdapter(lvCampaignAdapter);
            lvCampaign
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            Campaign campaign = null;

                            // The Campaign is taken from the row's own tag when the row is a
                            // TextView, otherwise from its title TextView; rows without a tagged
                            // Campaign are ignored.
                            if (view instanceof TextView) {
                                campaign = (Campaign)view.getTag();
                            }
                            else {
                                TextView tv = (TextView)view
                                        .findViewById(R.id.campaign_listitem_title);
                                campaign = (Campaign)tv.getTag();
                            }

                            if (campaign != null) {
                                mFragmentTransaction = getFragmentManager()
                                        .beginTransaction();
                                mFragmentTransaction
                                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                                // The fragment is looked up by tag rather than using this, so this
                                // fragment must have been added under tag "campaign" for the
                                // detach to apply to it.
                                mCampaignFragment = (CampaignFragment)getFragmentManager()
                                        .findFragmentByTag("campaign");
                                mFragmentTransaction
                                        .detach(mCampaignFragment);

                                // Popping this entry reverses both the detach and the add, so Back
                                // restores the list with its cached view.
                                mFragmentTransaction
                                        .addToBackStack("campaign");

                                mCampaignDetailFragment = CampaignDetailFragment
                                        .newInstance(campaign);

                                mFragmentTransaction.add(android.R.id.tabcontent,
                                        mCampaignDetailFragment, "campaigndetail");
                                mFragmentTransaction.commit();
                            }
                        }
                    });
        }
    }

    /**
     * Runs one refresh: hide the button and clear old errors, download and parse in the
     * background, then rebind, timestamp, cache and report.
     */
    public class RefreshCampaignTask extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPostExecute reverses this swap, bringing the button back and hiding the spinner.
            mRefresh.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            // errors of the previous refresh are cleared
            ignoreErrorMap.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                topResult = CommonHelper
                        .downloadAccountSimbaCampaigns(
                                mLoginUser.getNick(), mLoginUser.getSessionkey());
                // On an API-side or local error flag, lvCampaignData is left as it was, so the
                // previous list is shown and cached again.
                if (topResult.getIsAPIError() || topResult.getIsLocalError()) {
                    ignoreErrorMap.put("error_list", "账户推广计划下载错误");
                } else
                    lvCampaignData = CommonHelper
                            .parseCampaigns(topResult
                                    .getSoapObject());
            } catch (Exception e) {
                // Any exception, such as a null result or a parse failure, is recorded the same
                // way as a flagged error.
                ignoreErrorMap.put("error_list", "账户推广计划下载错误");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            mRefresh.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);

            // The list object may have been replaced in doInBackground, so the adapter is rebuilt
            // rather than notified.
            lvCampaignAdapter = new ListViewCampaignAdapter(appContext,
                    lvCampaignData, R.layout.campaign_listitem);

            lvCampaign.setAdapter(lvCampaignAdapter);

            // The refresh time is stored whether or not the download succeeded.
            appContext
                    .saveLastRefreshTime(2);

            mRefreshTime.setText(getString(R.string.global_refresh_tips)
                    + appContext
                            .getLastRefreshTime(2));

            // Saved under "campaigns", the key initCampaignListView reads the next time the view
            // is built.
            appContext.saveObject(lvCampaignData, "campaigns");

            // A success toast appears only when no error was recorded; otherwise the generic
            // system-error string is shown with a duration argument of 5000.
            if (ignoreErrorMap.size() == 0)
                UIHelper.ToastMessage(getActivity().getBaseContext(),
                        "计划列表已刷新");
            else
                UIHelper.ToastMessage(
                        appContext,
                        getActivity().getString(
                                R.string.global_error_system),
                        5000);
        }
    }
}

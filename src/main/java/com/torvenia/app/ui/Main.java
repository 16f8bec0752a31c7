/*
 * Hosts the main screen: a bottom bar of four radio buttons, each of which swaps one tagged
 * fragment into the tab content area. On creation it starts update checks and crash reporting,
 * loads the logged-in user, and builds the toolbar, footer and first fragment, in that order
 * because each step relies on the previous one. It then starts or stops MessageService from the
 * user's setting. While resumed, a broadcast receiver feeds new-message counts into the footer
 * badge. Back presses are dispatched to the toolbar, then to the fragment back stack, then to a
 * two-press exit.
 */
package com.torvenia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.UIHelper;
import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.tool.widgets.Toolbar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 说明：应用的主窗体类
 *
 */
@SuppressWarnings("deprecation")
public class Main extends BaseActivity implements AccountFragment.hostActivityListener,MessageFragment.hostMsgActivityListener{
	private MessageReceiver mMessageReceiver;
	/**
	 * Static, so the "press back again" state is shared across instances; only the back-key
	 * handler and the timer task write it.
	 */
	private static Boolean isExit = false;
	private Timer tExit;
	private TimerTask task;
	private AppContext appContext;									//全局Context,应用Application续扩展
	private User mLoginUser;
	
	private RadioButton fbAccount;									//账户	FootBar按钮
	private RadioButton fbCampaign;									//推广计划FootBar按钮
	private RadioButton fbMessage;									//消息提醒FootBar按钮
	private RadioButton fbMore;										//更多		FootBar 按钮
	private Fragment mAccountFragment;								//账户 Fragment
	private Fragment mCampaignFragment;								//推广计划 Fragment
	private Fragment mMessageFragment;								//消息提醒 Fragment
	private Fragment mMoreFragment;									//更多 Fragment
	private RadioButton[] mButtons;									//所有FootBar按钮列表
	public TextView mNewMessageCount;								//消息提醒按钮右上角的新消息提示标签
	
	private int mCurSel;
	private int mViewCount = 4;
	private int defaultTabIndex = 0;
    
	private FragmentTransaction mFragmentTransaction;
	/**
	 * Field initialiser, so the client exists before onCreate runs.
	 */
	private TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
    private Toolbar mToolbar; 	//千牛工具栏
	
	/**
	 * 应用主入口
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 主窗口
		super.onCreate(savedInstanceState);
		// Must come before any findViewById below, since the tab host, footer buttons and badge
		// all come from this layout.
		setContentView(R.layout.main);
		
		//应用自动更新
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.update(this);
        
        //捕捉系统异常，交由友盟统计
        MobclickAgent.onError(this);
        
		//全局Application
		appContext = (AppContext) getApplication();
		
		//检查网络连接
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		//加载登陆用户信息数据
		mLoginUser=appContext.initLoginInfo();
        
		//初始化千牛工具栏
		initQianNiuToolBar();
		
		//初始化底部FootBar
		initFootBar();

		//初始化主体窗口Fragments
		initFragmentContent();
		
		//打开通知指定的标签页
		if (getIntent().hasExtra("tabindex")) {
			// Runs the commit queued by initFragmentContent now, so the tab click below finds the
			// "account" fragment by tag and detaches it instead of leaving it shown.
			getSupportFragmentManager().executePendingTransactions();
			// The extra must be 0 to 3, the footer array indices; any other value throws
			// ArrayIndexOutOfBoundsException.
			mButtons[getIntent().getIntExtra("tabindex", 0)].performClick();
		}
		
		//初始化退出按钮定时器
		initExitTimer();
		
		//初始化并启动消息提醒服务
		initMessageService();
	}
	
	/**
	 * 初始化千牛工具栏
	 */
	private void initQianNiuToolBar(){
		TabHost rootView = (TabHost) findViewById(android.R.id.tabhost);
		// Needs mLoginUser, so it runs after initLoginInfo; the user ID must parse as a long or
		// NumberFormatException is thrown.
		mToolbar = Toolbar.build(this, "YOUR_APP_KEY", "tkcappcallback://authresult", rootView, Toolbar.HandleType.TAOBAO,Long.parseLong(mLoginUser.getUserID()));
	}
	
	/**
	 * 初始化消息提醒服务接收广播器
	 */
	private void initMessageReceiver(){
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Broadcasts with this action are expected to carry an int "msgcount", read in
		// MessageReceiver.
		filter.addAction("android.intent.action.Main");
		registerReceiver(mMessageReceiver, filter);
	}
	
	/**
	 * 初始化消息提醒服务
	 */
	private void initMessageService() {
		// When messages are accepted, the service receives the logged-in user as a serializable
		// extra; otherwise any running instance is stopped.
		if (appContext.isAcceptMessage()){
			Intent intent = new Intent(Main.this, MessageService.class);
	        Bundle bData = new Bundle();
			bData.putSerializable("loginuser", mLoginUser);
			intent.putExtras(bData);
	        startService(intent);
		}
		else{
			Intent intent = new Intent(Main.this, MessageService.class);
			stopService(intent);
		} 
	}
	
	/**
	 * 初始化退出按钮定时器
	 */
	private void initExitTimer(){
		// This timer schedules the two-second reset used by dispatchKeyEvent and is cancelled in
		// onDestroy.
		tExit = new Timer();
	    task = new TimerTask() {
	      @Override
	      public void run() {
	        isExit = false;
	      }
	    };
	}
	
	/**
	 * 初始化底部FootBar
	 */
	private void initFootBar() {
		fbAccount = (RadioButton) findViewById(R.id.main_footbar_account);
		fbCampaign = (RadioButton) findViewById(R.id.main_footbar_campaign);
		fbMessage = (RadioButton) findViewById(R.id.main_footbar_message);
		fbMore = (RadioButton) findViewById(R.id.main_footbar_more);
		
		// The array index, the view tag and the switch case number below are the same value, so
		// position 2 always means the message tab.
		mButtons = new RadioButton[mViewCount];
		mButtons[0] = fbAccount;
		mButtons[1] = fbCampaign;
		mButtons[2] = fbMessage;
		mButtons[3] = fbMore;
		
		for (int i = 0; i < mViewCount; i++) {
			mButtons[i].setTag(i);
			mButtons[i].setChecked(false);
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				// Each click builds a fresh transaction that detaches all four tagged fragments,
				// then adds or reattaches only the chosen one, so exactly one tab fragment stays
				// attached. For example, the first tap on the message button (tag 2) detaches
				// "account" and adds a new MessageFragment tagged "message".
				public void onClick(View v) {
					//初始化转化器
					initMainFragments();
					
					//获取点击按钮的位置
					int pos = (Integer)v.getTag();
					switch (pos) {
						case 0:
							 if(mAccountFragment==null) {
							 		mFragmentTransaction.add(android.R.id.tabcontent,new AccountFragment(), "account");
							    }
							    else{
							        mFragmentTransaction.attach(mAccountFragment);
							    }
							 //清除栈
							 clearFragmentStacks();
							 break;
						case 1:
							if(mCampaignFragment==null) {
							 		mFragmentTransaction.add(android.R.id.tabcontent,new CampaignFragment(), "campaign");
							    }
							    else{
							        mFragmentTransaction.attach(mCampaignFragment);
							    }
							 //清除栈
							 clearFragmentStacks();
							 break;
						case 2:
							if(mMessageFragment==null) {
							 		mFragmentTransaction.add(android.R.id.tabcontent,new MessageFragment(), "message");
							    }
							    else{
							        mFragmentTransaction.attach(mMessageFragment);
							    }
							 //清除栈
							 clearFragmentStacks();
							 break;
						case 3:
							if(mMoreFragment==null) {
							 		mFragmentTransaction.add(android.R.id.tabcontent,new MoreFragment(), "more");
							    }
							    else{
							        mFragmentTransaction.attach(mMoreFragment);
							    }
							 //清除栈
							 clearFragmentStacks();
							 break;
					};
					// Committed after the switch so the detaches and the add or attach land as one
					// step.
					mFragmentTransaction.commit();
					setCurPoint(pos);
				}

			});
		}
		
		mCurSel = 0;
		mButtons[mCurSel].setChecked(true);
		
		//取得消息提醒提示框新消息次数
		int newcount= Integer.parseInt(appContext.getProperty("user.initmsgcount"));
		setNewMessageCount(newcount);
			
	}
	
	@Override
	public void setCurPoint(int index) {
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mButtons[mCurSel].setChecked(false);
		mButtons[index].setChecked(true);
		mCurSel = index;
	}
	
	/**
	 * 初始化主体窗口Fragments
	 */
	private void initMainFragments() {
		// Starts the transaction that the caller finishes and commits, and refreshes the four
		// fragment fields from the manager's tags, which later code tests for null.
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mAccountFragment = getSupportFragmentManager().findFragmentByTag("account");
		mMoreFragment = getSupportFragmentManager().findFragmentByTag("more");
		mCampaignFragment = getSupportFragmentManager().findFragmentByTag("campaign");
		mMessageFragment = getSupportFragmentManager().findFragmentByTag("message");
		
        if(mAccountFragment != null) {
        		mFragmentTransaction.detach(mAccountFragment);
        }
        if(mMoreFragment != null) {
        		mFragmentTransaction.detach(mMoreFragment);
        }
        if(mCampaignFragment != null) {
        		mFragmentTransaction.detach(mCampaignFragment);
        }
        if(mMessageFragment != null) {
        		mFragmentTransaction.detach(mMessageFragment);
        }
	}
	
	/**
	 * 初始化主体窗口Fragment内容
	 */
	private void initFragmentContent(){
		// On first creation no tags exist yet, so a new AccountFragment is added; after a restore
		// the existing one is reattached instead.
		initMainFragments();
		if(mAccountFragment == null) {
	 		mFragmentTransaction.add(android.R.id.tabcontent,new AccountFragment(), "account");
	    }
	    else{
	        mFragmentTransaction.attach(mAccountFragment);
	    }
		mFragmentTransaction.commit();
	}

	/**
	 * 设置消息提醒提示框新消息次数
	 */
	@Override
	public void setNewMessageCount(int newmessagecount){
		// Looked up again on every call because MessageFragment and the receiver can call this at
		// any time. A count of 3 shows "3"; zero or a negative count hides the badge.
		mNewMessageCount=(TextView)findViewById(R.id.main_tab_new_message_tv);
		if(newmessagecount>0){
			mNewMessageCount.setText(String.valueOf(newmessagecount));
			mNewMessageCount.setVisibility(View.VISIBLE);
		}
		else{
			mNewMessageCount.setVisibility(View.GONE);	
		}
	}

	/**
	 * 退出
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Only back-key down events are handled here; every other event, including back-key up,
		// goes to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// superDispatchKeyEvent returns true when a view in the window, such as an open
			// toolbar, consumed the key, and that ends handling.
			if (getWindow().superDispatchKeyEvent(event)) return true; // 打开的工具栏先收到返回键
			// A non-empty back stack, for example after opening a message detail, is popped before
			// exit is considered.
			if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
		        getSupportFragmentManager().popBackStack();
		    }
			else{
				if (isExit == false) {
					isExit = true; // 准备退出
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					task = null;
					// A new task is built on each first press because a TimerTask can be scheduled
					// only once.
					task = new TimerTask() {
						@Override
						public void run() {
							isExit = false; // 取消退出
						}
					};
					tExit.schedule(task, 2000); // 2秒后取消退出状态
				} else {
					// A second press within 2000 ms stops the message service before closing the
					// activity.
					Intent intent = new Intent(Main.this, MessageService.class);
					stopService(intent);
					finish();
				}
			}
			
		}else{
			return super.dispatchKeyEvent(event);
		}
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registers the receiver on every resume; onPause unregisters it, so the two stay paired.
		mToolbar.onActivityResume();
		//注册消息提醒接收广播器
		initMessageReceiver();

	}

	/**
	 * Activity执行了onResume之后会接着执行onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mToolbar.onActivityPuase();
		//注销接收实时消息的广播器
		 if(mMessageReceiver != null){
            unregisterReceiver(mMessageReceiver);
         }
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    //结束退出按钮定时器的线程
	    tExit.cancel();
	}
	
	/**
	 * Activity执行了onPause之后，当前的Activity进入stopped状态
	 */
	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	protected void clearFragmentStacks() {
		// popBackStack only queues a pop, so the count stays the same while the loop runs and one
		// pop is queued per entry.
		for(int i=0;i< getSupportFragmentManager().getBackStackEntryCount();i++) {
			getSupportFragmentManager().popBackStack();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		
		switch (item_id) {
		case R.id.main_menu_exit:
			Intent intent = new Intent(Main.this, MessageService.class);
			stopService(intent);
			unregisterReceiver(mMessageReceiver);
			// Cleared so the following onPause does not unregister the same receiver a second
			// time.
			mMessageReceiver = null;
			appContext.Logout();
			UIHelper.Exit(this);
			break;
		}
		
		return true;
	}

	/**
	 * 
	 * 消息提醒接收广播器
	 *
	 */
	public class MessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Assumes the broadcast has extras; a missing "msgcount" reads as 0, which hides the
			// badge.
			int newcount=intent.getExtras().getInt("msgcount");
			
			setNewMessageCount(newcount);
		}
		
	}
	
}

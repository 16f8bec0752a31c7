/*
 * Builds the settings screen: onCreate caches the application context and logged-in user, and
 * onCreateView inflates the layout and wires each row through initView. The message switch starts
 * or stops MessageService and saves the choice in AppContext. The interval row stores a new
 * polling period in AppConfig and restarts the service so its onStart reads the new value. Other
 * rows handle logout, update checks, feedback, about and customer chat. The switch state is
 * tracked by the drawable currently shown, not read back from settings on each tap.
 */
package com.torvenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenia.app.AppConfig;
import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.User;
import com.torvenia.app.common.StringUtils;
import com.torvenia.app.common.UIHelper;
import com.taobao.top.android.TopAndroidClient;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MoreFragment extends BaseFragment {

	private View contentView;
	private TextView mBarTitle;
	private TextView mSetInterval;
	private ImageView mAcceptMsg;
	private AppContext appContext;
	private User mLoginUser;
	/**
	 * Its isJdyAvailable result decides both whether the logout row is shown and whether the
	 * service row opens a chat or a download dialog.
	 */
	private TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
	/**
	 * Holds the drawable id currently on the switch; 0 until initView sets it from the saved
	 * preference.
	 */
	private int intImageResource = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getActivity().getApplication();
		mLoginUser = appContext.getLoginUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Not attached to the container here, because the fragment framework adds the returned
		// view itself.
		contentView = inflater.inflate(R.layout.fragment_more, container, false);
		initView(contentView);
		return contentView;
	}

	private void initView(View v) {
		mBarTitle = (TextView) v.findViewById(R.id.actionbar_title);
		mBarTitle.setText(getString(R.string.global_title_more));

		// Looks up through contentView rather than v; they are the same view only because
		// onCreateView assigns contentView before calling initView.
		RelativeLayout rl_login = (RelativeLayout) contentView.findViewById(R.id.set_login);
		if (client.isJdyAvailable()) {
			rl_login.setVisibility(View.GONE);
		} else {
			// 加载当前用户
			TextView mCurUser = (TextView) contentView.findViewById(R.id.cur_user);
			mCurUser.setText("[" + appContext.getLoginUNick() + "]");
			// 注销登录状态
			rl_login.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Starts authorization again, closes the hosting activity, then clears the
					// login held by AppContext.
					client.authorize(getActivity(), true);
					getActivity().finish();
					appContext.Logout();
				}
			});
		}

		RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.set_acceptmsg);
		mSetInterval = (TextView) contentView.findViewById(R.id.set_interval);
		mAcceptMsg = (ImageView) contentView.findViewById(R.id.button_acceptmsg);
		// The initial switch image and interval text colour come from the saved preference.
		if (appContext.isAcceptMessage()) {
			mAcceptMsg.setImageResource(R.drawable.btn_switch_open);
			intImageResource = R.drawable.btn_switch_open;
			mSetInterval.setTextColor(getResources().getColor(
					R.color.listitem_blue));
		} else {
			mAcceptMsg.setImageResource(R.drawable.btn_switch_close);
			intImageResource = R.drawable.btn_switch_close;
			mSetInterval.setTextColor(Color.GRAY);
		}
		mAcceptMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles by comparing with the drawable last set, so image, field and preference
				// change together in each branch.
				if (intImageResource == R.drawable.btn_switch_close) {
					mAcceptMsg.setImageResource(R.drawable.btn_switch_open);
					intImageResource = R.drawable.btn_switch_open;
					appContext.setAcceptMessage(true);
					mSetInterval.setTextColor(getResources().getColor(
							R.color.listitem_blue));
					// The user goes in under "loginuser", the key MessageService.onStart reads;
					// the service schedules nothing without extras.
					Intent service = new Intent(appContext,
							MessageService.class);
					Bundle params = new Bundle();
					params.putSerializable("loginuser", mLoginUser);
					service.putExtras(params);
					getActivity().startService(service);
					UIHelper.ToastMessage(appContext,
							getString(R.string.frame_more_setting_msg1));
				} else {
					mAcceptMsg.setImageResource(R.drawable.btn_switch_close);
					intImageResource = R.drawable.btn_switch_close;
					appContext.setAcceptMessage(false);
					mSetInterval.setTextColor(Color.GRAY);
					// Stopping runs the service's onDestroy, which cancels its Timer and all
					// scheduled checks.
					getActivity()
							.stopService(
									new Intent(appContext,
											MessageService.class));
					UIHelper.ToastMessage(
							getActivity().getBaseContext(),
							getString(R.string.frame_more_setting_msg2));
				}
			}
		});

		// 检测间隔
		RelativeLayout rl_acceptmsg_interval = (RelativeLayout) contentView
				.findViewById(R.id.set_acceptmsg_interval);

		// 显示当前检测间隔
		if (AppConfig.getAcceptMessageInterval() != 0) {
			// Zero means no interval was saved, so the text shows 30 minutes to match the service
			// default.
			mSetInterval
			.setText(AppConfig.getAcceptMessageInterval() + "分钟");
		} else {
			mSetInterval.setText("30分钟");
		}

		rl_acceptmsg_interval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only while messages are enabled; otherwise a tap does nothing.
				if (appContext.isAcceptMessage()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					final View customIntervalView = getActivity()
							.getLayoutInflater().inflate(
									R.layout.interval_dialog, null);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(getString(R.string.frame_more_acceptmsg_setinterval));
					builder.setView(customIntervalView);
					builder.setCancelable(false)
							.setPositiveButton(
									getString(R.string.global_popwin_logout_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											EditText mIntervalEdit = (EditText) customIntervalView
													.findViewById(R.id.edit_interval);
											String interval = mIntervalEdit
													.getText().toString();
											// Empty input only shows a toast; the positive button
											// still closes the dialog, so the user must reopen it.
											if (interval.equals("")) {
												UIHelper.ToastMessage(appContext,"请输入间隔时间",5000);
											}else if(StringUtils.toInt(interval)>=10&&StringUtils.toInt(interval)<=300){
												mSetInterval.setText(interval + "分钟");
												AppConfig.setAcceptMessageInterval(interval);
												// Stopping before starting gives a fresh instance
												// with a new Timer, whose onStart schedules with the
												// saved interval instead of adding a second task to
												// the running one.
												getActivity().stopService(new Intent(appContext,MessageService.class));
												Intent service = new Intent(appContext,MessageService.class);
												Bundle params = new Bundle();
												params.putSerializable("loginuser", mLoginUser);
												service.putExtras(params);
												getActivity().startService(service);
											}
											else{
												UIHelper.ToastMessage(appContext,"请输入间隔时间10-300分钟",5000);
											}
										}
									})
							.setNegativeButton(
									getString(R.string.global_popwin_logout_no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		// 更新
		RelativeLayout rl_update = (RelativeLayout) contentView
				.findViewById(R.id.set_update);
		rl_update.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UmengUpdateAgent.update(appContext);
				// The listener receives a status code; only the four codes below are handled, and
				// any other code shows nothing.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(getActivity(),
									updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(
									getActivity(),
									"亲，您的" + getActivity().getString(R.string.app_name)
											+ "已经是最新版本了", Toast.LENGTH_SHORT)
									.show();
							break;
						case 2: // none wifi
							Toast.makeText(getActivity(), "亲，请切换到WIFI下再更新",
									Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(getActivity(), "亲，链接超时,请重新更新",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				// Download completion is ignored; the result code is not used.
				UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
					@Override
					public void OnDownloadEnd(int result) {
					}
				});
			}
		});

		// 反馈
		RelativeLayout rl_feedback = (RelativeLayout) contentView
				.findViewById(R.id.set_feedback);
		rl_feedback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent feedback = new Intent(getActivity().getBaseContext(),
						FeedBack.class);
				startActivity(feedback);
			}
		});

		// 关于
		RelativeLayout rl_about = (RelativeLayout) contentView
				.findViewById(R.id.set_about);
		rl_about.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent about = new Intent(getActivity().getBaseContext(),
						About.class);
				startActivity(about);
			}
		});

		// 客服
		RelativeLayout rl_service = (RelativeLayout) contentView
				.findViewById(R.id.set_service);
		rl_service.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (client.isJdyAvailable()) {
					// getUserID must be a numeric string, or Long.valueOf throws here.
					client.chat(
							appContext,
							Long.valueOf(mLoginUser.getUserID()),
							getString(R.string.frame_feedback_target),
							null, null, "", null);
				}else{
					// Without the chat client available, the download dialog is offered instead.
					client.showDownloadDialog(getActivity(),null);
				}
			}
		});
	}

}

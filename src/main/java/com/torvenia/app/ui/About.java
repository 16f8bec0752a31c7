/*
 * Shows the about screen: onCreate sets the layout, then initView fills the title, attaches the
 * listener from UIHelper.finish to the back button and displays the installed version name.
 */
package com.torvenia.app.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.torvenia.app.R;
import com.torvenia.app.common.UIHelper;

/**
 * 应用程序_关于
 *
 */
public class About extends BaseActivity {
	private TextView mVersion;
	private TextView mBarTitle;//页面标题
	private Button mBack;//返回按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();

	}

	/**
	 * Must run after setContentView, since findViewById only finds views in the inflated layout.
	 */
	private void initView() {
		mBarTitle = (TextView) findViewById(R.id.actionbar_title);
		mBarTitle.setText(getString(R.string.global_title_about));
		mBack = (Button) findViewById(R.id.button_back);
		mVersion = (TextView) findViewById(R.id.about_version);
		mBack.setOnClickListener(UIHelper.finish(this));
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = pinfo.versionName;
			mVersion.setText("当前版本："+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}
}

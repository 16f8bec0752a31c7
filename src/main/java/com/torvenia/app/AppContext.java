/*
 * Starts the app: onCreate publishes the instance for static access, registers the platform client
 * whose callback URL AuthActivity serves, and initializes the image loader. The rest is a
 * key-value store over the private "config" preferences, grouped by prefix (user.* for the
 * signed-in user, conf.* for settings, refreshtime.* for refresh times), plus files holding whole
 * objects.
 */
package com.torvenia.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvenia.app.bean.User;
import com.torvenia.app.common.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taobao.top.android.TopAndroidClient;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * 全局应用程序类：保存登录信息、配置和缓存对象
 */
public class AppContext extends Application {

	/**
	 * 最后刷新时间的键，saveLastRefreshTime(n)用第n个
	 */
	private static final String[] REFRESH_KEYS = { "account", "campaign",
			"campaigndetail", "campaigngroup", "campaigngroupdetail", "message" };

	/**
	 * Null until onCreate runs; AppConfig reads through it.
	 */
	static AppContext app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		TopAndroidClient.registerAndroidClient(this, "YOUR_APP_KEY",
				"YOUR_APP_SECRET", "tkcappcallback://authresult");
		// ImageLoader must be initialized before any image is displayed, and Application.onCreate
		// runs before any Activity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("config", MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return prefs().getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		prefs().edit().putString(key, value).commit();
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 读取保存的登录用户信息
	 */
	public User getLoginUser() {
		// Never null: fields that were never saved come back as null.
		User user = new User();
		user.setUserID(getProperty("user.uid"));
		user.setNick(getProperty("user.nick"));
		user.setStart(getProperty("user.startdate"));
		user.setEnd(getProperty("user.enddate"));
		user.setSessionkey(getProperty("user.sessionkey"));
		user.setAvatar(getProperty("user.avatar"));
		user.setSubwaytoken(getProperty("user.subwaytoken"));
		return user;
	}

	public User initLoginInfo() {
		return getLoginUser();
	}

	public String getLoginUNick() {
		return getProperty("user.nick");
	}

	/**
	 * 注销：清除保存的登录信息
	 */
	public void Logout() {
		SharedPreferences.Editor editor = prefs().edit();
		// Only user.* keys are removed; conf.* settings and refresh times survive a logout.
		for (String key : prefs().getAll().keySet()) {
			if (key.startsWith("user.")) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	public void saveLastRefreshTime(int type) {
		// type counts from 1: saveLastRefreshTime(6) writes refreshtime.message, and 0 or 7 throws
		// ArrayIndexOutOfBoundsException.
		setProperty("refreshtime." + REFRESH_KEYS[type - 1],
				StringUtils.toRefreshDateString(new Date()));
	}

	public String getLastRefreshTime(int type) {
		return getProperty("refreshtime." + REFRESH_KEYS[type - 1]);
	}

	/**
	 * 是否接收消息提醒，默认接收
	 */
	public boolean isAcceptMessage() {
		return prefs().getBoolean("conf.acceptmsg", true);
	}

	public void setAcceptMessage(boolean b) {
		prefs().edit().putBoolean("conf.acceptmsg", b).commit();
	}

	/**
	 * 保存对象到私有文件
	 */
	public void saveObject(Serializable ser, String file) {
		// MODE_PRIVATE replaces any earlier file; a failure is printed, not thrown.
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE))) {
			out.writeObject(ser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取保存的对象，没有时返回null
	 */
	public Serializable readObject(String file) {
		try (ObjectInputStream in = new ObjectInputStream(openFileInput(file))) {
			// Any failure gives null, whether the file is missing, the data unreadable or the
			// class unknown.
			return (Serializable) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}

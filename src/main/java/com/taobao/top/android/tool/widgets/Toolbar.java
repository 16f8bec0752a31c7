package com.taobao.top.android.tool.widgets;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.top.android.tool.track.TopTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Floating toolbar attached to a host FrameLayout. Counts, visible items and recent apps come from
 * a content provider keyed by userId, and clicks are sent out as broadcasts.
 */
public class Toolbar {

	private static final String[] ITEM_TAGS = new String[] { "HOMEPAGE",
			"MESSAGE_CENTER", "WANGWANG", "PLUGINS", "SETTINGS" };

	private Long userId;
	private Uri pushNumUri;
	private Uri wwNumUri;
	private View shadowView;
	private View maskView;
	private THandle handle;
	private TipBubble pushBubble;
	private TipBubble wwBubble;
	private String appKey, callback;
	private Context context;
	private FrameLayout container;
	private Panel panel;
	private Object gridLock = new Object();
	private volatile boolean gridReady = false;
	private boolean platformAppInstalled = true;
	private OnToolbarClickListener listener;
	private Handler handler;
	private ContentObserver pushObserver;
	private ContentObserver wwObserver;
	private String[] visibleItems;

	public enum HandleType {
		TMALL(ResourceIds.getDrawable("handle_tmall")), TAOBAO(
				ResourceIds.getDrawable("handle_taobao"));
		private int drawable;

		private HandleType(int drawable) {
			this.drawable = drawable;
		}

		public int getDrawable() {
			return drawable;
		}
	}

	public enum PlatformItem {
		HOMEPAGE, MESSAGE_CENTER, WANGWANG, PLUGINS, SETTINGS
	}

	public interface OnToolbarClickListener {
		public void onRecentAppClick(String appKey, String articleCode);

		public void onPlatformItemClick(PlatformItem item);
	}

	/**
	 * Every argument except handleType is required; a null handleType falls back to TAOBAO.
	 */
	public static Toolbar build(Context context, String appkey,
			String callback, FrameLayout container, HandleType handleType,
			Long userId) {
		if (context == null)
			throw new IllegalArgumentException("context must not null");
		if (container == null)
			throw new IllegalArgumentException("layout must not null");
		if (userId == null)
			throw new IllegalArgumentException("userId must not null");
		if (appkey == null)
			throw new IllegalArgumentException("appkey must not null");
		if (callback == null)
			throw new IllegalArgumentException("callback must not null");
		if (handleType == null) {
			handleType = HandleType.TAOBAO;
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The mask is inflated before the toolbar layout so it is drawn underneath the panel in
		// the shared FrameLayout.
		inflater.inflate(ResourceIds.getLayout("top_toolbar_mask"), container);
		// With a root given, inflate attaches to it and returns that root, so "layout" is the same
		// container passed in.
		FrameLayout layout = (FrameLayout) inflater.inflate(
				ResourceIds.getLayout("top_toolbar_layout"), container);
		return new Toolbar(context, appkey, callback, layout, handleType, userId);
	}

	private Toolbar(Context context, String appkey, String callback,
			FrameLayout container, HandleType handleType, Long userId) {
		this.container = container;
		this.userId = userId;
		pushNumUri = Uri
				.parse("content://com.taobao.qianniu.provider/push_num/"
						+ userId);
		wwNumUri = Uri.parse("content://com.taobao.qianniu.provider/ww_num/"
				+ userId);
		this.appKey = appkey;
		this.callback = callback;
		this.context = context;
		// Bound to the looper of the constructing thread. Background work posts UI updates here,
		// and loadRecentApps must never run on this thread or it waits forever.
		handler = new Handler();
		pushObserver = new PushObserver(handler);
		wwObserver = new WwObserver(handler);

		shadowView = container
				.findViewById(ResourceIds.getId("top_toolbar_shadow"));
		maskView = container
				.findViewById(ResourceIds.getId("top_toolbar_mask"));
		handle = (THandle) container.findViewById(ResourceIds
				.getId("top_toolbar_handle"));
		handle.setMainImage(handleType.getDrawable());
		handle.setAlpha(100);
		panel = (Panel) container.findViewById(ResourceIds
				.getId("top_toolbar_panel"));
		// Focus lets the panel receive the back key through the OnKeyListener below.
		panel.setFocusable(true);
		panel.setFocusableInTouchMode(true);
		pushBubble = (TipBubble) container.findViewById(ResourceIds
				.getId("top_toolbar_bubble_msg"));
		wwBubble = (TipBubble) container.findViewById(ResourceIds
				.getId("top_toolbar_bubble_ww"));

		maskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the dimmed area closes the panel and consumes the touch so nothing
				// behind it reacts.
				panel.setOpen(false, true);
				return true;
			}
		});

		panel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handle.setAlpha(255);
					shadowView.setVisibility(View.VISIBLE);
				}
				// Returning false lets the panel still handle the touch as its own drag or open
				// gesture.
				return false;
			}
		});

		panel.setOnPanelListener(new Panel.OnPanelListener() {

			@Override
			public void onPanelOpened(final Panel openedPanel) {
				openedPanel.requestFocus();
				handle.setAlpha(255);
				maskView.setVisibility(View.VISIBLE);
				shadowView.setVisibility(View.VISIBLE);

				Animation anim = new AlphaAnimation(0, 1);
				anim.setDuration(1000);
				maskView.startAnimation(anim);
			}

			@Override
			public void onPanelClosed(final Panel closedPanel) {
				handle.setAlpha(100);

				// hide the mask after the fade-out unless the panel was reopened meanwhile
				if (handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!closedPanel.isOpen()) {
							maskView.setVisibility(View.GONE);
							shadowView.setVisibility(View.GONE);
						}
					}
				}, 1000)) {
					Animation anim = new AlphaAnimation(1, 0);
					anim.setDuration(1000);
					maskView.startAnimation(anim);
					shadowView.startAnimation(anim);
				} else {
					// postDelayed returns false when the looper is quitting, so the views are
					// hidden at once without the fade.
					maskView.setVisibility(View.GONE);
					shadowView.setVisibility(View.GONE);
				}
			}

		});

		panel.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key is consumed only while the panel is open, which is when the mask
				// shows; otherwise the host gets it.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& maskView.isShown()) {
					panel.setOpen(false, true);
					return true;
				}
				return false;
			}
		});

		View.OnClickListener itemClickListener = new ItemClickListener();
		container.findViewById(ResourceIds.getId("top_toolbar_item_home"))
				.setOnClickListener(itemClickListener);
		container.findViewById(ResourceIds.getId("top_toolbar_item_notify"))
				.setOnClickListener(itemClickListener);
		container.findViewById(ResourceIds.getId("top_toolbar_item_wangwang"))
				.setOnClickListener(itemClickListener);
		container.findViewById(ResourceIds.getId("top_toolbar_item_apps"))
				.setOnClickListener(itemClickListener);
		container.findViewById(ResourceIds.getId("top_toolbar_item_setting"))
				.setOnClickListener(itemClickListener);

		queryVisibleItems();
	}

	public void setOpen(boolean open) {
		panel.setOpen(open, true);
	}

	public void destroy() {
		container.removeView(panel);
		container.removeView(maskView);
	}

	public void setOnToolbarClickListener(OnToolbarClickListener listener) {
		this.listener = listener;
	}

	/**
	 * A null or empty list leaves the inflated defaults untouched. Otherwise every known item and
	 * its "_SPLIT" separator is hidden, then only the listed tags are shown again. Unknown tags
	 * find no view and are ignored.
	 */
	private void updateItemVisibility() {
		if (visibleItems == null || visibleItems.length <= 0)
			return;
		for (String item : ITEM_TAGS) {
			View v = container.findViewWithTag(item);
			if (v != null)
				v.setVisibility(View.GONE);
			v = container.findViewWithTag(item + "_SPLIT");
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
		for (String item : visibleItems) {
			View v = container.findViewWithTag(item);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
			v = container.findViewWithTag(item + "_SPLIT");
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A synchronous provider query on the constructing thread. When the cursor has no rows,
	 * visibleItems keeps its earlier value, and any exception is swallowed.
	 */
	private void queryVisibleItems() {
		Log.d("Toolbar", "queryAndShowItems");
		ContentResolver resolver = context.getContentResolver();
		try {
			Cursor c = resolver.query(
					Uri.parse("content://com.taobao.qianniu.provider/toolbar_items"),
					null, null, null, null);
			if (c != null) {
				List<String> items = new ArrayList<String>();
				while (c.moveToNext()) {
					String item = c.getString(c.getColumnIndex("item"));
					items.add(item);
					Log.d("Toolbar", "show items:" + item);
				}
				if (items.size() > 0) {
					visibleItems = items.toArray(new String[0]);
				}
				c.close();
			}
			updateItemVisibility();
		} catch (Exception e) {

		}

	}

	private void refreshPushBubble() {
		refreshBubble(pushBubble, pushNumUri);
	}

	/**
	 * Shows the first column of the last row. With no rows the count is 0, which hides the bubble
	 * and the handle notice. The view changes are posted because this runs off the UI thread.
	 */
	private void refreshBubble(final TipBubble bubble, Uri uri) {
		try {
			ContentResolver resolver = context.getContentResolver();
			Cursor c = resolver.query(uri, null, null, null, null);
			if (c != null) {
				long currNum = 0;
				while (c.moveToNext()) {
					currNum = c.getLong(0);
				}
				final long num = currNum;
				Log.d("Toolbar", "msg num:" + num);
				handler.post(new Runnable() {

					@Override
					public void run() {
						bubble.setText(String.valueOf(num));
						if (num > 0) {
							handle.showNotice();
							bubble.setVisibility(View.VISIBLE);
							bubble.showTip();
						} else {
							handle.hideNotice();
							if (bubble.isShown()) {
								bubble.hideTip();
							}
							bubble.setVisibility(View.GONE);
						}
					}
				});
				c.close();
			}
		} catch (Exception e) {
			Log.e("Toolbar", e.getMessage(), e);
		}
	}

	private void refreshWwBubble() {
		refreshBubble(wwBubble, wwNumUri);
	}

	// 最近使用的应用
	private void loadRecentApps() {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(
				Uri.parse("content://com.taobao.qianniu.provider/get_all_recent_used"),
				null, null, new String[] { String.valueOf(userId) }, null);
		final List<RecentApp> apps = new ArrayList<RecentApp>();
		if (c != null) {
			while (c.moveToNext()) {
				String appKey = c
						.getString(c.getColumnIndex("APP_KEY"));
				if (!this.appKey.equals(appKey)) {
					RecentApp app = new RecentApp();
					app.articleName = c.getString(c
							.getColumnIndex("ARTICLE_NAME"));
					app.articleCode = c.getString(c
							.getColumnIndex("ARTICLE_CODE"));
					app.appKey = appKey;
					app.callbackUri = c.getString(c.getColumnIndex("CALLBACK_URI"));
					app.pluginType = c.getString(c.getColumnIndex("PLUGIN_TYPE"));
					apps.add(app);
				}
			}
			Log.d("Toolbar", "recent app size:" + apps.size());
			c.close();
		}
		if (!apps.isEmpty()) {
			// Rows past the first four are dropped, so the provider's order decides which apps
			// stay.
			while (apps.size() > 4) {
				// 最大只有4个最近使用的
				apps.remove(apps.size() - 1);
			}
			final RecentAppsAdapter adapter = new RecentAppsAdapter(context,
					apps);
			handler.post(new Runnable() {

				@Override
				public void run() {
					GridView appsGrid = (GridView) container
							.findViewById(ResourceIds
									.getId("toolbar_recent_apps_panel"));
					appsGrid.setAdapter(adapter);
					appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							final RecentApp app = (RecentApp) view.getTag();
							if (RecentApp.TYPE_H5.equals(app.pluginType)) {
								goH5(app.appKey, app.articleCode);
							} else {
								goPlugin(app.callbackUri, app.articleCode);
							}
							if (listener != null) {
								listener.onRecentAppClick(app.appKey,
										app.articleCode);
							}
						}
					});
					// Wakes the background thread waiting below. The flag guards against the
					// notify arriving before the wait starts.
					synchronized (gridLock) {
						gridReady = true;
						Log.d("Toolbar", "gridview is ready.");
						gridLock.notifyAll();
					}
				}
			});
			synchronized (gridLock) {
				Log.d("Toolbar", "waiting for gridview...");
				// 加载grid view完成
				while (!gridReady) {
					try {
						gridLock.wait();
					} catch (Exception e) {

					}
				}
			}
			// Reset so the next call waits for its own grid update again.
			gridReady = false;
			Log.d("Toolbar", "start refresh logo...");

			boolean needRefresh = false;
			for (RecentApp app : apps) {
				// Logos are loaded only after the adapter is attached, so the grid first shows the
				// default logo and then one notifyDataSetChanged brings in any decoded bitmaps.
				if (app.logo == null) {
					String url = String
							.format("content://com.taobao.qianniu.provider/get_plugin_image?userId=%1$s&articleCode=%2$s",
									userId.toString(), app.articleCode);
					ParcelFileDescriptor fd = null;
					try {
						fd = resolver.openFileDescriptor(Uri.parse(url), "r");
						if (fd != null) {
							Bitmap bitmap = BitmapDecoder
									.decodeSampledBitmap(
											fd.getFileDescriptor(),
											128, 128 * 128);
							if (bitmap != null) {
								Log.d("Toolbar", "load logo with app:"
										+ app.articleName);
								app.logo = bitmap;
								needRefresh = true;
							}
						}
					} catch (Throwable e) {
						Log.e("Toolbar", e.getMessage(), e);
					} finally {
						if (fd != null) {
							try {
								fd.close();
							} catch (IOException e) {
								Log.e("Toolbar", e.getMessage(), e);
							}
						}
					}
				}
			}
			if (needRefresh) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	private void sendBackPlatform(String which) {
		Bundle extras = new Bundle();
		extras.putString("backPlatformWhichTab", which);
		Intent intent = new Intent("com.taobao.top.android.broadcast.event",
				Uri.parse("tbsellerplatform://"));
		extras.putString("command", "BACK_PLATFORM");
		extras.putString("source_app_key", appKey);
		extras.putString("source_callback_url", callback);
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}

	private void goH5(String appKey, String articleCode) {
		Bundle extras = new Bundle();
		Intent intent = new Intent("com.taobao.top.android.broadcast.event",
				Uri.parse("tbsellerplatform://"));
		extras.putString("command", "GO_H5");
		extras.putString("source_app_key", this.appKey);
		extras.putString("source_callback_url", callback);
		extras.putString("target_app_key", appKey);
		extras.putString("target_article_code", articleCode);
		intent.putExtras(extras);
		context.sendBroadcast(intent);
		updateRecentUsed(articleCode);
	}

	/**
	 * True only when exactly one receiver answers the platform broadcast; none or several both
	 * count as not installed.
	 */
	private boolean isPlatformAppInstalled() {
		Uri uri = Uri.parse("tbsellerplatform://");
		Intent intent = new Intent("com.taobao.top.android.broadcast.event", uri);
		List<ResolveInfo> infos = context.getPackageManager()
				.queryBroadcastReceivers(intent, 2);
		return infos.size() == 1;
	}

	/**
	 * The app's callback URI becomes the intent data and is also sent as source_callback_url.
	 */
	private void goPlugin(String callbackUri, String articleCode) {
		Bundle extras = new Bundle();
		Intent intent = new Intent("com.taobao.top.android.broadcast.event",
				Uri.parse(callbackUri));
		extras.putString("command", "GO_PLUGIN");
		extras.putString("source_app_key", appKey);
		extras.putString("source_callback_url", callbackUri);
		extras.putString("uid", String.valueOf(userId));
		// Lets plugin apps that are in the stopped state still receive the broadcast.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.putExtras(extras);
		context.sendBroadcast(intent);
		updateRecentUsed(articleCode);
	}

	/**
	 * The provider update runs on a new thread, with selection arguments userId, the given code
	 * and the current time in milliseconds.
	 */
	private void updateRecentUsed(final String articleCode) {
		// 更新最近使用的时间戳，异步
		new Thread() {

			@Override
			public void run() {
				Log.d("Toolbar",
						"update recent app:"
								+ context.getContentResolver().update(
										Uri.parse("content://com.taobao.qianniu.provider/set_recent_used"),
										new ContentValues(),
										null,
										new String[] {
												String.valueOf(userId),
												articleCode,
												String.valueOf(System
														.currentTimeMillis()) }));
				TopTracker.logTrack("0", "Android", Build.VERSION.RELEASE,
						"event_go_plugin,", appKey, userId.toString(),
						"toolbar", "1");
			}
		}.start();
	}

	/**
	 * Must be paired with onActivityPuase. The observers stay registered with the resolver until
	 * then, and descendant URIs also trigger them.
	 */
	public void onActivityResume() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// platformAppInstalled stays true until this check finishes, so early clicks take
				// the broadcast path.
				platformAppInstalled = isPlatformAppInstalled();
				refreshPushBubble();
				refreshWwBubble();
				loadRecentApps();
				return null;
			}
		}.execute();

		context.getContentResolver().registerContentObserver(pushNumUri, true,
				pushObserver);
		context.getContentResolver().registerContentObserver(wwNumUri, true,
				wwObserver);
	}

	public void onActivityPuase() {
		context.getContentResolver().unregisterContentObserver(pushObserver);
		context.getContentResolver().unregisterContentObserver(wwObserver);
	}

	private class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without the platform app, a dialog offers its download page instead of sending the
			// broadcast.
			if (!platformAppInstalled) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						container.getContext());
				builder.setMessage(ResourceIds.getString("toolbar_dialog_msg"))
						.setTitle(ResourceIds.getString("toolbar_dialog_title"));
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri
										.parse(context
												.getString(ResourceIds
														.getString("tollbar_qianniu_download")));
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				// The view tag must be a PlatformItem name, or valueOf throws
				// IllegalArgumentException when a listener is set.
				final String which = (String) v.getTag();
				sendBackPlatform(which);
				if (listener != null) {
					PlatformItem item = PlatformItem.valueOf(which);
					listener.onPlatformItemClick(item);
				}
			}
		}

	}

	/**
	 * onChange arrives on the handler's thread, so the provider query is moved to a background
	 * task.
	 */
	private class PushObserver extends ContentObserver {

		public PushObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					refreshPushBubble();
					return null;
				}
			}.execute();
		}

	}

	private class WwObserver extends ContentObserver {

		public WwObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					refreshWwBubble();
					return null;
				}
			}.execute();
		}

	}

	private static class RecentAppsAdapter extends BaseAdapter {

		private List<RecentApp> apps;
		private Context context;
		private LayoutInflater inflater;

		public RecentAppsAdapter(Context context, List<RecentApp> apps) {
			this.context = context;
			this.apps = apps;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(
						ResourceIds.getLayout("top_toolbar_recent_apps"), null);
			}
			RecentApp app = apps.get(position);
			ImageView logo = (ImageView) view.findViewById(ResourceIds
					.getId("toolbar_recent_app"));
			if (app.logo == null) {
				logo.setImageResource(ResourceIds.getDrawable("toolbar_recent_app_logo"));
			} else {
				logo.setImageBitmap(app.logo);
			}
			TextView name = (TextView) view.findViewById(ResourceIds
					.getId("toolbar_recent_app_name"));
			name.setText(app.articleName);
			// The click listener reads the RecentApp back from this tag instead of looking it up
			// by position.
			view.setTag(app);
			return view;
		}

	}

}

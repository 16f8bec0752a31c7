/*
 * Stand-in for the provider of the seller workbench, the host app (authority
 * com.taobao.qianniu.provider) whose rows the SDK's Toolbar reads: push_num/<user>, ww_num/<user>,
 * toolbar_items, get_all_recent_used, set_recent_used (update) and get_plugin_image (openFile).
 * Plain: answers from the state below, which a test sets; register it with
 * Robolectric.setupContentProvider(WorkbenchProvider.class, WorkbenchProvider.AUTHORITY).
 */
package com.torvenia.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkbenchProvider extends ContentProvider {
	public static final String AUTHORITY = "com.taobao.qianniu.provider";

	/** An app the seller used lately: its row of get_all_recent_used and its logo. */
	public static class App {
		public String userId, appKey, name, code, callback, type;
		public long used;
		public byte[] logo;

		public App(String userId, String appKey, String name, String code, String callback, String type, long used, byte[] logo) {
			this.userId = userId;
			this.appKey = appKey;
			this.name = name;
			this.code = code;
			this.callback = callback;
			this.type = type;
			this.used = used;
			this.logo = logo;
		}
	}

	/** user id → unread message and WangWang counts */
	public final Map<String, Long> pushNum = new HashMap<String, Long>(), wwNum = new HashMap<String, Long>();
	/** the toolbar items to show (tags) */
	public final List<String> items = new ArrayList<String>();
	public final List<App> apps = new ArrayList<App>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String path = uri.getPathSegments().get(0);
		if (path.equals("push_num") || path.equals("ww_num")) {
			Long n = (path.equals("push_num") ? pushNum : wwNum).get(uri.getLastPathSegment());
			MatrixCursor c = new MatrixCursor(new String[] { "num" });
			if (n != null) c.addRow(new Object[] { n });
			return c;
		}
		if (path.equals("toolbar_items")) {
			MatrixCursor c = new MatrixCursor(new String[] { "item" });
			for (String item : items) c.addRow(new Object[] { item });
			return c;
		}
		if (path.equals("get_all_recent_used")) {
			MatrixCursor c = new MatrixCursor(new String[] { "APP_KEY", "ARTICLE_NAME", "ARTICLE_CODE", "CALLBACK_URI", "PLUGIN_TYPE" });
			List<App> mine = new ArrayList<App>();
			for (App a : apps) if (a.userId.equals(args[0])) mine.add(a);
			mine.sort((a, b) -> Long.compare(b.used, a.used));
			for (App a : mine) c.addRow(new Object[] { a.appKey, a.name, a.code, a.callback, a.type });
			return c;
		}
		return null;
	}

	/** set_recent_used, arguments user id, article code and time: the app's last use. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = 0;
		for (App a : apps) {
			if (uri.getPath().equals("/set_recent_used") && a.userId.equals(args[0]) && a.code.equals(args[1])) {
				a.used = Long.parseLong(args[2]);
				n++;
			}
		}
		return n;
	}

	/** get_plugin_image?userId=&articleCode=: the app's logo. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		for (App a : apps) {
			if (a.userId.equals(uri.getQueryParameter("userId")) && a.code.equals(uri.getQueryParameter("articleCode")) && a.logo != null) {
				File f = new File(getContext().getCacheDir(), "logo-" + a.code);
				try (FileOutputStream out = new FileOutputStream(f)) {
					out.write(a.logo);
				} catch (Exception e) {
					throw new FileNotFoundException(e.toString());
				}
				return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}

package com.taobao.top.android.tool.track;

import static com.torvenia.standin.StartDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StartDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	/** Each API call writes a track line; an earlier full file is uploaded and deleted. */
	@Test
	public void apiCallsAreTrackedAndEarlierFilesUploaded() throws Exception {
		// The internal track folder is files/t under the app's files directory.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "t");
		dir.mkdirs();
		File earlier = new File(dir, "earlier");
		// Twenty copies of one line form the earlier file, and the server must receive that
		// content exactly once, as a single upload.
		String lines = "4,android,15,wifi,taobao.item.get,null,85,2088001,1.0\r\n".repeat(20);
		Files.writeString(earlier.toPath(), lines);
		// Setting its modification time a minute back makes it older than anything the new calls
		// write.
		earlier.setLastModified(System.currentTimeMillis() - 60000);
		StandInServer server = StandInServer.start();
		try {
			StartDriver.startToMain(); // the sign-in reads the seller through the API
			// This item id matches no stored item, so the second call fails and its track line
			// carries the API error.
			TopParameters bad = new TopParameters();
			bad.setMethod("taobao.item.get");
			bad.addFields("title");
			bad.addParam("num_iid", "1");
			// The listener ignores the outcome, because only the track line is checked.
			TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY").api(bad, 2088001L, new TopApiListener() {
				public void onComplete(JSONObject json) {
				}

				public void onError(ApiError error) {
				}

				public void onException(Exception e) {
				}
			}, false);
			// The wait needs the earlier file gone and one remaining file holding exactly the two
			// lines of this run: the sign-in call and the failed call.
			waitUntil(() -> !earlier.exists() && dir.listFiles().length == 1 && read(dir.listFiles()[0]).split("\r\n").length == 2);
			assertEquals(List.of(lines), server.store().tracks);
			String[] tracked = read(dir.listFiles()[0]).split("\r\n");
			// The pattern fixes every field except the fourth and the duration. The error field
			// reads null for a successful call.
			assertTrue(tracked[0].matches("4,android,15,\\w+,taobao\\.user\\.seller\\.get,null,\\d+,2088001,1\\.0"));
			// A failed call writes the ApiError text where a successful one writes null.
			assertTrue(tracked[1].matches("4,android,15,\\w+,taobao\\.item\\.get,41\\|Invalid arguments:num_iid\\|\\|,\\d+,2088001,1\\.0"));
		} finally {
			server.stop();
		}
	}

	/** Contents sorted by position (equal positions keep their order), the duration at its place, "," by default. */
	@Test
	public void trackOrderAndSeparators() throws Exception {
		// Contents a and b with separator | are combined with x, y, z and the duration at position
		// 1, and the expected result is x|a|y|duration|b|z.
		TopTracker.startTrack("|", new String[] { "a", "b" });
		TopTracker.endTrack(TrackContent.makeTrackContents("x", "y", "z"), 1);
		// An empty separator falls back to a comma, giving "p,q".
		TopTracker.logTrack("", new String[] { "p", "q" });
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "t");
		// listFiles returns null until the folder exists, hence the null check.
		waitUntil(() -> dir.listFiles() != null && dir.listFiles().length == 1 && read(dir.listFiles()[0]).split("\r\n").length == 2);
		String[] tracked = read(dir.listFiles()[0]).split("\r\n");
		assertTrue(tracked[0].matches("x\\|a\\|y\\|\\d+\\|b\\|z"));
		assertEquals("p,q", tracked[1]);
	}

	/**
	 * External storage with over 2 GB free is used, and its folder again once it exists; a track
	 * folder that cannot be made loses the line without ending the writer.
	 */
	@Test
	public void trackStorage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 600000 free blocks of 4096 bytes come to about 2.4 GB, which is above the 2 GB the
		// external choice requires.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 600000, 600000);
		// Tracks on external storage go to the folder <package>/t.
		File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/t");
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// Exceptions that escape the writer thread are collected here instead of going unnoticed.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			TrackStore.getInstance().init(app, true, null);
			TopTracker.logTrack("", new String[] { "a" });
			TopTracker.logTrack("", new String[] { "b" });
			// Both lines must land in one file, which shows the external folder is reused once it
			// exists.
			waitUntil(() -> dir.listFiles() != null && dir.listFiles().length == 1 && read(dir.listFiles()[0]).equals("a\r\nb\r\n"));

			TrackStore.getInstance().init(app, false, null);
			// A plain file at files/t makes it impossible to create the internal track folder.
			Files.writeString(new File(app.getFilesDir(), "t").toPath(), "not a folder");
			TopTracker.logTrack("", new String[] { "c" });
			((ExecutorService) ReflectionHelpers.getField(TrackStore.getInstance(), "writer")).submit(() -> {}).get();
			Thread.sleep(300); // a writer that died reports after the next one has started
			// No collected crash means the failed write lost only its line and did not end the
			// writer.
			assertEquals(List.of(), crashes);
		} finally {
			// Resetting to internal storage keeps the shadow external folder out of later
			// tracking.
			TrackStore.getInstance().init(app, false, null);
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	/**
	 * Missing or unreadable files read as empty, so the polling conditions never throw while the
	 * writer deletes or replaces files.
	 */
	static String read(File f) {
		try {
			return Files.readString(f.toPath());
		} catch (Exception e) {
			return "";
		}
	}
}

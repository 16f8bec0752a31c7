package com.torvenia.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.torvenia.app.R;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StartDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void about() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Activity main = StartDriver.startToMain();
			main.findViewById(R.id.main_footbar_more).performClick();
			// Runs the queued main-thread work so that the More tab's content exists before its
			// About entry is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.set_about).performClick();
			// Robolectric only records the started intent, so the About activity is built from
			// that intent and brought up by hand.
			About about = Robolectric.buildActivity(About.class, shadowOf(app).getNextStartedActivity()).setup().get();
			assertEquals("关于", ((TextView) about.findViewById(R.id.actionbar_title)).getText().toString());
			assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
			about.findViewById(R.id.button_back).performClick();
			// Back finishes the activity rather than starting another one.
			assertTrue(about.isFinishing());
		} finally {
			server.stop();
		}
	}
}

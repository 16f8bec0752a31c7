/*
 * Drives the feedback screen end to end under Robolectric. The app is started to Main through
 * StartDriver against a StandInServer, and the More tab opens FeedBack. Its publish button is then
 * checked three ways: refusing empty text, delivering a mail to a local GreenMail SMTP server, and
 * showing a failure toast once that server is stopped. The about_wangwang button is checked twice:
 * without the workbench package it offers a download, and once the package is installed it sends a
 * chat broadcast carrying the typed text. Both servers are stopped in finally, so a failed
 * assertion does not leave them running.
 */
package com.torvenia.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.torvenia.app.R;
import com.torvenia.standin.StandInServer;
import com.torvenia.standin.StartDriver;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Test
	public void feedbackMail() throws Exception {
		StandInServer server = StandInServer.start();
		// GreenMail on a free local port, accepting the login GMailSender gives
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		mail.withConfiguration(GreenMailConfiguration.aConfig().withUser("app@feedback.example", "YOUR_MAIL_PASSWORD"));
		mail.start();
		// SMTP is pointed at GreenMail through system properties. The port is read only after
		// start, because the dynamic port is unknown until then.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		try {
			Application app = RuntimeEnvironment.getApplication();
			Activity main = StartDriver.startToMain();
			main.findViewById(R.id.main_footbar_more).performClick();
			// Runs the queued main-looper work, so the More tab's views exist before set_feedback
			// is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.set_feedback).performClick();
			// FeedBack is built from the intent that Main recorded as started, because Robolectric
			// does not launch that activity by itself.
			FeedBack feedback = Robolectric.buildActivity(FeedBack.class, shadowOf(app).getNextStartedActivity()).setup().get();
			EditText text = feedback.findViewById(R.id.feedback_content);

			feedback.findViewById(R.id.feedback_publish).performClick();
			assertEquals("亲，反馈信息不能为空哦", ShadowToast.getTextOfLatestToast());
			// No dialog appears for empty text, so the check runs before any send starts.
			assertNull(ShadowDialog.getLatestDialog());

			text.setText("图表很好用");
			feedback.findViewById(R.id.feedback_publish).performClick();
			// Waits on the toast's prefix rather than its full text, so a different toast with the
			// same start fails the exact check below instead of timing out.
			StartDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("意见反馈邮件"));
			assertEquals("意见反馈邮件已发送", ShadowToast.getTextOfLatestToast());
			// The dialog shown during the send is no longer showing once the result toast appears.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Index 0 is the only mail received; the failed send further down adds none.
			MimeMessage sent = mail.getReceivedMessages()[0];
			assertEquals("【来自推广助手手机版】托维尼亚旗舰店用户的意见反馈", sent.getSubject());
			assertEquals("托维尼亚旗舰店的使用反馈如下：图表很好用", sent.getContent());
			assertEquals("app@feedback.example", sent.getFrom()[0].toString());
			assertEquals("service@feedback.example", sent.getAllRecipients()[0].toString());

			// the mail server gone: the failure toast
			mail.stop();
			feedback.findViewById(R.id.feedback_publish).performClick();
			// With SMTP gone the send fails, and only the ending of the failure toast is checked.
			StartDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("失败"));

			// WangWang: download offer without the workbench, the typed text handed to it with it
			feedback.findViewById(R.id.about_wangwang).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("尚未安装卖家工作台，现在去下载吗？",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// A package with this name makes the second click take the chat path instead of the
			// download offer.
			PackageInfo jdy = new PackageInfo();
			jdy.packageName = "com.taobao.qianniu";
			shadowOf(app.getPackageManager()).installPackage(jdy);
			feedback.findViewById(R.id.about_wangwang).performClick();
			// The chat request goes out as a broadcast, so the last broadcast sent is the one to
			// inspect.
			Intent chat = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
			assertEquals("推广助手客服", chat.getStringExtra("chatNick"));
			assertEquals("图表很好用", chat.getStringExtra("text"));
		} finally {
			// Runs even when an assertion fails early, so both servers are stopped in every run.
			mail.stop();
			server.stop();
		}
	}
}

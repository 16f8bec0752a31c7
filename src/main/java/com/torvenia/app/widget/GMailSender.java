/*
 * Acts as its own Authenticator: the session made in sendMail calls back
 * getPasswordAuthentication, which supplies the stored user and password. Each send builds fresh
 * properties, so changes to the system properties apply from the next call. Subject and body are
 * encoded as UTF-8. Transport.send blocks until the message is handed over, and any mail exception
 * reaches the caller.
 */
package com.torvenia.app.widget;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 通过SMTP（需登录）发送邮件；服务器取自系统属性mail.smtp.host/mail.smtp.port，默认Gmail
 */
public class GMailSender extends Authenticator {
	private final String user;
	private final String password;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * 发送邮件，recipients以逗号分隔
	 */
	public void sendMail(String subject, String body, String sender, String recipients)
			throws Exception {
		Properties props = new Properties();
		String port = System.getProperty("mail.smtp.port", "465");
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.auth", "true");
		// Gmail的465端口使用SSL，其他端口为普通SMTP
		props.put("mail.smtp.ssl.enable", String.valueOf(port.equals("465")));
		// A new Session is created for every send, with this object as the authenticator, instead
		// of sharing the default session.
		MimeMessage message = new MimeMessage(Session.getInstance(props, this));
		message.setFrom(new InternetAddress(sender));
		// InternetAddress.parse throws AddressException on a malformed list, and nothing here
		// catches it.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Transport.send(message);
	}
}

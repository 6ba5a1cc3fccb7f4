package com.dalletro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletro.application.EmailApplication;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Test support: GreenMail serving the settings' account over SMTP and POP3, and waiting on the
 * main looper.
 */
public class TestMail {
	public static final String NOTICE = "您好！您有一条邮件!请查看";
	public static final Uri MAILS = Uri.parse("content://com.emailcontentprovider");

	/** Starts the server; call addAccount() once the application has read the settings. */
	public static GreenMailRule server() {
		return new GreenMailRule(ServerSetupTest.SMTP_POP3);
	}

	public static void addAccount(GreenMailRule server) {
		server.setUser(EmailApplication.mainInfo.getUserName(), EmailApplication.mainInfo.getUserName(),
				EmailApplication.mainInfo.getPassword());
	}

	/** Sends a mail to the account over SMTP; image may be null. */
	public static void send(String subject, String text, byte[] image) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", "localhost");
		props.put("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress("sender@localhost", "Sender"));
		message.setRecipients(Message.RecipientType.TO, EmailApplication.mainInfo.getUserName());
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setText(text, "UTF-8");
		multipart.addBodyPart(body);
		if (image != null) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(image, "image/png")));
			attachment.setFileName("a.png");
			multipart.addBodyPart(attachment);
		}
		message.setContent(multipart);
		Transport.send(message);
	}

	/** Stores a row of the account as the mail fetch does, with no image. */
	public static void store(String mailto, String sentdata, String subject) {
		store(EmailApplication.mainInfo.getUserName(), mailto, sentdata, subject);
	}

	public static void store(String mailfrom, String mailto, String sentdata, String subject) {
		ContentValues values = new ContentValues();
		values.put("mailfrom", mailfrom);
		values.put("mailto", mailto);
		values.put("sentdata", sentdata);
		values.put("subject", subject);
		values.put("img", new byte[0]);
		values.put("content", "content of " + mailto);
		values.put("readid", 0);
		values.put("img1", new byte[0]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MAILS, values);
	}

	public static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Runs the main looper until the condition holds, for at most 30 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** The texts of the list's row at position (headers not counted). */
	public static List<String> rowTexts(ListView list, int position) {
		List<String> texts = new ArrayList<String>();
		collect(list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

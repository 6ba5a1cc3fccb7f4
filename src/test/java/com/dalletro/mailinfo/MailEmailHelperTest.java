/*
 * Tests the two calls that reach the mail server, MailEmailHelper.getAllMail and
 * DeleteMessage.deleteMessage, against a GreenMail account. getAllMail must store what it
 * downloads and hand back only the mails it had not stored before. deleteMessage must leave the
 * mailbox untouched below its threshold, close the connection either way, and at the threshold
 * remove the oldest messages.
 */
package com.dalletro.mailinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalletro.TestMail;
import com.dalletro.application.EmailApplication;
import com.dalletro.email.DeleteMessage;
import com.dalletro.email.EmailReceiver;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class MailEmailHelperTest {
	@Rule
	public GreenMailRule server = TestMail.server();

	@Test
	public void getAllMailStoresEachMailOnceAndReturnsOnlyNewOnes() throws Exception {
		TestMail.addAccount(server);
		TestMail.send(TestMail.NOTICE, "one", null);
		TestMail.send(TestMail.NOTICE, "two", null);
		MailEmailHelper helper = MailEmailHelper.getInstance(RuntimeEnvironment.getApplication());

		// The second call finds both mails already stored and returns none, which shows that the
		// result is only the new mails, not the whole inbox.
		assertEquals(2, helper.getAllMail("INBOX").size());
		assertEquals(0, helper.getAllMail("INBOX").size());
		TestMail.send(TestMail.NOTICE, "three", null);
		List<EmailReceiver> mails = helper.getAllMail("INBOX");
		assertEquals(1, mails.size());
		assertEquals("three", mails.get(0).getContent());
	}

	@Test
	public void deleteMessageDeletesTheFirst500OnlyFrom500On() throws Exception {
		TestMail.addAccount(server);
		GreenMailUser user = server.getManagers().getUserManager().getUser(EmailApplication.mainInfo.getUserName());
		// 499 messages are delivered straight into the user's mailbox, which puts the mailbox one
		// message short of the 500 threshold.
		for (int i = 0; i < 499; i++) {
			MimeMessage message = new MimeMessage(EmailApplication.session);
			message.setSubject("mail " + i);
			message.setText("text");
			user.deliver(message);
		}
		ByteArrayOutputStream protocol = new ByteArrayOutputStream();
		// The session's debug output records the protocol commands, and the test searches that
		// text for the QUIT command.
		EmailApplication.session.setDebugOut(new PrintStream(protocol, true));
		EmailApplication.session.setDebug(true);
		assertFalse(DeleteMessage.deleteMessage(500));
		assertEquals(499, server.getReceivedMessages().length);
		// The connection is closed even when nothing is deleted.
		assertTrue(protocol.toString().contains("QUIT"));
		// Debug logging is switched off again, so the later sends and deletes write nothing more
		// into the captured buffer.
		EmailApplication.session.setDebug(false);

		TestMail.send("mail 499", "text", null);
		TestMail.send("mail 500", "text", null);
		// The mailbox now holds 501 messages, so mails 0 to 499 (the first 500) are deleted and
		// only the newest, mail 500, is left.
		assertTrue(DeleteMessage.deleteMessage(500));
		assertEquals(1, server.getReceivedMessages().length);
		assertEquals("mail 500", server.getReceivedMessages()[0].getSubject());
	}
}

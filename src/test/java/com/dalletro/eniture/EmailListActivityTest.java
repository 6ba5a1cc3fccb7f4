/*
 * Starts the app from its launcher and follows it to the mail list. The launcher must finish
 * straight away, after starting the EmailServer service and the AllMailActivity screen. The test
 * then builds the list from the intent the launcher started, waits for the list to load, and
 * checks that the single notice mail waiting on the GreenMail server shows in the first row.
 */
package com.dalletro.eniture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalletro.TestMail;
import com.dalletro.email.server.EmailServer;
import com.dalletro.email.shoujianxiang.AllMailActivity;
import com.icegreen.greenmail.junit.GreenMailRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The app's start: the launcher, with GreenMail holding a notice mail for the settings' account.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailListActivityTest {
	@Rule
	public GreenMailRule server = TestMail.server();

	@Test
	public void startStartsServiceAndListsNoticeMail() throws Exception {
		TestMail.addAccount(server);
		TestMail.send(TestMail.NOTICE, "hello", null);

		EmailListActivity launcher = Robolectric.setupActivity(EmailListActivity.class);
		// Finishing during setup means the launcher shows no screen of its own and only hands off
		// to other components.
		assertTrue(launcher.isFinishing());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(EmailServer.class.getName(), service.getComponent().getClassName());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(AllMailActivity.class.getName(), next.getComponent().getClassName());

		// The list is built from the launcher's own intent, so any extras the launcher passes
		// reach it.
		final AllMailActivity list = Robolectric.buildActivity(AllMailActivity.class, next).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.refreshlistview);
		TestMail.waitFor(() -> rows.getAdapter() != null);
		System.out.println("AllMailActivity lists: " + TestMail.rowTexts(rows, 0));
		// The send time is set by the server, so the expected date column is the first 16
		// characters of the stored sentdata (date plus hours and minutes) and not a fixed string.
		assertEquals(Arrays.asList("<sender@localhost>", list.allEmailCont.get(0).getSentdata().substring(0, 16),
				"您好！您有一条邮件!请查...."), TestMail.rowTexts(rows, 0));
		assertEquals(1, list.allEmailCont.size());
	}
}

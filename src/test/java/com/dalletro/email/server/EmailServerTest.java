/*
 * Runs the mail service under Robolectric and checks its three behaviours: it stays started while
 * polling, a purge message trims stored mail and empties drafts, and a fetch message stores new
 * mail and posts a notification. Each test starts the service through start(), drives it by
 * posting message codes to its handler, and reads the content providers back through count(). The
 * GreenMail rule gives the fetch test a live mailbox to download from.
 */
package com.dalletro.email.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalletro.TestMail;
import com.dalletro.email.shoujianxiang.AllMailActivity;
import com.dalletro.eniture.EmailListActivity;
import com.dalletro.unit.EmailFormat;
import com.icegreen.greenmail.junit.GreenMailRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EmailServerTest {
	@Rule
	public GreenMailRule server = TestMail.server();

	/**
	 * Runs create and then one start command with flags 0 and start id 1, which is the same path
	 * the system takes when a service is started.
	 */
	private EmailServer start() {
		return Robolectric.buildService(EmailServer.class).create().startCommand(0, 1).get();
	}

	/**
	 * Queries every row at the uri with no projection or filter, and closes the cursor before it
	 * returns the count.
	 */
	private int count(Uri uri) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void pollingKeepsTheServiceStartedUntilItIsDestroyed() throws Exception {
		// Uses the controller here rather than start(), because the test needs destroy() later.
		ServiceController<EmailServer> controller = Robolectric.buildService(EmailServer.class).create().startCommand(0, 1);
		// Gives the poll thread half a second to run, so that a service which stopped itself after
		// one poll would already show it.
		Thread.sleep(500);
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		// Waits up to five seconds for the poll loop to notice the destroy; a thread still alive
		// after that fails the test.
		controller.get().pollThread.join(5000);
		assertFalse(controller.get().pollThread.isAlive());
	}

	@Test
	public void purgeTickDeletesThreeHundredIdsFromTheFirstAndEmptiesDrafts() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The 305 stores give ids 1 to 305, and deleting id 1 below makes id 2 the first id, so
		// the purge is shown to count from the first remaining id and not from id 1.
		for (int i = 0; i < 305; i++) {
			TestMail.store("S <s@localhost>", "2026-12-01 10:00:00", TestMail.NOTICE);
		}
		resolver.delete(TestMail.MAILS, "id=?", new String[]{"1"});
		ContentValues draft = new ContentValues();
		draft.put("content", "draft");
		Uri drafts = Uri.parse("content://com.caogaoprovider");
		resolver.insert(drafts, draft);

		// Message code 4 is the purge tick; it must clear the mails provider and the drafts
		// provider in the same pass.
		start().handler.sendEmptyMessage(4);
		TestMail.waitFor(() -> true);
		// Ids 2 to 301 go, 302 to 305 stay.
		assertEquals(4, count(TestMail.MAILS));
		assertEquals(0, count(drafts));
	}

	@Test
	public void fetchTickStoresNewMailAndNotifiesUntilTheListRestarts() throws Exception {
		TestMail.addAccount(server);
		TestMail.send(TestMail.NOTICE, "new", null);
		EmailServer service = start();

		// Clearing the flag first lets the wait below tell when this fetch has finished, since the
		// fetch sets the flag to true again.
		EmailFormat.setLoadflag(false);
		service.handler.sendEmptyMessage(1);
		TestMail.waitFor(() -> EmailFormat.getLoadflag());
		assertEquals(1, count(TestMail.MAILS));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new-mail notification is posted under id 1000, and tapping it opens the launcher
		// activity.
		Notification notification = shadowOf(manager).getNotification(1000);
		assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("您有新邮件", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(EmailListActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		ActivityController<AllMailActivity> list = Robolectric.buildActivity(AllMailActivity.class).setup();
		// Stopping and restarting the list has to cancel notification 1000, so it is looked up
		// again and must be gone.
		list.stop().restart();
		assertNull(shadowOf(manager).getNotification(1000));
	}
}

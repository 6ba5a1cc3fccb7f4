/*
 * Covers the inbox list screen and the mail page that a row opens. The tests fill the mails
 * provider directly or put mail on the GreenMail server, and then wait for the list's adapter,
 * which is set only after the load finishes off the main thread. tap() clicks a row and builds the
 * EmailContentActivity from the intent that the click started, so the tests can check what the
 * page shows and what its buttons do. Together they cover paging and order, filtering by account
 * and subject, marking a mail read, and showing an attached image.
 */
package com.dalletro.email.shoujianxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletro.TestMail;
import com.dalletro.eniture.R;
import com.icegreen.greenmail.junit.GreenMailRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AllMailActivityTest {
	@Rule
	public GreenMailRule server = TestMail.server();

	private ListView open(AllMailActivity activity) throws Exception {
		// The adapter is null until the first load completes, so waiting for it to be set is how
		// the test knows the rows exist.
		final ListView rows = (ListView) activity.findViewById(R.id.refreshlistview);
		TestMail.waitFor(() -> rows.getAdapter() != null);
		return rows;
	}

	/** Opens the mail at position and returns the started EmailContentActivity. */
	private EmailContentActivity tap(ListView rows, int position) {
		// Adapter positions count the pull-down header, so the header count is added to turn a
		// mail's index into its adapter position.
		rows.getAdapter().getView(position + rows.getHeaderViewsCount(), null, rows).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// As on a device, bytes that are no image decode to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		return Robolectric.buildActivity(EmailContentActivity.class, intent).setup().get();
	}

	@Test
	public void listsAccountNoticeMailsSixteenToAPageLastFirst() throws Exception {
		// Mails with minutes 10 to 26 make 17 matching mails, one more than a page holds, so the
		// oldest (sender10) must be left off page one.
		for (int i = 10; i <= 26; i++) {
			TestMail.store("Sender <sender" + i + "@localhost>", "2026-12-01 10:" + i + ":59", TestMail.NOTICE);
		}
		// Neither of these two mails may appear: the first has another subject, and the second is
		// stored for a different account.
		TestMail.store("Other <other@localhost>", "2026-12-01 11:00:00", "another subject");
		TestMail.store("someone@localhost", "Other <other@localhost>", "2026-12-01 11:00:00", TestMail.NOTICE);

		AllMailActivity activity = Robolectric.setupActivity(AllMailActivity.class);
		ListView rows = open(activity);
		assertEquals(16, activity.allEmailCont.size());
		// The sender and the content are cut short with an ellipsis, and the date is cut to
		// minutes.
		assertEquals(Arrays.asList("<sender26@localho...>", "2026-12-01 10:26", "您好！您有一条邮件!请查...."),
				TestMail.rowTexts(rows, 0));
		assertEquals("<sender11@localho...>", TestMail.rowTexts(rows, 15).get(0));
	}

	@Test
	public void tapMarksReadAndShowsMailThatEitherButtonCloses() throws Exception {
		TestMail.store("Sender <s@localhost>", "2026-12-01 10:00:00", TestMail.NOTICE);
		ListView rows = open(Robolectric.setupActivity(AllMailActivity.class));

		EmailContentActivity content = tap(rows, 0);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TestMail.MAILS,
				new String[]{"readid"}, null, null, null);
		c.moveToFirst();
		// readid turns from 0 to 1 as soon as the row is tapped.
		assertEquals(1, c.getInt(0));
		c.close();
		assertEquals("Sender <s@localhost>", ((TextView) content.findViewById(R.id.mail_from)).getText().toString());
		assertEquals(TestMail.NOTICE, ((TextView) content.findViewById(R.id.email_subject)).getText().toString());
		assertEquals("content of Sender <s@localhost>", ((TextView) content.findViewById(R.id.tvtime)).getText().toString());
		// The image block is hidden because this mail has no image.
		assertEquals(View.GONE, content.findViewById(R.id.linid).getVisibility());
		content.findViewById(R.id.btn_left).performClick();
		assertTrue(content.isFinishing());
		// The page is opened a second time, so that each close button is checked on a fresh
		// activity.
		content = tap(rows, 0);
		content.findViewById(R.id.btn_cancel).performClick();
		assertTrue(content.isFinishing());
	}

	@Test
	public void firstOpenDownloadsNoticeMailsAndShowsTheirImage() throws Exception {
		TestMail.addAccount(server);
		// Only the two mails with the notice subject get downloaded, and only the first carries a
		// 4 by 3 PNG.
		TestMail.send(TestMail.NOTICE, "first", TestMail.png(4, 3));
		TestMail.send("another subject", "other", null);
		TestMail.send(TestMail.NOTICE, "second", null);

		AllMailActivity activity = Robolectric.setupActivity(AllMailActivity.class);
		ListView rows = open(activity);
		assertEquals(2, activity.allEmailCont.size());
		// The last row of the page comes first, so the first mail is the second row.
		EmailContentActivity content = tap(rows, 1);
		assertEquals("first", ((TextView) content.findViewById(R.id.tvtime)).getText().toString());
		assertEquals(View.VISIBLE, content.findViewById(R.id.linid).getVisibility());
		assertNotNull(((ImageView) content.findViewById(R.id.div_main)).getDrawable());
		// The second image block stays hidden because the mail has only one image.
		assertEquals(View.GONE, content.findViewById(R.id.linid1).getVisibility());
	}
}

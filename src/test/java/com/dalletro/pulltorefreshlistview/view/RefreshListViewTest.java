/*
 * Drives the list's pull-down refresh and scroll-to-end loading with synthetic touch events.
 * drag() sends a down, twenty evenly spaced moves, a final still move and an up, all with one down
 * time so the list sees them as a single gesture. Each test checks that the header or footer is
 * fully shown (top padding 0) while it loads, and then waits until the new rows arrive and the
 * padding goes negative again, which hides the view.
 */
package com.dalletro.pulltorefreshlistview.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalletro.TestMail;
import com.dalletro.email.shoujianxiang.AllMailActivity;
import com.dalletro.eniture.R;
import com.icegreen.greenmail.junit.GreenMailRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mail list's pull-down refresh and load-more, driven by touch gestures.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {
	@Rule
	public GreenMailRule server = TestMail.server();

	@Test
	public void pullDownFetchesNewMail() throws Exception {
		TestMail.addAccount(server);
		TestMail.store("Old <old@localhost>", "2020-01-01 10:00:00", TestMail.NOTICE);
		ListView rows = open();
		TestMail.send(TestMail.NOTICE, "new", null);
		// The header is adapter position 0, and its top padding shows whether it is open or
		// hidden.
		View header = rows.getAdapter().getView(0, null, rows);

		// A 300 pixel drag downward from the top of the list starts a refresh; the header opens at
		// once and closes once the new mail is listed.
		drag(rows, 20, 320);
		assertEquals(0, header.getPaddingTop());
		TestMail.waitFor(() -> "<sender@localhost>".equals(TestMail.rowTexts(rows, 0).get(0))
				&& header.getPaddingTop() < 0);
	}

	@Test
	public void pullDownFillsAListThatOpenedEmpty() throws Exception {
		TestMail.addAccount(server);
		AllMailActivity activity = Robolectric.buildActivity(AllMailActivity.class).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.refreshlistview);
		// The progress box disappears when the first load ends, and here that load finds nothing;
		// the adapter may still be null, which is why the wait below checks it first.
		TestMail.waitFor(() -> activity.findViewById(R.id.all_pb_box).getVisibility() == View.GONE);
		TestMail.send(TestMail.NOTICE, "new", null);

		drag(rows, 20, 320);
		TestMail.waitFor(() -> rows.getAdapter() != null
				&& "<sender@localhost>".equals(TestMail.rowTexts(rows, 0).get(0)));
	}

	@Test
	public void scrollingToEndLoadsNextPage() throws Exception {
		for (int i = 0; i < 20; i++) {
			// 20 mails at minutes 00 to 19 make more than one 16-row page, so reaching the end has
			// a next page to load.
			TestMail.store("R <r" + i + "@localhost>", String.format("2020-01-01 10:%02d:00", i), TestMail.NOTICE);
		}
		ListView rows = open();
		assertEquals("<r19@localhost>", TestMail.rowTexts(rows, 0).get(0));
		// The footer is the last adapter position.
		View footer = rows.getAdapter().getView(rows.getCount() - 1, null, rows);

		// A drag from 300 to -2000 pushes the list up past its last row, which triggers loading
		// the next page.
		drag(rows, 300, -2000);
		assertEquals(0, footer.getPaddingTop());
		TestMail.waitFor(() -> "<r15@localhost>".equals(TestMail.rowTexts(rows, 0).get(0))
				&& footer.getPaddingTop() < 0);
	}

	/** Opens the list and waits until its rows are laid out. */
	private static ListView open() throws Exception {
		AllMailActivity activity = Robolectric.buildActivity(AllMailActivity.class).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.refreshlistview);
		// More than one child means the header and at least one mail row are laid out.
		TestMail.waitFor(() -> rows.getChildCount() > 1);
		return rows;
	}

	/** A finger drag over the list from y to y, held still before it is lifted. */
	private static void drag(ListView list, int fromY, int toY) {
		long time = SystemClock.uptimeMillis();
		touch(list, time, time, MotionEvent.ACTION_DOWN, fromY);
		for (int i = 1; i <= 20; i++) {
			// Integer steps of a twentieth of the distance; for 20 to 320 the moves go to 35, 50
			// and so on up to 320.
			touch(list, time, time + i * 20, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 20);
		}
		// The extra move at the same y, 200 ms after the last step, holds the finger still before
		// the up.
		touch(list, time, time + 600, MotionEvent.ACTION_MOVE, toY);
		touch(list, time, time + 700, MotionEvent.ACTION_UP, toY);
	}

	private static void touch(ListView list, long down, long time, int action, int y) {
		// x stays at 100 for every event, so the gesture is purely vertical.
		MotionEvent event = MotionEvent.obtain(down, time, action, 100, y, 0);
		list.dispatchTouchEvent(event);
		// The event is recycled to return it to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}
}

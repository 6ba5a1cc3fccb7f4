/*
 * Opens the image viewer the way the mail page does and checks pinch zoom and long-press saving.
 * openViewer() builds an EmailContentActivity from an intent carrying a 120x80 PNG, taps the
 * image, and builds the ImageDo activity it started. touch() builds one- or two-finger events
 * centred on the view and advances the main looper 10 ms after each, so handlers and timeouts run
 * as time passes. scaleX() reads the zoom back from the image matrix, and saveByLongPress() drives
 * the confirm dialog and counts the saved files.
 */
package com.dalletro.zoomimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.ImageView;

import com.dalletro.TestMail;
import com.dalletro.email.shoujianxiang.EmailContentActivity;
import com.dalletro.eniture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The image viewer as the mail page opens it: pinch zoom, and long press to save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // enough here; NATIVE has no Linux Arm library
public class ImageDoTest {

	/** Opens a mail with a 120x80 image, taps the image and shows the ImageDo it starts. */
	private static ImageView openViewer() throws Exception {
		// The extras mirror what a list row passes; the empty img1 array stands for a mail that
		// has no second image.
		Intent mail = new Intent().putExtra("id", 1).putExtra("mailto", "S <s@localhost>")
				.putExtra("sentdata", "2024-01-02 03:04").putExtra("img", TestMail.png(120, 80))
				.putExtra("subject", "s").putExtra("content", "c").putExtra("readid", 0)
				.putExtra("img1", new byte[0]);
		EmailContentActivity page = Robolectric.buildActivity(EmailContentActivity.class, mail).setup().get();
		page.findViewById(R.id.div_main).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageDo.class.getName(), next.getComponent().getClassName());
		ImageView image = Robolectric.buildActivity(ImageDo.class, next).setup().get().findViewById(R.id.image);
		// Runs main-looper tasks the viewer posted during setup, so the image and its matrix are
		// in place before any touch.
		idleFor(0);
		return image;
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** One or two fingers, each half away from the view's middle. */
	private static void touch(ImageView v, long down, int action, int pointers, float half) {
		PointerProperties[] props = new PointerProperties[pointers];
		PointerCoords[] coords = new PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			// Pointer 0 sits half to the left of centre and pointer 1 half to the right, so the
			// fingers are 2 * half apart.
			coords[i].x = v.getWidth() / 2f + (i == 0 ? -half : half);
			coords[i].y = v.getHeight() / 2f;
		}
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props,
				coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Advancing the clock 10 ms per event lets queued tasks run and, over many events, lets
		// the long-press timeout pass.
		idleFor(10);
	}

	private static float scaleX(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// The matrix's x scale is taken as the zoom level.
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void tapOpensImageAndPinchZooms() throws Exception {
		ImageView image = openViewer();
		android.graphics.Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals("120x80", shown.getWidth() + "x" + shown.getHeight());
		float before = scaleX(image);
		long down = SystemClock.uptimeMillis();
		// Shifting 1 by the pointer-index bits marks pointer index 1 as the finger that goes down
		// or up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(image, down, MotionEvent.ACTION_DOWN, 1, 50);
		touch(image, down, MotionEvent.ACTION_POINTER_DOWN | second, 2, 50);
		// The gap grows from 100 to 300 pixels in steps of 20, a threefold spread, so a scale
		// above 1.5 times the start proves the pinch zoomed.
		for (float half = 60; half <= 150; half += 10) {
			touch(image, down, MotionEvent.ACTION_MOVE, 2, half);
		}
		touch(image, down, MotionEvent.ACTION_POINTER_UP | second, 2, 150);
		touch(image, down, MotionEvent.ACTION_UP, 1, 150);
		assertTrue(scaleX(image) > before * 1.5f);
	}

	@Test
	public void longPressAsksThenSavesOrNot() throws Exception {
		ImageView image = openViewer();
		File dir = new File(Environment.getExternalStorageDirectory(), "YunZhang");
		// The positive button writes one file to the YunZhang folder on external storage; it must
		// decode back to the full 120 pixel width.
		assertEquals(1, saveByLongPress(image, AlertDialog.BUTTON_POSITIVE, dir));
		byte[] saved = Files.readAllBytes(dir.listFiles()[0].toPath());
		assertEquals(120, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
		// The negative button saves nothing, so the folder still holds one file.
		assertEquals(1, saveByLongPress(image, AlertDialog.BUTTON_NEGATIVE, dir));
	}

	/** Long-presses, presses the dialog's button; returns how many files the folder holds. */
	private static int saveByLongPress(ImageView image, int button, File dir) {
		// The dialog from before is kept, so the check below proves that this press opened a new
		// one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		long down = SystemClock.uptimeMillis();
		touch(image, down, MotionEvent.ACTION_DOWN, 1, 0);
		// Holding the finger down for 1000 ms is longer than the long-press timeout, so the press
		// counts as a long press.
		idleFor(1000);
		touch(image, down, MotionEvent.ACTION_UP, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog != before);
		assertEquals("是否保存到本地", shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		idleFor(0);
		String[] files = dir.list();
		// list() returns null when the folder was never created, which counts as zero files.
		return files == null ? 0 : files.length;
	}
}

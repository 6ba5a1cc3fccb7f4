/*
 * Pins down the EmailFormat helpers: the string check done by determineStr, stream2file's handling
 * of a new file, an existing file, an empty stream and a stream that fails partway, and
 * compare_date's -1, 0 and 1 results. Files are written under a temporary folder that JUnit
 * removes after the test.
 */
package com.dalletro.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EmailFormatTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rulesOfTheStatedComments() throws Exception {
		assertTrue(EmailFormat.determineStr("agxnh-1"));
		assertFalse(EmailFormat.determineStr("1agxnh"));
		assertFalse(EmailFormat.determineStr("agxn"));

		// The folder a does not exist yet, so the first write must also create the parent folder.
		String path = folder.getRoot() + "/a/b.png";
		assertEquals(new File(path).getAbsolutePath(),
				EmailFormat.stream2file(new ByteArrayInputStream(new byte[]{1, 2}), path));
		// A second write to an existing path returns an empty string and leaves the first bytes as
		// they were, as the readAllBytes check below shows.
		assertEquals("", EmailFormat.stream2file(new ByteArrayInputStream(new byte[]{3}), path));
		assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(path).toPath()));
		String empty = folder.getRoot() + "/empty.png";
		// An empty stream returns null and leaves no file behind.
		assertNull(EmailFormat.stream2file(new ByteArrayInputStream(new byte[0]), empty));
		assertFalse(new File(empty).exists());
		String cut = folder.getRoot() + "/cut.png";
		assertNull(EmailFormat.stream2file(new InputStream() {
			int left = 3;

			@Override
			public int read() throws IOException {
				// left is decremented after the test, so read() returns three bytes and throws on
				// the fourth call; no partial file may be left.
				if (left-- <= 0) {
					throw new IOException("connection lost");
				}
				return 1;
			}
		}, cut));
		assertFalse(new File(cut).exists());

		// The dates are one second apart, one equal and one a day later, which gives -1, 0 and 1.
		assertEquals(-1, EmailFormat.compare_date("2026-12-01 09:59:59", "2026-12-01 10:00:00"));
		assertEquals(0, EmailFormat.compare_date("2026-12-01 10:00:00", "2026-12-01 10:00:00"));
		assertEquals(1, EmailFormat.compare_date("2026-12-02 00:00:00", "2026-12-01 10:00:00"));
	}
}

/*
 * Checks that PreferencesStorage reads each type's default for a key it has never stored (false,
 * an empty string, 0) and reads back the boolean, string and int values written through its
 * setters.
 */
package com.dalletro.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesStorageTest {

	@Test
	public void absentKeysReadAsDefaultsAndStoredValuesReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(PreferencesStorage.getSharedPrefereBooleanData(context, "flag"));
		assertEquals("", PreferencesStorage.getSharedPrefereStringData(context, "name"));
		assertEquals(0, PreferencesStorage.getSharedIntData(context, "count"));

		PreferencesStorage.setSharedPrefereBooleanData(context, "flag", true);
		PreferencesStorage.setSharedPrefereStringData(context, "name", "a");
		PreferencesStorage.setSharedIntData(context, "count", 3);
		assertTrue(PreferencesStorage.getSharedPrefereBooleanData(context, "flag"));
		assertEquals("a", PreferencesStorage.getSharedPrefereStringData(context, "name"));
		assertEquals(3, PreferencesStorage.getSharedIntData(context, "count"));
	}
}

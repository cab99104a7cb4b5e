/*
 * Checks that R, once given a context, maps a string resource name to its id, and returns 0 for a
 * name that has no resource.
 */
package com.galmevel.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTest {
	@Test
	public void looksUpResourceIdsByName() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		R.setContext(activity);
		assertEquals("Game", activity.getString(R.string("app_name")));
		assertEquals(0, R.string("no_such_string"));
	}
}

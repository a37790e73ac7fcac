/*
 * Exercises the activity stack of the AppManager singleton with plain framework activities and no
 * server: adding, finishing one instance, finishing by class, and exiting. isexit reports whether
 * an activity is still on the stack. getInstance is shared by both tests, so each test checks only
 * the activities it added itself.
 */
package com.bf.crc360_new.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AppManager 的 Activity 栈：按对象结束、按类结束、isexit */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	@Test
	public void finishActivityFinishesAndToleratesRepeat() {
		AppManager app = AppManager.getInstance();
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		app.addActivity(activity);
		assertTrue(app.isexit(activity));

		// Finishing both finishes the activity and takes it off the stack.
		app.finishActivity(activity);
		assertTrue(activity.isFinishing());
		assertFalse(app.isexit(activity));

		// A second finish of an activity already off the stack must not throw, and leaves it
		// absent.
		app.finishActivity(activity);
		assertFalse(app.isexit(activity));
	}

	@Test
	public void finishActivityclassFinishesOnlyThatClass() {
		AppManager app = AppManager.getInstance();
		Activity plain = Robolectric.buildActivity(Activity.class).create().get();
		ListActivity list = Robolectric.buildActivity(ListActivity.class).create().get();
		app.addActivity(plain);
		app.addActivity(list);

		// plain is an Activity but not a ListActivity, so it must survive this call.
		app.finishActivityclass(ListActivity.class);
		assertTrue(list.isFinishing());
		assertFalse(app.isexit(list));
		assertFalse(plain.isFinishing());
		assertTrue(app.isexit(plain));

		// exit finishes and removes whatever is still on the stack.
		app.exit();
		assertTrue(plain.isFinishing());
		assertFalse(app.isexit(plain));
	}
}

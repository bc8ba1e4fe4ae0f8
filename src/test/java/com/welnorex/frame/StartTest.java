/*
 * Checks where WelcomeActivity leads: on the first run the guide's go button starts
 * MainTabActivity, and after UserInfoUtils.setFirst(false) the tabs start with no tap. In both
 * cases the welcome screen finishes.
 */
package com.welnorex.frame;

import static org.junit.Assert.assertTrue;

import com.welnorex.frame.activity.MainTabActivity;
import com.welnorex.frame.activity.WelcomeActivity;
import com.welnorex.frame.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The guide on the first run, the tabs at once on later runs. */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideWhoseButtonOpensTabs() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		activity.findViewById(R.id.btn_go).performClick();
		next(activity, MainTabActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterRunOpensTabsAtOnce() {
		UserInfoUtils.setFirst(false);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next(activity, MainTabActivity.class);
		assertTrue(activity.isFinishing());
	}
}

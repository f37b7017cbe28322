/*
 * Drives the forum screen under Robolectric: it seeds the preferences file that
 * AccessPreferencesKeeper reads, builds the screen, and checks the URL its web view loads and
 * which screen each intercepted link starts. The login link is routed by user type, anonymous
 * users to BindRegisterActivity and users with an email to MainActivity. Restarting the screen
 * makes it reload with whatever user is saved at that moment.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.obsatix.android.util.AccessPreferencesKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BBSActivityTest {
	private static final String BBS = "http://bbs.m.gamesite.example/group/game/id/25/";

	static void saveUser(String uuid, String email, String nickname, String auth) {
		// commit() writes synchronously, so the screen sees these values as soon as it is built.
		RuntimeEnvironment.getApplication().getSharedPreferences(AccessPreferencesKeeper.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(AccessPreferencesKeeper.KEY_UUID, uuid).putString(AccessPreferencesKeeper.KEY_EMAIL, email)
				.putString(AccessPreferencesKeeper.KEY_NICKNAME, nickname).putString(AccessPreferencesKeeper.KEY_AUTH, auth).commit();
	}

	private static String nextStarted(BBSActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loadsForumWithUserAndFollowsLoginAndBackLinks() {
		saveUser("u1", "", "小明 a/b", "x+y=");
		ActivityController<BBSActivity> controller = Robolectric.buildActivity(BBSActivity.class).setup();
		BBSActivity activity = controller.get();
		WebView web = activity.mWebView;
		// Nickname and auth are form-encoded: the space becomes +, / becomes %2F, + becomes %2B
		// and = becomes %3D.
		assertEquals(BBS + "uuzu_UNICKNAME/%E5%B0%8F%E6%98%8E+a%2Fb/uuzu_UAUTH/x%2By%3D", shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BBS + "login");
		assertEquals(BindRegisterActivity.class.getName(), nextStarted(activity));

		// 登录回来后，匿名用户用新的昵称和auth重新加载
		saveUser("u1", "", "小红 c/d", "p+q=");
		// Drives the screen through its restart callbacks, where it reads the user again.
		controller.pause().stop().restart();
		assertEquals(BBS + "uuzu_UNICKNAME/%E5%B0%8F%E7%BA%A2+c%2Fd/uuzu_UAUTH/p%2Bq%3D", shadowOf(web).getLastLoadedUrl());

		saveUser("u1", "a@b.example", "nick2", "auth2");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BBS + "login");
		assertEquals(MainActivity.class.getName(), nextStarted(activity));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BBS + "back");
		assertTrue(activity.isFinishing());
	}
}

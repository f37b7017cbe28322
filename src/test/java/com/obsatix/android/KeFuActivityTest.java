/*
 * Checks that the customer-service screen builds its page URL from the intent's extras, the saved
 * uid and the Uuzu settings, with appId sent as game_id, and signs it with code, an MD5 over those
 * values joined by underscores.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obsatix.android.util.Uuzu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeFuActivityTest {

	@Test
	public void loadsServicePageWithSignedParameters() {
		BBSActivityTest.saveUser("u1", "", "", "");
		Uuzu.getInstance().op_id = "op1";
		Uuzu.getInstance().appId = "app1";
		// codeKey feeds only the signature; it never appears in the loaded URL.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeFuActivity.class)
				.putExtra("codeKey", "key").putExtra("role_name", "hero").putExtra("server_id", "s1");
		KeFuActivity activity = Robolectric.buildActivity(KeFuActivity.class, intent).setup().get();
		// md5("key_hero_op1_u1_app1_s1")
		assertEquals("http://kf.m.gamesite.example/question/enter?role_name=hero&op_id=op1&uid=u1&game_id=app1&server_id=s1"
				+ "&code=6c7385c29fc90174dbaa167f8897c892", shadowOf(activity.mWebView).getLastLoadedUrl());
	}
}

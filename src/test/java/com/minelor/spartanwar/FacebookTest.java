/*
 * Tests the Facebook login path from Lua's request on the GL thread, through the login activity's
 * result, to the engine callback, with the Social and Store shadows recording what arrives. login
 * starts the request and checks the login screen it opened; each test then feeds a result back
 * through the activity's shadow. A store result is also checked so that billing results are not
 * mistaken for login results.
 */
package com.minelor.spartanwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.minelor.spartanwar.utils.social.SocialUtils;
import com.minelor.spartanwar.utils.store.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Social.class, Engine.Store.class })
public class FacebookTest {
	GameActivity activity;

	@Before
	public void setUp() throws Exception {
		// calls is static and shared, so it is emptied before each launch.
		Engine.calls.clear();
		Host.setUpPhone();
		activity = Host.launch().get();
	}

	/**
	 * Lua asks for the login on the GL thread; returns the login screen started for a result.
	 */
	IntentForResult login() throws Exception {
		// FaceBookLogin is made through WebAlertTest.onGl, matching how Lua calls it from the GL
		// thread.
		WebAlertTest.onGl(activity, new Runnable() {
			public void run() {
				SocialUtils.FaceBookLogin();
			}
		});
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());
		// The result must come back under the session's request code for the session to take it.
		assertEquals(Session.LOGIN_REQUEST_CODE, login.requestCode);
		return login;
	}

	@Test
	public void cancelledLoginReachesTheEngineAsNotLoggedIn() throws Exception {
		shadowOf(activity).receiveResult(login().intent, Activity.RESULT_CANCELED, null);
		// A cancel reaches the engine as not logged in, with the message "Login cancelled" and
		// empty id and name.
		assertEquals("onFBLoginSucess(false, Login cancelled, , ) on GL", Engine.await("onFBLoginSucess"));
		assertFalse(Session.getActiveSession().isOpened());
		// After the GL thread is drained, the login callback is still the only recorded call.
		Host.drainGlThread(activity);
		assertEquals(1, Engine.calls.size());
	}

	@Test
	public void signedInUserReachesTheEngineAndCloseSessionClosesIt() throws Exception {
		shadowOf(activity).receiveResult(login().intent, Activity.RESULT_OK,
				new Intent().putExtra("id", "1001").putExtra("name", "Leonidas"));
		// A successful result carries the id and name from the result intent to the engine, with
		// an empty error message.
		assertEquals("onFBLoginSucess(true, , 1001, Leonidas) on GL", Engine.await("onFBLoginSucess"));
		assertTrue(Session.getActiveSession().isOpened());

		// CloseSession is called the same way Lua would, and afterwards the active session is no
		// longer open.
		WebAlertTest.onGl(activity, new Runnable() {
			public void run() {
				SocialUtils.CloseSession();
			}
		});
		assertFalse(Session.getActiveSession().isOpened());
	}

	@Test
	public void storeResultWithoutPendingLoginGoesToStoreOnly() throws Exception {
		Host.billing.addProduct("enigma_box", "$0.99");
		StoreUtils.buy("enigma_box", "");
		// A cancelled purchase result arrives while no login is pending.
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				Activity.RESULT_CANCELED, Host.billing.purchaseResult());
		assertEquals("stopLoading() on GL", Engine.await("stopLoading"));
		Host.drainGlThread(activity);
		// After draining, stopLoading on the GL thread is the only call, so the result went to the
		// store alone.
		assertEquals("[stopLoading() on GL]", Engine.calls.toString());
	}
}

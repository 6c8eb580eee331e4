/*
 * Drives the game's push paths on a Robolectric phone: server pushes and registration answers sent
 * through GCMIntentService, GCM errors, registration at login, and local pushes scheduled through
 * LocalNotificationService. Each test starts from Host.setUpPhone and, where the game must run,
 * Host.launch. It checks dialogs, started activities and services, posted notifications, and the
 * engine calls that Engine.await reads back. Engine.calls and GCMIntentService's flags are static
 * and outlive a test, so setUp and tearDown reset them before the next test runs.
 */
package com.minelor.spartanwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.google.gcm.GCMMessageActivity;
import com.minelor.spartanwar.google.gcm.GcmHelper;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.notification.LocalNotificationService;
import com.minelor.spartanwar.utils.notification.NotificationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Push.class })
public class PushTest {
	// The bold tags are expected to be stripped, so dialogs, tickers and the message activity all
	// show "Καλή μάχη".
	static final String TEXT = "Καλή <b>μάχη</b>";
	// The query holds "&" and "=", so the URL-encoded, Base64-encoded extra must decode back
	// exactly for the getDataString assertions to hold.
	static final String URL = "http://example.com/news?a=1&b=2";
	Application app;

	@Before
	public void setUp() throws Exception {
		// Cleared first so Engine.await can match only calls made in this test.
		Engine.calls.clear();
		Host.setUpPhone();
		app = RuntimeEnvironment.getApplication();
		// Static, so each test starts with it false whatever an earlier test left.
		GCMIntentService.suppressErrors = false;
	}

	@After
	public void tearDown() {
		// Static as well; cleared so a game push delivered here does not change how the next
		// test's pushes are handled.
		GCMIntentService.receivedGameMessage = false;
	}

	// Encodes as the pushes carry text: UTF-8 bytes, then Base64 (DEFAULT ends with a newline,
	// which becomes %0A), then URL encoding, which escapes any "+", "/" and "=".
	static String encode(String text) throws Exception {
		return URLEncoder.encode(Base64.encodeToString(text.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
	}

	// A null message stays null rather than being encoded, to send a game push with no text; the
	// tests use "ge_evolved" for pushes that are shown and another project name for one that is
	// ignored.
	static Intent push(String project, String message) throws Exception {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("project", project)
				.putExtra("message", message == null ? null : encode(message)).putExtra("url", encode(URL));
	}

	// The single extra is "registration_id", "error" or "unregistered", as the tests below send.
	static Intent registration(String key, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(key, value);
	}

	/**
	 * The GCM service's answer reaches GCMIntentService, whose worker thread handles it.
	 */
	static void deliver(Intent intent) {
		// startCommand only queues the intent on the service's worker looper, which Robolectric
		// leaves paused, so it must be run by hand.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		// mServiceLooper is a private field read by reflection; idling it runs the queued intent's
		// handling.
		shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
		service.destroy();
		// The handler's dialogs and activity starts are posted to the main thread and appear only
		// after this idle.
		ShadowLooper.idleMainLooper();
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	// Idles after the click so work that the button's listener posts has run before the caller
	// asserts.
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	ActivityController<GameActivity> launch() throws InterruptedException {
		ActivityController<GameActivity> controller = Host.launch();
		// Clears services started while the game came up, so getNextStartedService in the tests
		// returns only what the test itself caused.
		shadowOf(app).clearStartedServices();
		return controller;
	}

	// Running game: need_alert "true" shows the message in a dialog whose OK opens the URL with
	// ACTION_VIEW; a push for another project and a push with no message add no dialog, start
	// nothing and post no notification.
	@Test
	public void gamePushWhileRunningShowsTheDialogWhoseOkOpensTheUrl() throws Exception {
		GameActivity activity = launch().get();
		deliver(push("ge_evolved", TEXT).putExtra("need_alert", "true"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Καλή μάχη", message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(URL, opened.getDataString());

		// Counted before the two ignored pushes, so an unchanged count proves neither showed a
		// dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		deliver(push("another_game", TEXT));
		deliver(push("ge_evolved", null));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, notifications().getAllNotifications().size());
	}

	// Stopped game: need_alert "true" starts GCMMessageActivity, which shows the message, while
	// "yes" starts nothing and posts a notification, so only the exact text "true" brings up the
	// activity.
	@Test
	public void gamePushWhilePausedStartsTheMessageActivityOrPostsANotification() throws Exception {
		launch().pause().stop();
		deliver(push("ge_evolved", TEXT).putExtra("need_alert", "true"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GCMMessageActivity.class.getName(), started.getComponent().getClassName());
		// setup runs the activity through its whole start so it shows its dialog.
		Robolectric.buildActivity(GCMMessageActivity.class, started).setup();
		assertEquals("Καλή μάχη", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(0, notifications().getAllNotifications().size());

		deliver(push("ge_evolved", TEXT).putExtra("need_alert", "yes"));
		assertNull(shadowOf(app).getNextStartedActivity());
		Notification posted = notifications().getAllNotifications().get(0);
		assertEquals("Καλή μάχη", posted.tickerText.toString());
		// The notification's PendingIntent carries the URL, so tapping it opens the link.
		assertEquals(URL, shadowOf(posted.contentIntent).getSavedIntent().getDataString());
	}

	// With no current game, errors show nothing; with the game running, ACCOUNT_MISSING's positive
	// button sends REGISTER again and AUTHENTICATION_FAILED's negative button finishes the game.
	@Test
	public void gcmErrorsShowDialogsEightAndNineWithRetryAndQuit() throws Exception {
		// an error that starts the process finds no game, and shows nothing
		GameActivity.currentActivity = null;
		// Created but not started; onError is called directly, with the service as its own
		// Context.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		service.onError(service, "AUTHENTICATION_FAILED");
		service.onError(service, "ACCOUNT_MISSING");
		// Runs anything onError posted, so a null latest dialog shows none was made.
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		GameActivity activity = launch().get();
		deliver(registration("error", "ACCOUNT_MISSING"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NoGoogleAccount), message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());

		deliver(registration("error", "AUTHENTICATION_FAILED"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.AuthFailed), message(dialog));
		assertFalse(activity.isFinishing());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	// The first login sends REGISTER with SENDER_ID; the returned id goes to the engine on the GL
	// thread, and the server mark is set only once onRegistedGCMOnServer(true) runs. A second
	// login hands over the stored id with no new REGISTER, and an "unregistered" answer clears the
	// mark.
	@Test
	public void loginRegistersAndTheIdReachesTheEngineAndTheServerMark() throws Exception {
		GameActivity activity = launch().get();
		CommonUtils.onLoginSuccess();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(GcmHelper.SENDER_ID, request.getStringExtra("sender"));

		deliver(registration("registration_id", "reg-1"));
		assertEquals("registeGCM(reg-1) on GL", Engine.await("registeGCM"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(activity));
		NotificationUtils.onRegistedGCMOnServer(true);
		assertTrue(GCMRegistrar.isRegisteredOnServer(activity));

		// Cleared so the second await cannot match the first registeGCM call.
		Engine.calls.clear();
		CommonUtils.onLoginSuccess();
		assertEquals("registeGCM(reg-1) on GL", Engine.await("registeGCM"));
		// No REGISTER the second time: the stored "reg-1" is reused.
		assertNull(shadowOf(app).getNextStartedService());

		deliver(registration("unregistered", app.getPackageName()));
		assertFalse(GCMRegistrar.isRegisteredOnServer(activity));
	}

	// LocalNotificationService's Timer runs on real time, off the looper, so this polls for up to
	// about 10 s (1000 × 10 ms) and returns the wall-clock time at which the count was reached.
	long awaitNotifications(int count) throws InterruptedException {
		for (int i = 0; i < 1000 && notifications().getAllNotifications().size() < count; i++) {
			Thread.sleep(10);
		}
		assertTrue(notifications().getAllNotifications().size() >= count);
		return System.currentTimeMillis();
	}

	// Trace: ids 3 at now+50, 1 at now+500, 2 at now+1000 and 4 at now+700; 4 is cleared, then the
	// game clock moves to now+100, past id 3's time. Stopping therefore schedules only ids 1 and
	// 2, in time order, and resuming cancels both notifications and stops the service.
	@Test
	public void localPushesAreScheduledOnStopPostedAtTheirTimesAndCancelledOnResume() throws Exception {
		ActivityController<GameActivity> controller = launch();
		long now = System.currentTimeMillis();
		NotificationUtils.addLocalPush("passed", now + 50, 3);
		NotificationUtils.addLocalPush("Barracks built", now + 500, 1);
		NotificationUtils.addLocalPush("Army ready", now + 1000, 2);
		NotificationUtils.addLocalPush("cleared", now + 700, 4);
		NotificationUtils.clearLocalPush(4);
		// the game reads Robolectric's clock, the service's Timer the real one
		SystemClock.setCurrentTimeMillis(now + 100);
		NotificationUtils.addLocalPush("passed", now + 50, 3);
		controller.pause().stop();

		Intent start = shadowOf(app).getNextStartedService();
		assertArrayEquals(new String[] { "Barracks built", "Army ready" }, start.getStringArrayExtra("NOTIFICATION_CONTENTS"));
		assertArrayEquals(new long[] { now + 500, now + 1000 }, start.getLongArrayExtra("NOTIFICATION_TIMES"));
		LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, start).create().startCommand(0, 1).get();
		// The returned time must be at least now+500, so the first notification was not posted
		// early.
		assertTrue(awaitNotifications(1) >= now + 500);
		// The first scheduled entry posts under id 200 and the second under 201.
		Notification first = notifications().getNotification(200);
		assertEquals("Barracks built", first.tickerText.toString());
		assertEquals(GameActivity.class.getName(), shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(awaitNotifications(2) >= now + 1000);
		assertEquals("Army ready", notifications().getNotification(201).tickerText.toString());
		// Polls up to about 5 s for the service to stop itself after its last notification.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}
		assertTrue(shadowOf(service).isStoppedBySelf());

		controller.restart().resume();
		assertEquals(0, notifications().getAllNotifications().size());
		assertEquals(LocalNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	// Cancelling everything before the stop leaves nothing to schedule, and so does adding a push
	// after switching off both BUILD and COMBAT. A redelivered start with a time of 0 makes the
	// service stop itself at once.
	@Test
	public void cancelledOrSwitchedOffPushesAreNotScheduled() throws Exception {
		ActivityController<GameActivity> controller = launch();
		NotificationUtils.addLocalPush("Army ready", System.currentTimeMillis() + 60000, 1);
		NotificationUtils.cancelAllLocalPush();
		controller.pause().stop();
		assertNull(shadowOf(app).getNextStartedService());

		controller.restart().resume();
		NotificationUtils.setLocalPushSwitch("BUILD", false);
		NotificationUtils.setLocalPushSwitch("COMBAT", false);
		NotificationUtils.addLocalPush("Army ready", System.currentTimeMillis() + 60000, 1);
		controller.pause().stop();
		assertNull(shadowOf(app).getNextStartedService());

		Intent redelivered = new Intent(app, LocalNotificationService.class)
				.putExtra("NOTIFICATION_CONTENTS", new String[] { "Army ready" }).putExtra("NOTIFICATION_TIMES", new long[] { 0 });
		// Flags 1 is START_FLAG_REDELIVERY, as when the system restarts the service with its last
		// intent; isStoppedBySelf is read straight after, so the stop happens within startCommand.
		LocalNotificationService service = Robolectric.buildService(LocalNotificationService.class, redelivered).create()
				.startCommand(1, 2).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}

/*
 * Robolectric tests of GameActivity's start-up and lifecycle, with Lua, sensor and key shadows
 * taken from Engine. setUp resets Engine's static state and prepares the device through Host, and
 * each test launches with Host.launch, then reads what reached the engine with Engine.await or
 * inspects dialogs, logs and intents through Robolectric shadows. The cases go from a first launch
 * that unpacks data, through storage failures and pause, back-key and idle-timer handling, to
 * device helpers, security helpers and the crash handler.
 */
package com.minelor.spartanwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.network.SecurityUtils;
import com.minelor.spartanwar.utils.system.GameApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Lua.class, Engine.Sensor.class, Engine.Key.class })
public class GameActivityTest {
	@Before
	public void setUp() throws Exception {
		// Both are static and shared, so every test starts from an empty record and a back press
		// that Lua refuses.
		Engine.calls.clear();
		Engine.luaTakesBack = false;
		Host.setUpPhone();
	}

	// Message text of an alert, read through its shadow.
	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void firstLaunchUnzipsDataThenStartsTheGame() throws Exception {
		GameActivity activity = Host.launch().get();

		// On a first launch the first dialog shown is the unpacking progress dialog.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"minelor/galaxy_empire/AppOriginalData/Android/version.txt").exists());
		// The GL view sits at index 0, behind views added later, and the root background is opaque
		// black (0xFF000000 in ARGB).
		assertEquals(activity.glView, activity.getRootLayout().getChildAt(0));
		assertEquals(0xFF000000, ((ColorDrawable) activity.getRootLayout().getBackground()).getColor());
		// The wake lock is not held once the launch has finished.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("callLuaOnResume() on GL", Engine.await("callLuaOnResume"));
		// Exactly one log under the connect tag after launch.
		assertEquals(1, ShadowLog.getLogsForTag("TapjoyConnect").size());

		assertNotNull(activity.glView.getBackground());
		// Three seconds of looper time are enough for the GL view's background to be removed.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(activity.glView.getBackground());
		// Two more minutes of looper time bring the second log under the same tag, "logging off".
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals("logging off", ShadowLog.getLogsForTag("TapjoyLog").get(1).msg);
	}

	@Test
	public void laterLaunchStartsTheGameAtOnce() throws Exception {
		Host.launch();
		// A second activity, created after the first launch has unpacked the data, builds its GL
		// view in onCreate.
		GameActivity later = Robolectric.buildActivity(GameActivity.class).create().get();

		assertNotNull(later.glView);
		// Only one dialog was ever shown, the first launch's, so the later launch showed none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void storageNotMountedShowsDialog2WhoseButtonExits() throws Exception {
		// Removed storage makes launch show the StorageUnavailable alert instead of building the
		// GL view.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<GameActivity> controller = Host.launch();
		GameActivity activity = controller.get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.StorageUnavailable), message(dialog));
		assertNull(activity.glView);
		// The positive button finishes the activity; after destroy the process itself is killed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void failedUnzipShowsDialog4() throws Exception {
		// A plain file named minelor where the data folder belongs makes unpacking fail.
		new File(Environment.getExternalStorageDirectory(), "minelor").createNewFile();
		GameActivity activity = Host.launch().get();

		// Failure is reported through dialog id 4 with the StorageAccessFailed message, and no GL
		// view is made.
		assertEquals(Integer.valueOf(4), shadowOf(activity).getLastShownDialogId());
		assertEquals(activity.getString(R.string.StorageAccessFailed), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(activity.glView);
	}

	@Test
	public void stopAndScreenOffPauseTheGameAndResumeResumesIt() throws Exception {
		ActivityController<GameActivity> controller = Host.launch();
		GameActivity activity = controller.get();
		// The launch's resume is awaited and cleared so the later awaits see only new calls.
		Engine.await("callLuaOnResume");
		Engine.calls.clear();

		// Pause then stop marks the game paused and tells Lua on the GL thread.
		controller.pause().stop();
		assertTrue(activity.gamePaused);
		assertEquals("callLuaOnPause() on GL", Engine.await("callLuaOnPause"));
		// Restart, start and resume clear the flag and send Lua a resume on the GL thread.
		controller.restart().start().resume();
		assertFalse(activity.gamePaused);
		assertEquals("callLuaOnResume() on GL", Engine.await("callLuaOnResume"));

		// A screen-off broadcast alone also pauses the game.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertTrue(activity.gamePaused);
	}

	@Test
	public void backKeyGoesToChartboostThenLuaThenTheQuitDialog() throws Exception {
		GameActivity activity = Host.launch().get();
		// With an interstitial showing, the back press is taken by it and Lua is not asked.
		CommonUtils.showInterstitial("");
		activity.onBackPressed();
		assertFalse(Engine.calls.contains("callLuaOnBackPressed() on GL"));

		Engine.luaTakesBack = true;
		// Lua returning true consumes the back press, so no quit dialog is shown.
		activity.onBackPressed();
		assertTrue(Engine.calls.contains("callLuaOnBackPressed() on GL"));
		assertNull(shadowOf(activity).getLastShownDialogId());

		CommonUtils.showMoreApps();
		// The first back after showMoreApps is taken by it; the next, refused by Lua, opens quit
		// dialog 1.
		activity.onBackPressed();
		Engine.luaTakesBack = false;
		activity.onBackPressed();
		assertEquals(Integer.valueOf(1), shadowOf(activity).getLastShownDialogId());
		// The quit dialog's positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void idleTimerHoldsTheScreenOnAndLetsItGo() throws Exception {
		Host.launch();
		// Each change of the idle timer is posted, so the looper is idled before checking the wake
		// lock.
		CommonUtils.disableIdleTimer(true);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		CommonUtils.disableIdleTimer(false);
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void accelerometerReadingsReachTheGame() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before launch so the activity can find it when enabling.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		GameActivity activity = Host.launch().get();

		// Enabling registers a listener; 30 is passed as the second argument.
		activity.enableAccelerometer(true, 30);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 9.5f }).build());
		// The reading's x, y and z reach the engine as floats 1.0, 2.0 and 9.5.
		assertEquals("onAcceleration(1.0, 2.0, 9.5)", Engine.await("onAcceleration"));

		activity.enableAccelerometer(false, 30);
		// Disabling removes every listener from the sensor manager.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void deviceFactsLanguageMailAdsAndReports() throws Exception {
		GameActivity activity = Host.launch().get();

		// The UDID is the md5 of the Android id followed by Build.SERIAL.
		assertEquals(SecurityUtils.md5(CommonUtils.getAndroidId() + android.os.Build.SERIAL), CommonUtils.getUDID());
		assertEquals("Spartan War", CommonUtils.getGameName());
		assertEquals("com.minelor.spartanwar", CommonUtils.getBundleIdentifier());
		assertEquals("1.0", CommonUtils.getAppVersion());
		assertFalse(CommonUtils.isUsingReleaseKey());
		// Connectivity answers are ints: 1 for connected, 0 for not on wifi.
		assertEquals(1, CommonUtils.isNetConnected());
		assertEquals(0, CommonUtils.isReachableWifi());
		// Drag threshold is 6/132 inch turned into pixels from ydpi and truncated: at ydpi 160,
		// 960 / 132 = 7.27 gives 7.
		assertEquals((int) (activity.getResources().getDisplayMetrics().ydpi * 6 / 132), CommonUtils.getDragPixes());

		// "jp" is mapped to the language "ja", and an unknown code falls back to "en".
		CommonUtils.setLocale("jp");
		assertEquals("ja", DataUtils.getUserLanguage());
		CommonUtils.setLocale("xx");
		assertEquals("en", DataUtils.getUserLanguage());

		// Mail opens a chooser that wraps the send intent in EXTRA_INTENT, with the address as the
		// first of the recipients.
		CommonUtils.sendMail("help@example.com", "Hi", "Text");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		CommonUtils.addFlurryError("e1", "boom", "detail");
		// The third log under the analytics tag carries the error as "onError id: message
		// (detail)".
		assertEquals("onError e1: boom (detail)", ShadowLog.getLogsForTag("FlurryAgent").get(2).msg);
	}

	@Test
	public void securityAndDataHelpers() throws Exception {
		byte[] key = "0123456789abcdef".getBytes();
		// A 16-byte key round-trips the text, while a 5-byte key makes aesEncrypt return null
		// instead of throwing.
		byte[] sealed = SecurityUtils.aesEncrypt("secret".getBytes(), key, new byte[16]);
		assertEquals("secret", new String(SecurityUtils.aesDecrypt(sealed, key, new byte[16])));
		assertNull(SecurityUtils.aesEncrypt("secret".getBytes(), "short".getBytes(), new byte[16]));
		// encrypt with no key gives the same result as with the 16-character key only because the
		// Key shadow returns that key.
		assertEquals(SecurityUtils.encrypt("secret", "0123456789abcdef"), SecurityUtils.encrypt("secret", ""));
		String fromEngineKey = SecurityUtils.urlDecode(SecurityUtils.encrypt("secret", ""));
		// decrypt takes the url-decoded bytes and undoes the engine-key encryption back to
		// "secret".
		assertEquals("secret", SecurityUtils.decrypt(fromEngineKey.getBytes()));

		// 500 stays in bytes; 1000000 / 1048576 = 0.954 shows as 0.95MB; with true, 1536 / 1024
		// gives 1.5KB.
		assertEquals("500B", DataUtils.formatSize(500));
		assertEquals("0.95MB", DataUtils.formatSize(1000000));
		assertEquals("1.5KB", DataUtils.formatSize(1536, true));
	}

	@Test
	public void uncaughtExceptionIsLoggedAndEndsTheProcess() {
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		// Set before onCreate so the rethrowing handler is the default the application finds when
		// it installs its own.
		Thread.setDefaultUncaughtExceptionHandler(new RethrowingHandler());
		app.onCreate();
		try {
			app.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		} catch (IllegalStateException expected) {
			// the handler that was the default before the game's took it over
		}
		// Even though the earlier handler threw, the process was killed and the first log carries
		// the crash message.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(ShadowLog.getLogsForTag("GameApplication").get(0).msg.contains("crash"));
	}

	// Plays the earlier default handler; rethrowing makes the hand-off to it visible to the
	// caller.
	static final class RethrowingHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread t, Throwable e) {
			throw (IllegalStateException) e;
		}
	}
}

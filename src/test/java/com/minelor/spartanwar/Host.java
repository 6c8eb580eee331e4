package com.minelor.spartanwar;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;

import com.android.vending.billing.PlayBillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, shared by the start example and the tests: a phone with its storage mounted,
 * Google Services Framework installed and Google Play's billing service bound (the stand-in), and
 * the device's showDialog, which calls onCreateDialog(int, Bundle) (DeviceActivity, registered in
 * robolectric.properties). The storage card is one folder for the whole run, emptied for each
 * phone, as DataUtils keeps its path in a static field.
 */
public final class Host {
	public static PlayBillingStandIn billing;
	private static Path storage;

	public static void setUpPhone() throws IOException {
		if (storage == null) {
			storage = Files.createTempDirectory("storage-card");
		}
		empty(storage.toFile());
		// A destroy ends the process, so a device would load GameActivity anew with its handler.
		if (GameActivity.mainHandler == null) {
			GameActivity.mainHandler = new GameHandler();
		}
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		billing = new PlayBillingStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
	}

	private static void empty(File folder) {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				empty(file);
			}
			file.delete();
		}
	}

	/**
	 * Launches GameActivity through create, start and resume, then runs the main looper until
	 * startGame has run or a dialog has stopped the start.
	 */
	public static ActivityController<GameActivity> launch() throws InterruptedException {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
		GameActivity activity = controller.get();
		for (int i = 0; i < 2000 && activity.glView == null && !activity.isFinishing()
				&& shadowOf(activity).getLastShownDialogId() == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * Returns once the GL thread has run everything queued on it before.
	 */
	public static void drainGlThread(GameActivity activity) throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		activity.glView.queueEvent(new LatchRunnable(latch));
		if (!latch.await(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("GL thread did not run");
		}
	}

	static final class LatchRunnable implements Runnable {
		final CountDownLatch latch;

		LatchRunnable(CountDownLatch latch) {
			this.latch = latch;
		}

		@Override
		public void run() {
			latch.countDown();
		}
	}

	/**
	 * Shows managed dialogs as a device does, through the framework's own showDialog.
	 */
	@Implements(Activity.class)
	public static class DeviceActivity extends ShadowActivity {
		@RealObject
		Activity realActivity;
		Integer lastShownDialogId = null;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			lastShownDialogId = id;
			return reflector(FrameworkActivity.class, realActivity).showDialog(id, args);
		}

		@Override
		public Integer getLastShownDialogId() {
			return lastShownDialogId;
		}
	}

	@ForType(Activity.class)
	interface FrameworkActivity {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}

/*
 * Gives native game code a static bridge to Android: device info, network checks, mail, ads,
 * language, web views and alerts. The web view and alert calls clear webviewDone, post a runnable
 * to the UI thread and wait on lock until that runnable sets the flag and notifies. Back-press
 * handling uses the same handshake through luaLock and the GL view's event queue. Pause, resume,
 * release and error reporting are posted without waiting for them to run.
 */
package com.minelor.spartanwar.utils.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.data.DataUtils;

public class CommonUtils {
	/**
	 * Monitor shared with the web view and alert runnables; it guards the webviewDone handshake.
	 */
	static String lock = "";
	/**
	 * Set true by the UI-thread runnable when its work is done; it is checked in a loop under the
	 * lock, so a notify that comes before the wait is not lost.
	 */
	static volatile boolean webviewDone = false;
	/**
	 * Monitor for the back-press handshake with LuaBackPressedRunnable.
	 */
	static String luaLock = "";
	static volatile boolean luaDone = false;
	/**
	 * Result of the native back handler, valid only once luaDone is true.
	 */
	static volatile boolean luaResult = false;

	/**
	 * Builds a centered white label from a string resource, with 10-pixel padding and 18sp text.
	 */
	public static TextView createTextView(int stringId) {
		TextView tv = new TextView(GameActivity.currentActivity);
		tv.setText(stringId);
		tv.setPadding(10, 10, 10, 10);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		return tv;
	}

	public static void init() {
		initJNI();
	}

	public static void runOnUiThread(Runnable runnable) {
		GameActivity.currentActivity.runOnUiThread(runnable);
	}

	/**
	 * Logs the error locally first, then reports it on the UI thread through FlurryErrorRunnable.
	 */
	public static void addFlurryError(String errId, String errMsg,
			String errStr) {
		com.minelor.spartanwar.utils.system.AppLog.logDebug(
				"CommonUtils",
				String.format(
						"addFlurryError, errorId: %s, message: %s, errorStr: %s",
						errId, errMsg, errStr));
		GameActivity.currentActivity.runOnUiThread(new FlurryErrorRunnable(
				errId, errMsg, errStr));
	}

	/**
	 * Ends the process at once, without finishing the activity.
	 */
	public static void killApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void resumeLua() {
		// Queued for the GL view's thread; the caller does not wait for it to run.
		GameActivity.currentActivity.glView.queueEvent(new ResumeLuaRunnable());
	}

	public native static void callLuaHandleWebViewURL(String url);

	static native void callLuaOnAlertViewCanceled(int btnIndex);

	static native boolean callLuaOnBackPressed();

	static native void callLuaOnPause();

	static native void callLuaOnResume();

	public static boolean createWebview(String url, int x, int y, int width,
			int height) {
		android.util.Log.d("CommonUtils", "createWebview");
		// The flag is cleared before posting, because clearing it afterwards could wipe a true
		// already set by a fast runnable and leave the caller waiting forever.
		webviewDone = false;
		GameActivity.currentActivity.runOnUiThread(new CreateWebviewRunnable(
				url, x, y, width, height));
		synchronized (lock) {
			// Interrupts are logged and the wait resumes, so this returns only after the UI thread
			// has run the create.
			while (!webviewDone) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					com.minelor.spartanwar.utils.system.AppLog.logException("CommonUtils", e);
				}
			}
		}
		return true;
	}

	public static void pauseLua() {
		GameActivity.currentActivity.glView.queueEvent(new LuaPauseRunnable());
	}

	public static void destroyWebview() {
		android.util.Log.d("CommonUtils", "destroyWebview");
		webviewDone = false;
		GameActivity.currentActivity.runOnUiThread(new DestroyWebviewRunnable());
		synchronized (lock) {
			while (!webviewDone) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					com.minelor.spartanwar.utils.system.AppLog.logException("CommonUtils", e);
				}
			}
		}
	}

	/**
	 * The main handler acts on message 1004 or 1005; nothing here changes the idle timer directly.
	 */
	public static void disableIdleTimer(boolean disabled) {
		if (disabled) {
			GameActivity.mainHandler
					.sendEmptyMessage(1004);
		} else {
			GameActivity.mainHandler
					.sendEmptyMessage(1005);
		}
	}

	/**
	 * Blocks until the native back handler has run on the GL thread; both flags are reset before
	 * queueing so a result from an earlier call cannot be returned.
	 */
	public static boolean handleBackPressed() {
		luaResult = false;
		luaDone = false;
		GameActivity.currentActivity.glView
				.queueEvent(new LuaBackPressedRunnable());

		synchronized (luaLock) {
			while (!luaDone) {
				try {
					luaLock.wait();
				} catch (InterruptedException e) {
					com.minelor.spartanwar.utils.system.AppLog.logException("CommonUtils", e);
				}
			}
			// Read inside the lock, after the runnable wrote luaResult under the same lock.
			return luaResult;
		}
	}

	public static void release() {
		GameActivity.currentActivity.glView.queueEvent(new ReleaseJniRunnable());
	}

	public static String getAndroidId() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getAndroidId();
	}

	public static String getAppVersion() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getVersionName();
	}

	public static String getBundleIdentifier() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getPackageName();
	}

	public static long getDeviceAvailMemSize() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getAvailableMemory();
	}

	public static String getDeviceLanguage() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getLanguage();
	}

	public static long getDeviceTotalMemSize() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getTotalMemory();
	}

	public static String getDeviceVersion() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getDeviceModel();
	}

	public static int getDragPixes() {
		DisplayMetrics metrics = new DisplayMetrics();
		GameActivity.currentActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		// Six pixels per 132 dpi of vertical density, truncated: 264 ydpi gives 12, and 160 ydpi
		// gives 7.27, which becomes 7.
		int pixes = (int) ((metrics.ydpi * 6) / 132);
		com.minelor.spartanwar.utils.system.AppLog.logDebug("CommonUtils",
				String.format("x.dpi: %f, y.dpi: %f, dragPixes: %d",
						metrics.xdpi, metrics.ydpi, pixes));
		return pixes;
	}

	public static String getGameName() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getAppName();
	}

	public static String getMacAddress() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getMacAddress();
	}

	public static String getOSVersion() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getOsVersion();
	}

	public static String getTimeZone() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getTimeZone();
	}

	public static String getUDID() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getUdid();
	}

	public static void hideWebview(boolean hidden) {
		android.util.Log.d("CommonUtils", "hideWebview");
		webviewDone = false;
		GameActivity.currentActivity.runOnUiThread(new HideWebviewRunnable(
				hidden));
		synchronized (lock) {
			while (!webviewDone) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					com.minelor.spartanwar.utils.system.AppLog.logException("CommonUtils", e);
				}
			}
		}
	}

	private native static void initJNI();

	public static int isAlipayVersion() {
		return 0;
	}

	/**
	 * Checks mobile first and asks about Wi-Fi only if mobile is not connected; returns 1 if
	 * either one is connected, else 0.
	 */
	public static int isNetConnected() {
		boolean isConnected = false;
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
			NetworkInfo info = com.minelor.spartanwar.utils.system.DeviceInfo.getConnectivityManager()
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			isConnected = info != null && info.isConnected();
		}

		if (!isConnected
				&& ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
			NetworkInfo info = com.minelor.spartanwar.utils.system.DeviceInfo.getConnectivityManager()
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isConnected = (info != null && info.isConnected());
		}

		return isConnected ? 1 : 0;
	}

	/**
	 * Returns 1 only when Wi-Fi is connected, ignoring mobile data.
	 */
	public static int isReachableWifi() {
		int included = 0;
		ConnectivityManager connManager = com.minelor.spartanwar.utils.system.DeviceInfo.getConnectivityManager();
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
			NetworkInfo info = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.isConnected()) {
				included = 1;
			}
		}
		
		return included;
	}

	/**
	 * Compares the signing key hash from DeviceInfo with a fixed hash; any other signature gives
	 * false.
	 */
	public static boolean isUsingReleaseKey() {
		return com.minelor.spartanwar.utils.system.DeviceInfo.getKeyHash().equals(
				"3DA73E2B67217FED018F0B74D2F40D3F");
	}

	public static void moveWebview(int x, int y) {
		android.util.Log.d("CommonUtils", "moveWebview");
		webviewDone = false;
		GameActivity.currentActivity.runOnUiThread(new MoveWebviewRunnable(x,
				y));
		synchronized (lock) {
			while (!webviewDone) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					com.minelor.spartanwar.utils.system.AppLog.logException("CommonUtils", e);
				}
			}
		}
	}

	/**
	 * Purchase verification runs on the UI thread, and this call does not wait for it.
	 */
	public static void onGameLoadingFinished() {
		com.minelor.spartanwar.utils.system.AppLog.logDebug("CommonUtils", "onGameLoadingFinished");
		runOnUiThread(new GameLoadedRunnable());
	}

	public static void onLoginSuccess() {
		com.minelor.spartanwar.utils.system.AppLog.logDebug("CommonUtils", "onLoginSuccess");
		com.minelor.spartanwar.google.gcm.GcmHelper.register(GameActivity.currentActivity);
	}

	static native void releaseJNI();

	/**
	 * The single recipients string becomes a one-element address array; the result is true once
	 * the chooser starts, whether or not a mail is ever sent.
	 */
	public static boolean sendMail(String recipients, String subject,
			String content) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipients });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		GameActivity.currentActivity.startActivity(Intent.createChooser(intent,
				GameActivity.currentActivity
						.getString(com.minelor.spartanwar.R.string.select_mail_program)));
		return true;
	}

	/**
	 * Writes the code only when it differs from the stored user language, and logs a warning
	 * otherwise.
	 */
	public static void setLocale(Activity activity, String lang) {
		if (lang.equals(DataUtils.getUserLanguage())) {
			com.minelor.spartanwar.utils.system.AppLog.logWarning("CommonUtils", String.format(
					"Already set to language: %s, do nothing", lang));
			return;
		}

		DataUtils.putString("KEY_USER_SET_LANGUAGE", lang);
	}

	/**
	 * The game's tag is converted first, so "ger" is stored as "de".
	 */
	public static void setLocale(String lang) {
		com.minelor.spartanwar.utils.system.AppLog.logDebug("CommonUtils", "from lua set language: " + lang);
		Activity activity = GameActivity.currentActivity;
		setLocale(activity, LocaleUtils.toLocaleCode(lang));
	}

	/**
	 * Returns as soon as the dialog is on screen; the button choice arrives separately through
	 * AlertClickListener.
	 */
	public static void showAlertView(String message, int stringId) {
		webviewDone = false;
		GameActivity.currentActivity.runOnUiThread(new AlertViewRunnable(
				stringId, message));
		synchronized (lock) {
			while (!webviewDone) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					com.minelor.spartanwar.utils.system.AppLog.logException("CommonUtils", e);
				}
			}
		}
	}

	public static void showInterstitial(String location) {
		// An empty location shows the default interstitial; a null location would throw here.
		if (location.length() == 0) {
			Chartboost.sharedChartboost().showInterstitial();
		} else {
			Chartboost.sharedChartboost().showInterstitial(location);
		}
	}

	public static void showMoreApps() {
		Chartboost.sharedChartboost().showMoreApps();
	}
}

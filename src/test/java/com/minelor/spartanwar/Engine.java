/*
 * Static record of what reached the native engine, shared by every test that installs these
 * shadows. Each shadow appends a string to calls through record, await polls that list while
 * running the main looper, and luaTakesBack decides how the back-press shadow answers. Because
 * calls and luaTakesBack are static, tests clear or reset them in setUp before launching.
 */
package com.minelor.spartanwar;

import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.network.NetUtils;
import com.minelor.spartanwar.utils.notification.NotificationUtils;
import com.minelor.spartanwar.utils.social.SocialUtils;
import com.minelor.spartanwar.utils.store.StoreUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What reached the native engine: tests that must see it take these shadows of the native methods
 * (in @Config), which record each call, marked " on GL" when made on the GL thread.
 */
public final class Engine {
	/**
	 * Synchronized because shadows add from the GL thread while the test thread reads; iterating
	 * still needs the list's lock, taken in await.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Returned by callLuaOnBackPressed; true means Lua consumed the back press.
	 */
	public static boolean luaTakesBack = false;

	static void record(String call) {
		// Calls made on the GL thread get a suffix, e.g. "callLuaOnPause() on GL", because that
		// thread's name starts with GLThread.
		calls.add(call + (Thread.currentThread().getName().startsWith("GLThread") ? " on GL" : ""));
	}

	/**
	 * Runs the main looper until a call starting with prefix has been recorded, and returns it.
	 */
	public static String await(String prefix) throws InterruptedException {
		// At most 1000 rounds of a looper idle plus 10 ms sleep, about 10 seconds, before failing
		// with every call seen so far.
		for (int i = 0; i < 1000; i++) {
			// Holding the list's lock keeps a concurrent add from breaking the iteration.
			synchronized (calls) {
				for (String call : calls) {
					if (call.startsWith(prefix)) {
						return call;
					}
				}
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		throw new AssertionError("no call " + prefix + " in " + calls);
	}

	/**
	 * Replaces CommonUtils' Lua callbacks so each only records its arguments.
	 */
	@Implements(CommonUtils.class)
	public static class Lua {
		@Implementation
		protected static void callLuaHandleWebViewURL(String url) {
			record("callLuaHandleWebViewURL(" + url + ")");
		}

		@Implementation
		protected static void callLuaOnAlertViewCanceled(int button) {
			record("callLuaOnAlertViewCanceled(" + button + ")");
		}

		@Implementation
		protected static boolean callLuaOnBackPressed() {
			record("callLuaOnBackPressed()");
			return luaTakesBack;
		}

		@Implementation
		protected static void callLuaOnPause() {
			record("callLuaOnPause()");
		}

		@Implementation
		protected static void callLuaOnResume() {
			record("callLuaOnResume()");
		}
	}

	@Implements(StoreUtils.class)
	public static class Store {
		@Implementation
		protected static void stopLoading() {
			record("stopLoading()");
		}

		@Implementation
		protected static void verifyGPV3Purchase(String sku, String signature, String token) {
			record("verifyGPV3Purchase(" + sku + ", " + signature + ", " + token + ")");
		}

		/**
		 * Arrays are printed with Arrays.toString, e.g. "[a, b]", so tests can compare whole
		 * strings.
		 */
		@Implementation
		protected static void productDataReceived(String[] productIds, String[] prices) {
			record("productDataReceived(" + Arrays.toString(productIds) + ", " + Arrays.toString(prices) + ")");
		}
	}

	@Implements(NotificationUtils.class)
	public static class Push {
		@Implementation
		protected static void registeGCM(String registrationId) {
			record("registeGCM(" + registrationId + ")");
		}
	}

	@Implements(SocialUtils.class)
	public static class Social {
		@Implementation
		protected static void onFBLoginSucess(boolean isLogin, String errorMsg, String id, String name) {
			record("onFBLoginSucess(" + isLogin + ", " + errorMsg + ", " + id + ", " + name + ")");
		}
	}

	@Implements(AccelerometerListener.class)
	public static class Sensor {
		/**
		 * The timestamp is left out of the record so tests can match a fixed string.
		 */
		@Implementation
		protected static void onAcceleration(float x, float y, float z, long timestamp) {
			record("onAcceleration(" + x + ", " + y + ", " + z + ")");
		}
	}

	/**
	 * The engine's key, as the engine would hand it to SecurityUtils.
	 */
	@Implements(NetUtils.class)
	public static class Key {
		/**
		 * Fixed 16-character key; GameActivityTest relies on it being the same key it passes to
		 * encrypt explicitly.
		 */
		@Implementation
		protected static String fuck() {
			return "0123456789abcdef";
		}
	}
}

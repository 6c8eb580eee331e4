/*
 * Java entry points for the social features. initialize calls the native initJNI. FaceBookLogin
 * and CloseSession post runnables to the game activity's UI thread instead of acting on the
 * caller's thread. onFBLoginSucess is implemented in native code.
 */
package com.minelor.spartanwar.utils.social;

import android.util.Log;

import com.minelor.spartanwar.GameActivity;

public class SocialUtils {
	public static void initialize() {
		Log.e("dev", "SoCailUtil sinit() ");
		initJNI();
	}

	private static native void initJNI();
	
	public static void FaceBookLogin(){
		Log.e("dev", "FaceBookLogin");
		GameActivity.currentActivity.runOnUiThread(new FaceBookLoginRunnable());
	}
	
	public static void CloseSession() {
		Log.e("dev", "CloseSession");
		GameActivity.currentActivity.runOnUiThread(new CloseSessionRunnable());
	}

	public native static void onFBLoginSucess(boolean isLogin, String errorMsg, String id, String name);
}

/*
 * Starts the Facebook login on the current game activity when SocialUtils posts it to the UI
 * thread.
 */
package com.minelor.spartanwar.utils.social;

import com.minelor.spartanwar.GameActivity;

final class FaceBookLoginRunnable implements Runnable {

    FaceBookLoginRunnable() {
    }

	@Override
	public void run() {
		GameActivity.currentActivity.loginFacebook();		
	}
	
}

package com.minelor.spartanwar;

import com.minelor.spartanwar.utils.social.SocialUtils;

/**
 * Queued on the GL thread when the Facebook login screen was cancelled: the engine hears that the
 * login failed.
 */
class ActivityResultTask implements Runnable
{

	ActivityResultTask(GameActivity activity)
	{
		this.activity = activity;
	}

	final GameActivity activity;

	public void run()
	{
		SocialUtils.onFBLoginSucess(false, "Login cancelled", "", "");
	}

}

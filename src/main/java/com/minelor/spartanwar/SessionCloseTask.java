package com.minelor.spartanwar;

import com.facebook.Session;

/**
 * Posted by closeSession: the active Facebook session is closed and its token cleared.
 */
class SessionCloseTask implements Runnable
{

	SessionCloseTask(GameActivity activity)
	{
		this.activity = activity;
	}

	final GameActivity activity;

	public void run()
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			session.closeAndClearTokenInformation();
		}
	}

}

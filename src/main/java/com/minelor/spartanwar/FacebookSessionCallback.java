/*
 * Receives session state changes from the Facebook login started by the activity. Once the session
 * is open, it fires an asynchronous request for the user's own profile, which MeRequestCallback
 * handles.
 */
package com.minelor.spartanwar;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.minelor.spartanwar.utils.system.AppLog;

class FacebookSessionCallback implements Session.StatusCallback
{

	FacebookSessionCallback(GameActivity activity)
	{
		this.activity = activity;
	}
	
	final GameActivity activity;
	
	
	@Override
    public void call(Session session, SessionState state, Exception exception)
	{
		AppLog.logDebug("dev", "call");
        if (session.isOpened()) 
        {
        	Request.newMeRequest(session, new MeRequestCallback(this,session)).executeAsync();    	
        }
		else
		{
			AppLog.logDebug("dev", "sessoin is not open");
		}	
	}		


}

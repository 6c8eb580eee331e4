package com.minelor.spartanwar;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.minelor.spartanwar.utils.social.SocialUtils;

/**
 * Answer to the "me" request of an open session. It queues itself on the GL thread, where the
 * signed-in user, or the request's error, is handed to the engine.
 */
class MeRequestCallback implements Request.GraphUserCallback, Runnable
{

	MeRequestCallback(FacebookSessionCallback callback, Session session)
	{
		this.callback = callback;
		this.session = session;
	}

	final FacebookSessionCallback callback;
	final Session session;
	private GraphUser user = null;
	private String error = "";

	@Override
	public void onCompleted(GraphUser user, Response response)
	{
		this.user = user;
		this.error = response.getErrorMessage();
		this.callback.activity.glView.queueEvent(this);
	}

	public void run()
	{
		if (this.user != null)
		{
			SocialUtils.onFBLoginSucess(true, "", this.user.getId(), this.user.getName());
		}
		else
		{
			SocialUtils.onFBLoginSucess(false, this.error, "", "");
		}
	}

}

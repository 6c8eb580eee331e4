/*
 * Shows dialog 9, the authentication failure error, on the UI thread when GCM reports it.
 */
package com.minelor.spartanwar;

class AuthFailedTask implements Runnable
{

    AuthFailedTask(GCMIntentService service)
    {
        this.service = service;
    }

    final GCMIntentService service;
    public void run()
    {
        GameActivity.currentActivity.showDialog(9);
    }

}

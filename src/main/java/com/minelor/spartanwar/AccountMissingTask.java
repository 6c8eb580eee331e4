/*
 * Shows dialog 8, the missing Google account error, when the GCM service reports it.
 */
package com.minelor.spartanwar;

class AccountMissingTask implements Runnable
{
    
    AccountMissingTask(GCMIntentService service)
    {
        this.service = service;
    }

    final GCMIntentService service;
    public void run()
    {
        GameActivity.currentActivity.showDialog(8);
    }

}

/*
 * Dispatches numbered messages to the current GameActivity. 1000 shows the progress dialog, 1002
 * updates it from arg1, 1001 hides it and shows storage error 4, and 1003 hides it and starts the
 * game. 1004 and 1005 take or release the wake lock.
 */
package com.minelor.spartanwar;

import android.os.Handler;
import android.os.Message;

final class GameHandler extends Handler
{

    GameHandler()
    {

    }

    @Override
    public void handleMessage(Message msg)
    {
        // Each case reaches currentActivity, so these messages need a live activity.
        switch (msg.what)
        {
        case 1000:
            GameActivity.currentActivity.showProgress();
            break;
        case 1001:
            GameActivity.currentActivity.hideProgress();
            GameActivity.currentActivity.showDialog(4);
            break;
        case 1002:
            GameActivity.currentActivity.updateProgress(msg.arg1);
            break;
        case 1003:
            GameActivity.currentActivity.hideProgress();
            // start real game here
            GameActivity.currentActivity.startGame();
            break;
        case 1004:
            GameActivity.currentActivity.acquireWakeLock();
            break;
        case 1005:
            GameActivity.currentActivity.releaseWakeLock();
            break;
        default:
            super.handleMessage(msg);
            break;
        }
    }

}

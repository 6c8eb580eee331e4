/*
 * Timer job for one scheduled notification: it posts under its id and stops the service if its
 * time is the batch's latest. With times 1000 and 5000, only the 5000 task stops it.
 */
package com.minelor.spartanwar.utils.notification;

import java.util.TimerTask;

class LocalNotificationTask extends TimerTask {
	final LocalNotificationService service;
	final int notificationId;
	final String content;
	final long fireTime;
	LocalNotificationTask(LocalNotificationService service,
			int notificationId, String content, long fireTime) {
		this.service = service;
		this.notificationId = notificationId;
		this.content = content;
		this.fireTime = fireTime;
	}

	@Override
	public void run() {
		service.notificationManager.notify(notificationId,
				service.buildNotification(content, fireTime));
		if(fireTime >= service.lastFireTime) {
			service.stopSelf();
		}
	}
}

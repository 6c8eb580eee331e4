/*
 * Shows the scheduled local notifications of one batch. onStartCommand reads parallel arrays of
 * texts and fire times from the intent, schedules one LocalNotificationTask per entry on a Timer,
 * and records the latest fire time. Each task posts through this service's notificationManager and
 * buildNotification. The task holding the latest time stops the service, and onDestroy then
 * cancels the timer. A new start command cancels the previous timer, so only the newest batch
 * stays scheduled.
 */
package com.minelor.spartanwar.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service {
	private Timer timer;
	/**
	 * Set in onCreate and read by LocalNotificationTask on the timer thread.
	 */
	NotificationManager notificationManager;
	private CharSequence notificationTitle;
	/**
	 * Latest fire time of the current batch, in epoch ms. Each task compares its own time against
	 * it to decide whether it stops the service.
	 */
	long lastFireTime = 0;

	/**
	 * Entry index 0 maps to id 200, index 1 to 201, and so on. Because these ids repeat, a later
	 * batch replaces notifications left by an earlier one.
	 */
	private int toNotificationId(int val) {
		return val + 200;
	}

	/**
	 * Called from LocalNotificationTask on the timer thread. Tapping the result reopens
	 * GameActivity and removes the notification.
	 */
	Notification buildNotification(String content, long timestamp) {
		Notification n = new Notification(R.drawable.icon, content, timestamp);
		n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.ledARGB = Color.RED;
		n.ledOnMS = 1000;
		n.ledOffMS = 500;
		n.setLatestEventInfo(this, notificationTitle, content,
				buildContentIntent());
		return n;
	}

	private PendingIntent buildContentIntent() {
		Intent i = new Intent(this, GameActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, which is updated in place.
		return PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private TimerTask createTask(int notificationId, String content,
			long timestamp) {
		return new LocalNotificationTask(this, notificationId, content, timestamp);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationTitle = getText(R.string.notification_title);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if(null != timer) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * A redelivered intent keeps its batch only while the BUILD or COMBAT switch is still on.
	 * Every request also needs both array extras.
	 */
	private boolean isValidRequest(Intent intent, int flags) {
		boolean result = true;

		if(START_FLAG_REDELIVERY == flags) {
			SharedPreferences sp = getSharedPreferences("spartan_war_config", MODE_PRIVATE );
			result = sp.getBoolean("BUILD", false) || sp.getBoolean("COMBAT", false);
		}
		
		if(result) {
			result = intent != null
					&& intent.getStringArrayExtra("NOTIFICATION_CONTENTS") != null
					&& intent.getLongArrayExtra("NOTIFICATION_TIMES") != null;
		}
		
		return result;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = START_NOT_STICKY;
		if(!isValidRequest(intent, flags)) {
			stopSelf();
			result = START_NOT_STICKY;
		} else {
			String[] contents = intent.getStringArrayExtra("NOTIFICATION_CONTENTS");
			long[] timings = intent.getLongArrayExtra("NOTIFICATION_TIMES");
			// A new batch replaces the one still pending.
			if(null != timer) {
				timer.cancel();
			}
			lastFireTime = 0;
			timer = new Timer("LocalNotificationService Timer", true);
			// Assumes timings has at least as many entries as contents, with one fire time per
			// text at the same index.
			for (int i = 0; i < contents.length; i++) {
				final long tm = timings[i];
				if(lastFireTime < tm) lastFireTime = tm;
				Date date = new Date(tm);
				// A fire time already in the past runs the task at once, as java.util.Timer does
				// for past dates.
				timer.schedule(createTask(toNotificationId(i), contents[i], tm), date);
			}
			// Asks the system to restart the service with this same intent if it is killed, which
			// is why the redelivery check exists.
			result = START_REDELIVER_INTENT;
		}
		return result; 
	}
}

/*
 * Keeps a static list of pending local pushes, each holding a text, a fire time in epoch ms and an
 * identity. addLocalPush, clearLocalPush and cancelAllLocalPush edit the list, and
 * buildServiceIntent turns it into parallel arrays. startLocalService hands those arrays to
 * LocalNotificationService and empties the list. The list exists only between initialize and
 * release, so every list call must fall between those two. The class also shows immediate
 * notifications and link dialogs, and passes the GCM registration id to native code on the GL
 * thread through RegisterGcmTask.
 */
package com.minelor.spartanwar.utils.notification;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.R;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.system.AppLog;
import com.minelor.spartanwar.utils.tuple.Triple;
import com.minelor.spartanwar.utils.tuple.Tuples;

import java.util.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class NotificationUtils {
	/**
	 * first is the text, second the fire time in ms, third the identity. The list stays null until
	 * initialize runs.
	 */
	private static ArrayList<Triple<String, Long, Integer>> pendingPushes;
	private static long defaultIdentity = 0L;
	
	/**
	 * Package-private so RegisterGcmTask can call it from the GL thread.
	 */
	static native void registeGCM(String registrationId);
	private static native void initJNI();
	static native void releaseJNI();
	
	/**
	 * Renders the content as HTML. With a non-blank link, OK opens the link and Cancel just
	 * closes; otherwise only OK is offered. Because the dialog is not cancelable, the back key
	 * cannot dismiss it.
	 */
	public static AlertDialog createDialog(Context context, String content, String link) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(Html.fromHtml(content))
				.setCancelable(false);
		if (link != null && link.trim().length() != 0) {
			builder.setPositiveButton(R.string.ok_g,
					new OpenUrlListener(link, context))
					.setNegativeButton(R.string.cancel_g, null);
		} else {
			builder.setPositiveButton(R.string.ok_g, null);
		}
		AlertDialog dialog = builder.create();
		return dialog;
	}
	
	private static PendingIntent createContentIntent(Context context, String link) {
		PendingIntent result = null;
		Intent intent = null;
		if(link == null || link.trim().length() == 0) {
			intent = new Intent(context, GameActivity.class);
			// Without a live GameActivity a new task is started. With one, CLEAR_TOP plus
			// SINGLE_TOP reuse the running instance instead of stacking another.
			intent.setFlags(GameActivity.currentActivity == null ? Intent.FLAG_ACTIVITY_NEW_TASK : (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		} else {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// A non-blank link opens in whatever app handles ACTION_VIEW for that URI.
			intent.setData(Uri.parse(link));
		}
		result = PendingIntent.getActivity(context, 0, intent, 0);
		return result;
	}
	
	/**
	 * Must run before any list method; it also calls the native initJNI.
	 */
	public static void initialize() {
		pendingPushes = new ArrayList<Triple<String, Long, Integer>>();
		initJNI();
	}
	
	public static void postRegisterGcm(String registrationId) {
		// queueEvent runs the task on the GL render thread, so GameActivity.currentActivity and
		// its glView must already be set.
		GameActivity.currentActivity.glView.queueEvent(new RegisterGcmTask(registrationId));
	}
	
	/**
	 * Drops every entry with this content and identity, whatever its time. The boxed Integer is
	 * unboxed, so identities compare by value.
	 */
	private static void removePush(String content, int identity) {
		for(Iterator<Triple<String, Long, Integer>> it = pendingPushes.iterator(); it.hasNext();) {
			Triple<String, Long, Integer> item = it.next();
			if((item.third == identity) && item.first.equals(content)) {
				AppLog.logDebugChunked("NotificationUtils", String.format("remove push object"));
				it.remove();				
			}
		}
	}
	
	private static boolean containsPush(String content, long timestamp, int identity) {
		boolean result = false;
		for(Iterator<Triple<String, Long, Integer>> it = pendingPushes.iterator(); it.hasNext();) {
			Triple<String, Long, Integer> item = it.next();
			if((item.third == identity) && timestamp == item.second && item.first.equals(content)){
				AppLog.logDebugChunked("NotificationUtils", String.format("object is exists"));
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Example: with ("Build done", 1000, 5) pending, a future call ("Build done", 2000, 5) makes
	 * removePush drop the old entry before the new one is added. An exact duplicate changes
	 * nothing. A past time only removes the exactly matching entry and adds nothing.
	 */
	public static void addLocalPush(String content, long timestamp, int identity) {
		// Records the first non-zero identity passed in; later calls leave it unchanged.
		if((defaultIdentity == 0) && (identity != 0))
			defaultIdentity = identity;
		AppLog.logDebugChunked("NotificationUtils", String.format("addLocalPush, content: %s, currentTiem: %s, fireTime: %s, identity: %d", content, new Date(System.currentTimeMillis()).toLocaleString(), new Date(timestamp).toLocaleString(), identity));
		Triple<String, Long, Integer> pushObj = Tuples.of(content, timestamp, identity);
		if(timestamp < System.currentTimeMillis()) {
			AppLog.logDebugChunked("NotificationUtils", String.format("try to remove push object for it is over time"));
			removeExpiredPush(content, timestamp, identity);
		} else if(!containsPush(content, timestamp, identity)){
			AppLog.logDebugChunked("NotificationUtils", String.format("try to remove push object"));
			removePush(content, identity);
			AppLog.logDebugChunked("NotificationUtils", String.format("add push object"));
			pendingPushes.add(pushObj);
		}
	}
	
	public static void startLocalService()
    {
		// Starting the service replaces any batch it already holds, so the intent must carry every
		// pending push. The list is cleared only when an intent was built, so pushes are kept when
		// both switches are off.
		Intent intent = buildServiceIntent();
    	if (intent != null) {        		
    		GameActivity.currentActivity.startService(intent);
    		pendingPushes.clear();
    	}    	
    }
	
	/**
	 * Posts an immediate notification with HTML content under the app title. Tapping it opens the
	 * link, or GameActivity, as createContentIntent decides.
	 */
	public static void showNotification(Context context, String content,
			String link) {
		long timestamp = System.currentTimeMillis();
		Spanned spannableContent = Html.fromHtml(content);
		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.icon, spannableContent, timestamp);
		CharSequence contentTitle = context.getString(R.string.app_title_g);
		n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.ledARGB = Color.RED;
		n.ledOnMS = 1000;
		n.ledOffMS = 500;
		n.setLatestEventInfo(context, contentTitle, spannableContent,
				createContentIntent(context, link));
		// The uptime in ms, truncated to int, serves as the id. Notifications posted at different
		// moments therefore normally get different ids and do not replace each other.
		mgr.notify((int) SystemClock.elapsedRealtime(), n);
	}

	private static void removeExpiredPush(String content, long timestamp, int identity) {
		for(Iterator<Triple<String, Long, Integer>> it = pendingPushes.iterator(); it.hasNext();) {
			Triple<String, Long, Integer> item = it.next();
			if((item.third == identity) && timestamp == item.second && item.first.equals(content)) {
				AppLog.logDebugChunked("NotificationUtils", String.format("remove push object"));
				it.remove();				
			}
		}
	}	
	
	/**
	 * Returns null when the list is empty or both the BUILD and COMBAT switches are off. Otherwise
	 * packs texts and times into equal-length arrays in list order and leaves out the identities.
	 */
	public static Intent buildServiceIntent() {
		Intent intent = null;
		if (!pendingPushes.isEmpty() && (DataUtils.getPrefs().getBoolean("BUILD", false) || DataUtils.getPrefs().getBoolean("COMBAT", false))){
			String[] contents = new String[pendingPushes.size()];		
			long[] times = new long[pendingPushes.size()];			
			Iterator<Triple<String, Long,Integer>> itor = pendingPushes.iterator();	
			int i = 0;
			while(itor.hasNext()){
				Triple<String, Long, Integer> pushItem = itor.next();				
				contents[i] = pushItem.first;
				times[i] = pushItem.second;
				i++;
			}
			intent = new Intent(GameActivity.currentActivity, LocalNotificationService.class);
			intent.putExtra("NOTIFICATION_CONTENTS", contents);
			intent.putExtra("NOTIFICATION_TIMES", times);
		}
		return intent;
	}
	
	/**
	 * Only empties the pending list; a batch already handed to LocalNotificationService keeps
	 * running.
	 */
	public static void cancelAllLocalPush() {		
		AppLog.logDebugChunked("NotificationUtils", "cancelAllLocalPush");
		pendingPushes.clear();
	}
	
	/**
	 * Removes every pending push with this identity, regardless of its text or time.
	 */
	public static void clearLocalPush(int identity)
	{
		AppLog.logDebugChunked("NotificationUtils", String.format("clearLocalPush, identity: %d,", identity));
		for(Iterator<Triple<String, Long, Integer>> it = pendingPushes.iterator(); it.hasNext();){
			Triple<String, Long, Integer> item = it.next();
			if(item.third == identity)
				it.remove();
		}
	}
	
	/**
	 * Stopping the service makes its onDestroy cancel the timer, so no scheduled push fires
	 * afterwards.
	 */
	public static void cancelAllNotifications() {
		NotificationManager mgr = (NotificationManager) GameActivity.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.cancelAll();
		Intent intent = new Intent(GameActivity.currentActivity, LocalNotificationService.class);
    	GameActivity.currentActivity.stopService(intent);
	}	
	
	public static void onRegistedGCMOnServer(boolean registered)
	{
		AppLog.logDebugChunked("NotificationUtils", "onRegistedGCMOnServer callback by lua from jni");
		GCMRegistrar.setRegisteredOnServer(GameActivity.currentActivity, registered);
	}
	
	/**
	 * Queues the native release on the GL thread and then sets the list to null. initialize must
	 * run again before any list method, or that method throws a NullPointerException.
	 */
	public static void release() {
		GameActivity.currentActivity.glView.queueEvent(new ReleaseJniTask());
		if(pendingPushes.size() > 0) {
			pendingPushes.clear();
		}
		pendingPushes = null;
	}
	
	/**
	 * Only "BUILD" and "COMBAT" are recognized, and any other type is ignored. These switches
	 * decide whether buildServiceIntent builds an intent at all.
	 */
	public static void setLocalPushSwitch(String type, boolean enable)
	{
		AppLog.logDebugChunked("NotificationUtils", String.format("setLocalPushSwitch, type: %s, enabled: %s", type, enable));
		if(type.equals("BUILD") ) {			
			DataUtils.putBoolean("BUILD", enable);
		} else if(type.equals("COMBAT")) {			
			DataUtils.putBoolean("COMBAT",enable);
		}
	}
}

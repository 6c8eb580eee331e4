/*
 * Checks the views that Lua asks for from the GL thread: the alert dialog, and the web view placed
 * in the root layout. Each call goes through onGl, which queues it on the GL thread and keeps the
 * main looper running meanwhile, so view work posted to the main thread gets done. Answers going
 * back to Lua are read with Engine.await, under the Engine.Lua shadow.
 */
package com.minelor.spartanwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.minelor.spartanwar.utils.common.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Lua.class })
public class WebAlertTest {
	GameActivity activity;

	@Before
	public void setUp() throws Exception {
		Engine.calls.clear();
		Host.setUpPhone();
		// Every test needs a launched game, as onGl queues on its glView.
		activity = Host.launch().get();
	}

	/**
	 * Makes Lua's call on the GL thread while the main looper serves what it posts, and returns
	 * once the call has returned and the main looper is idle.
	 */
	static void onGl(GameActivity activity, Runnable call) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// GLSurfaceView runs queued events in order, so the latch queued next counts down only
		// after the call has returned.
		activity.glView.queueEvent(call);
		activity.glView.queueEvent(new Host.LatchRunnable(done));
		// Waits up to about 10 s in 10 ms steps, idling the main looper between steps so posts the
		// call makes are served while it runs.
		for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
			ShadowLooper.idleMainLooper();
		}
		assertEquals("Lua's call returned", 0, done.getCount());
		// One more idle runs what was posted just before the latch counted down.
		ShadowLooper.idleMainLooper();
	}

	static void alert(GameActivity activity, final String message) throws InterruptedException {
		onGl(activity, new Runnable() {
			public void run() {
				CommonUtils.showAlertView(message, R.string.MsgInformation);
			}
		});
	}

	// The alert has a title, the message and only an OK button, and cannot be cancelled, so OK is
	// its only way out; the click sends button index 0 to Lua on the GL thread. A null message
	// shows as empty text.
	@Test
	public void alertViewShowsTitleMessageAndOneOkButtonWhoseIndexGoesToLua() throws Exception {
		alert(activity, "Server busy");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Information", shadowOf(dialog).getTitle());
		assertEquals("Server busy", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("callLuaOnAlertViewCanceled(0) on GL", Engine.await("callLuaOnAlertViewCanceled"));

		alert(activity, null);
		assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void webViewIsPlacedMovedHiddenShownAndRemovedAndItsLinksGoToLua() throws Exception {
		onGl(activity, new Runnable() {
			public void run() {
				CommonUtils.createWebview("http://127.0.0.1/news", 10, 20, 300, 200);
			}
		});
		RelativeLayout root = activity.getRootLayout();
		// The web view is taken to be the last child added to the root layout.
		WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertEquals("10 20 300 200", place.leftMargin + " " + place.topMargin + " " + place.width + " " + place.height);
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());

		// True means the web view does not load the link itself; the URL goes to Lua on the GL
		// thread.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "game://shop"));
		assertEquals("callLuaHandleWebViewURL(game://shop) on GL", Engine.await("callLuaHandleWebViewURL"));

		onGl(activity, new Runnable() {
			public void run() {
				CommonUtils.moveWebview(30, 40);
			}
		});
		place = (RelativeLayout.LayoutParams) web.getLayoutParams();
		// Moving changes only the margins; the 300 × 200 size stays.
		assertEquals("30 40 300 200", place.leftMargin + " " + place.topMargin + " " + place.width + " " + place.height);

		onGl(activity, new Runnable() {
			public void run() {
				CommonUtils.hideWebview(true);
			}
		});
		assertEquals(View.INVISIBLE, web.getVisibility());
		onGl(activity, new Runnable() {
			public void run() {
				CommonUtils.hideWebview(false);
			}
		});
		assertEquals(View.VISIBLE, web.getVisibility());

		onGl(activity, new Runnable() {
			public void run() {
				CommonUtils.destroyWebview();
			}
		});
		// Destroying takes the view out of the root layout, leaving it with no parent.
		assertNull(web.getParent());
	}
}

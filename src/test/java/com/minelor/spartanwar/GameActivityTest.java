package com.minelor.spartanwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import com.minelor.spartanwar.utils.data.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.Lua.class })
public class GameActivityTest {
	@Before
	public void setUp() {
		Engine.calls.clear();
		Engine.luaTakesBack = false;
		Host.setUpPhone();
	}

	@Test
	public void firstLaunchUnzipsDataThenStartsTheGame() throws Exception {
		GameActivity activity = Host.launch().get();

		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertTrue(new File(DataUtils.originalDataPath, "version.txt").exists());
		assertEquals(activity.glView, activity.getRootLayout().getChildAt(0));
		assertEquals(0xFF000000, ((ColorDrawable) activity.getRootLayout().getBackground()).getColor());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("callLuaOnResume() on GL", Engine.await("callLuaOnResume"));
		assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").size() == 1);

		assertNotNull(activity.glView.getBackground());
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(activity.glView.getBackground());
	}
}

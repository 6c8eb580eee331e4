/*
 * Hosts the game. It loads the native library, shows a scaled background while game data is
 * checked, and starts the engines once the data is ready. onCreate runs setupView, initServices
 * and checkResources in that order; if data must first be unpacked, startGame is called later by
 * GameHandler's message 1003. The static currentActivity and mainHandler let services, handlers
 * and tasks reach this instance, and releaseResources clears both. Lifecycle callbacks pause and
 * resume the engines, Lua, the accelerometer and a wake lock. Numbered dialogs from onCreateDialog
 * report quit, storage and GCM errors.
 */
package com.minelor.spartanwar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.AdX.tag.AdXConnect;
import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.mobileapptracker.MobileAppTracker;
import com.minelor.spartanwar.google.gcm.GCMServerUtils;
import com.minelor.spartanwar.utils.audio.AudioEngine;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.db.DatabaseUtils;
import com.minelor.spartanwar.utils.gl.GL2JNILib;
import com.minelor.spartanwar.utils.gl.GameGLView;
import com.minelor.spartanwar.utils.input.TextInput;
import com.minelor.spartanwar.utils.network.ExtHttpConnection;
import com.minelor.spartanwar.utils.network.NetUtils;
import com.minelor.spartanwar.utils.notification.NotificationUtils;
import com.minelor.spartanwar.utils.social.SocialUtils;
import com.minelor.spartanwar.utils.store.StoreUtils;
import com.minelor.spartanwar.utils.system.AppLog;
import com.minelor.spartanwar.utils.system.DeviceInfo;
import com.minelor.spartanwar.utils.video.VideoEngine;
import com.minelor.spartanwar.utils.view.MyRelativeLayout;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.evtelin.Tracker;
import com.vendor.sdk.session.SessionAgent;

import java.io.File;
import java.security.MessageDigest;

public class GameActivity extends Activity
{
	static
	{
		// The native library is loaded when the class is first initialised, before any GL2JNILib
		// call can run.
		System.loadLibrary("galaxyempire");
	}

	/**
	 * Shared handler that GCM tasks, tracking setup and session closing post to; set to null by
	 * releaseResources.
	 */
	public static Handler mainHandler = new GameHandler();
	/**
	 * Set in setupView and cleared in releaseResources; other classes use it to reach this
	 * activity.
	 */
	public static GameActivity currentActivity = null;

	/**
	 * Tells onActivityResult to forward the next result to the Facebook session; it is reset after
	 * one result.
	 */
	private boolean facebookLoginPending = false;

	String textBuffer = "";
	String textPending = "";
	String textValue = null;

	public GameGLView glView = null;
	private MyRelativeLayout rootLayout = null;
	private Bitmap backgroundBitmap = null;
	private Bitmap scaledBitmap = null;

	private ProgressDialog progressDialog = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Records that the activity wants the lock, separately from the lock's own state. onPause
	 * releases the lock but leaves this true, so onResume acquires it again.
	 */
	private boolean wakeLockHeld = false;

	private ScreenOffReceiver screenOffReceiver = null;

	private SensorManager sensorManager;
	private SensorEventListener sensorListener;
	private Sensor accelerometer;

	/**
	 * Makes pauseGame and resumeGame act once per transition; GCMIntentService reads it to choose
	 * between an in-game dialog and a notification.
	 */
	public boolean gamePaused = false;
	/**
	 * True from the start of onCreate until releaseResources; GCMIntentService checks it before
	 * touching the game.
	 */
	public boolean activityAlive = false;
	/**
	 * The last state the game requested through enableAccelerometer; it is restored when the game
	 * resumes.
	 */
	private boolean accelerometerWanted;

	// Flurry
	private static String flurryApiKey = null;

	// Chartboost
	private static String chartboostAppId = null;
	private static String chartboostAppSignature = null;

	public static MobileAppTracker mobileAppTracker = null;
	// MAT
	private static String matAdvertiserId = null;
	private static String matConversionKey = null;
	private static String matSiteId = null;

	// Tapjoy
	private static String tapjoyKey = null;
	private static String tapjoySecret = null;
	private static String unusedKey = null; // never used
	/**
	 * 120000 ms, so TapjoyInitTask runs two minutes after the first-launch connect request.
	 */
	private static long tapjoyInitDelay = 120000L;

	private static String storeLabel = null;
	private static String storeMessage = null;

	private static String trackingKey = "";

	// Chartboost
	Chartboost chartboost;

	/**
	 * A handler bound to the thread that created the activity; setBackgroundThenClear uses it
	 * instead of mainHandler once a game push has arrived.
	 */
	Handler delayedHandler = new Handler();

	/**
	 * Mirrors pauseGame in reverse order. Because it checks gamePaused, an onResume without an
	 * earlier onStop changes nothing. It restores the game's own accelerometer choice rather than
	 * forcing the sensor on.
	 */
	private void resumeGame()
	{
		if (gamePaused)
		{
			gamePaused = false;
			NotificationUtils.cancelAllNotifications();
			glView.onResume();
			CommonUtils.resumeLua();
			this.applyAccelerometerState(true);
		}
	}

	/**
	 * Called from onStop. It pauses Lua, then the GL view, then the accelerometer, and then starts
	 * the local notification service. The flag stops a second call from repeating these steps.
	 */
	final void pauseGame()
	{
		if (!gamePaused)
		{
			gamePaused = true;
			CommonUtils.pauseLua();
			glView.onPause();
			this.applyAccelerometerState(false);
			NotificationUtils.startLocalService();
		}
	}

	/**
	 * Runs from onDestroy. It tears down the wake lock, the screen receiver and the sensors, then
	 * the engines, then the static references. Finally it empties the view tree so its drawables
	 * and bitmaps can be collected.
	 */
	private void releaseResources()
	{
		activityAlive = false;

		if (wakeLock != null)
		{
			// the lock may already have been released by releaseWakeLock() or onPause()
			if (wakeLock.isHeld())
			{
				wakeLock.release();
			}
			wakeLock = null;
		}

		this.unregisterScreenReceiver();
		sensorListener = null;
		sensorManager = null;
		accelerometer = null;
		GCMServerUtils.release();
		DataUtils.release();
		// Engines are released only once the game view exists: startGame set them up.
		if (this.glView != null)
		{
			ExtHttpConnection.release();
			VideoEngine.release();
			AudioEngine.release();
			TextInput.release();
			DeviceInfo.release();
			CommonUtils.release();
			DatabaseUtils.release();
			NetUtils.release();
			NotificationUtils.release();
			StoreUtils.release();
		}
		// chartboost was created by initChartboost during onCreate, before any game data check.
		chartboost.onDestroy(this);
		
		chartboost = null;
		mobileAppTracker = null;
		// After these lines, static users such as GameHandler and the GCM tasks no longer find an
		// activity.
		currentActivity = null;
		glView = null;
		mainHandler = null;
		rootLayout = null;

		// Removes every view under the decor view's first child so the whole layout, and what it
		// draws, can be freed.
		ViewGroup rootView = (ViewGroup) ((ViewGroup) this.getWindow().getDecorView()).getChildAt(0);
		rootView.destroyDrawingCache();
		rootView.removeAllViews();
		System.gc();
	}

	/**
	 * Registered in startGame; unregisterScreenReceiver's null check covers an activity whose game
	 * never started.
	 */
	private void registerScreenReceiver()
	{
		this.screenOffReceiver = new ScreenOffReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(this.screenOffReceiver, filter);
	}

	private void unregisterScreenReceiver()
	{
		if (this.screenOffReceiver != null)
		{
			this.unregisterReceiver(this.screenOffReceiver);
			this.screenOffReceiver = null;
		}
	}

	// AdX
	private void initAdTracking()
	{
		AdXConnect.getAdXConnectInstance(getApplicationContext(), false, 0);
	}
	private void loadTrackingKey()
	{
		trackingKey = getString(R.string.ad_tracking_key);
	}

	/**
	 * Needs loadTrackingKey first and currentActivity already set by setupView. Each onCreate
	 * sends the tracking call plus the "registration" and "launch" events.
	 */
	private void initAnalytics()
	{
		Tracker.setKey(trackingKey);
		Tracker.setCurrencyCode("USD");
		Tracker.sendTracking(currentActivity.getApplicationContext());
		Tracker.sendTrackingEvent(GameActivity.currentActivity.getApplicationContext(), "registration","");
		Tracker.sendTrackingEvent(GameActivity.currentActivity.getApplicationContext(), "launch", "");

	}

	/**
	 * Builds a dialog the user cannot cancel: OK hands this dialog's id to DialogButtonListener,
	 * and Quit goes to CancelClickListener.
	 */
	private AlertDialog createErrorDialog(int id, int resource_id)
	{
		return new AlertDialog.Builder(this)
		.setTitle(R.string.DownloadData)
		.setMessage(resource_id)
		.setPositiveButton(R.string.OK, createRetryListener(id))
		.setNegativeButton(R.string.Quit, createCancelListener())
		.setCancelable(false)
		.create();
	}

	private DialogInterface.OnClickListener createRetryListener(int id)
	{
		return new DialogButtonListener(this, id);
	}

	/**
	 * Storage errors offer only OK, which leads to ExitClickListener; back cannot dismiss the
	 * dialog.
	 */
	private AlertDialog createStorageDialog(int resource_id)
	{
		return new AlertDialog.Builder(this)
		.setTitle(R.string.MsgInformation)
		.setIcon(android.R.drawable.stat_notify_sdcard_usb)
		.setMessage(resource_id)
		.setPositiveButton(R.string.OK, createExitListener())
		.setCancelable(false)
		.create();
	}

	/**
	 * Fills the InitializingData format string with the percent, as sent in arg1 of message 1002.
	 * Nothing happens when no progress dialog is showing.
	 */
	final void updateProgress(int percent)
	{
		if (progressDialog != null)
		{
			progressDialog.setMessage(String.format(getString(R.string.InitializingData), percent));
		}
	}

	private DialogInterface.OnClickListener createExitListener()
	{
		return new ExitClickListener(this);
	}


	/**
	 * Shows bg on the game view and clears it 3000 ms later. Both branches do the same work; they
	 * differ only in whether the clear is posted to mainHandler or to delayedHandler, depending on
	 * whether a game push has already arrived.
	 */
	private void setBackgroundThenClear(int bg)
	{
		if (!GCMIntentService.receivedGameMessage)
		{
			glView.setBackgroundResource(bg);
			mainHandler.postDelayed(new ClearBackgroundRunnable(this), 3000L);
		}
		else
		{
			glView.setBackgroundResource(bg);
			delayedHandler.postDelayed(new ClearBackgroundDelayedRunnable(this), 3000L);
		}
	}

	private DialogInterface.OnClickListener createCancelListener()
	{
		return new CancelClickListener(this);
	}

	/**
	 * A bare spinner dialog that cannot be cancelled, used for dialog 10, without the title and
	 * message that showProgress sets.
	 */
	private Dialog createProgressDialog()
	{
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		return dialog;
	}

	private void loadFlurryKey()
	{
		flurryApiKey = getString(R.string.FlurryApiKey);
	}

	private void loadChartboostIds()
	{
		chartboostAppId = getString(R.string.CBAppId);
		chartboostAppSignature = getString(R.string.CBAppSignature);
	}

	private void loadMatIds()
	{
		matAdvertiserId = getString(R.string.MATAdvertiserId);
		matConversionKey = getString(R.string.MATConversionKey);
		matSiteId = getString(R.string.MATSiteId);
	}

	private void loadTapjoyIds()
	{
		tapjoyKey = getString(R.string.TapjoyKey);
		tapjoySecret = getString(R.string.TapjoySecret);
	}

	private void loadStoreStrings()
	{
		storeLabel = getString(R.string.StoreLabel);
		storeMessage = getString(R.string.StoreMessage);
	}

	/**
	 * Order matters: each load call fills the static keys that the following init reads, and
	 * initAnalytics needs loadTrackingKey just before it. The Tapjoy ids are only loaded here; the
	 * connection is made later in postStartup.
	 */
	private void initServices()
	{
		loadFlurryKey();
		FlurryAgent.setReportLocation(false);

		loadChartboostIds();
		initChartboost();

		loadMatIds();
		initMobileAppTracker();

		printKeyHashes();

		loadTapjoyIds();

		loadStoreStrings();
		// AdX_sdk
		initAdTracking();
		loadTrackingKey();
		initAnalytics();
	}

	/**
	 * Connects only when DataUtils reports a first launch, and schedules TapjoyInitTask
	 * tapjoyInitDelay milliseconds later.
	 */
	private void initTapjoy()
	{
		if (DataUtils.isFirstLaunch())
		{
			TapjoyLog.enableLogging(true);
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(), tapjoyKey, tapjoySecret);
			mainHandler.postDelayed(new TapjoyInitTask(this), tapjoyInitDelay);
		}
		else
		{
			AppLog.logDebugChunked("GameActivity", "Already installed before!");
		}
	}

	/**
	 * Logs, in Base64, the SHA digest of every signing certificate; this is the key-hash form the
	 * Facebook SDK uses. Any failure is only logged.
	 */
	private void printKeyHashes()
	{
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				AppLog.logDebugChunked("GameActivity",
						"KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (Exception exp)
		{
			AppLog.logException("GameActivity", exp);
		}
	}


	private void  initChartboost()
	{ 
		chartboost = Chartboost.sharedChartboost();
		chartboost.onCreate(this, chartboostAppId, chartboostAppSignature, new ChartboostListener(this));
	}

	/**
	 * Reads currentActivity, so setupView must run first. The tracker is marked as an existing
	 * user when DataUtils reports that this is not the first launch. MobileAppTrackerSetupTask
	 * runs on a new thread while the ids are set on this one. Only the MAC address read is
	 * wrapped, so an exception there is logged and startup goes on.
	 */
	private void initMobileAppTracker()
	{
		MobileAppTracker.init(currentActivity.getApplicationContext(), matAdvertiserId, matConversionKey);
		mobileAppTracker = MobileAppTracker.getInstance();
		mobileAppTracker.setSiteId(matSiteId);
		mobileAppTracker.setReferralSources(currentActivity);
		if (!DataUtils.isFirstLaunch())
		{
			AppLog.logError("GameActivity", "mobileAppTracker.setExistingUser(true)");
			mobileAppTracker.setExistingUser(true);
		}

		new Thread(new MobileAppTrackerSetupTask(this)).start();

		mobileAppTracker.setAndroidId(Settings.Secure.getString(currentActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		mobileAppTracker.setDeviceId(((TelephonyManager) currentActivity
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

		try
		{
			mobileAppTracker
			.setMacAddress(((WifiManager) currentActivity.getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress());
		}
		catch (Exception e)
		{
			AppLog.logException("GameActivity", e);
		}
	}

	/**
	 * Publishes currentActivity and sets the loading background. It also creates and takes the
	 * wake lock, and initialises DataUtils before checkResources relies on it.
	 */
	private void setupView()
	{
		currentActivity = this;
		rootLayout = (MyRelativeLayout) findViewById(R.id.rootLayout);

		Display display = currentActivity.getWindowManager().getDefaultDisplay();
		Resources resources = this.getResources();
		this.backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.background);
		// Stretched to the exact display size, ignoring the aspect ratio: on a 1280x720 display
		// the image becomes 1280x720.
		this.scaledBitmap = Bitmap.createScaledBitmap(this.backgroundBitmap, display.getWidth(), display.getHeight(), true);
		this.rootLayout.setBackgroundDrawable(new BitmapDrawable(resources, this.scaledBitmap));

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The screen stays on but dimmed while data loads; ON_AFTER_RELEASE restarts the screen
		// timeout when the lock is let go.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyWakeTag");
		// onResume acquires again while wakeLockHeld, so one release must let the lock go.
		wakeLock.setReferenceCounted(false);
		this.acquireWakeLock();

		DataUtils.init();
	}

	/**
	 * Does nothing if the lock is missing or already held, so repeated GameHandler 1004 messages
	 * take it only once.
	 */
	final void acquireWakeLock()
	{
		if (this.wakeLock != null && !this.wakeLockHeld)
		{
			this.wakeLock.acquire();
			this.wakeLockHeld = true;
		}
	}

	/**
	 * Counterpart used by message 1005 and by startGame; it does nothing unless this activity
	 * holds the lock.
	 */
	final void releaseWakeLock()
	{
		if (this.wakeLock != null && this.wakeLockHeld)
		{
			this.wakeLock.release();
			this.wakeLockHeld = false;
		}
	}

	/**
	 * Returns true only when storage is mounted and unpacked data is current. If storage is not
	 * mounted, it shows dialog 2 and returns false. After an upgrade, with the unzip flag unset,
	 * or with the data path gone, it starts the unzip and returns false, leaving startGame to
	 * message 1003.
	 */
	private boolean checkResources()
	{
		boolean result = false;
		if (!DataUtils.isExternalStorageMounted())
		{
			showDialog(2);
		}
		else
		{
			result = true;
			final File file = new File(DataUtils.originalDataPath);
			if (DataUtils.isUpgrade() ||
					!DataUtils.getPrefs().getBoolean("KEY_HAS_UNZIP_DATA", false) || !file.exists())
			{
				DataUtils.startUnzip();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Builds a new spinner for message 1000; updateProgress(0) sets the first text before the
	 * dialog is shown.
	 */
	final void showProgress()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(R.string.DlgProgress);
		updateProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	final void hideProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs once the data is ready, either from onCreate or from message 1003. It initialises the
	 * engines before the native view is created, then sets up the sensors and the screen-off
	 * receiver. It then drops the loading wake lock and the background bitmaps before Lua resumes.
	 */
	final void startGame()
	{
		AppLog.logDebug("GameActivity", "startGame");
		this.initEngines();
		GL2JNILib.createView();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set Hardware Acceleration on Honeycomb
		this.enableHardwareAcceleration();
		this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.sensorListener = new AccelerometerListener(this);
		this.registerScreenReceiver();
		this.releaseWakeLock();
		this.rootLayout.setBackgroundDrawable(null);
		this.rootLayout.setBackgroundColor(Color.BLACK);
		// The layout's drawable was detached just above, so no view still draws the bitmaps when
		// they are recycled.
		this.scaledBitmap.recycle();
		this.scaledBitmap = null;
		this.backgroundBitmap.recycle();
		this.backgroundBitmap = null;
		System.gc();
		this.postStartup();
		// resumeGame only acts while gamePaused is true, and the flag starts false, so Lua's first
		// resume happens here.
		CommonUtils.resumeLua();
	}

	private void postStartup()
	{
		this.setBackgroundThenClear(R.drawable.splash);
		this.initTapjoy();
		SessionAgent.setLoggingEnabled(true);
		SessionAgent.init(this);
	}

	private void initEngines()
	{
		DeviceInfo.init();
		CommonUtils.init();
		ExtHttpConnection.init();
		NotificationUtils.initialize();
		NetUtils.init();
		VideoEngine.init();
		AudioEngine.init();
		TextInput.init();
		DatabaseUtils.init();
		StoreUtils.setup();
		SocialUtils.initialize();
	}

	/**
	 * FLAG_HARDWARE_ACCELERATED exists from API 11, so older devices skip it.
	 */
	private void enableHardwareAcceleration()
	{ 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	public MyRelativeLayout getRootLayout() { return this.rootLayout; }

	/**
	 * Unregisters first, so repeated calls never register the listener twice. It needs startGame
	 * to have created sensorManager.
	 */
	protected void setAccelerometerListening(boolean listening) {
		this.sensorManager.unregisterListener(this.sensorListener);
		if (listening) {
			this.sensorManager.registerListener(this.sensorListener,this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
		} 
	}

	/**
	 * The requested state is stored so that applyAccelerometerState(true) can restore it after a
	 * pause; frequency is only logged.
	 */
	public void enableAccelerometer(boolean enable, float frequency)
	{
		AppLog.logDebug("GameActivity", "enableAccelerometer " + enable + ": " + frequency + " Hz");
		this.setAccelerometerListening(enable);
		this.accelerometerWanted = enable;
	}


	/**
	 * Sets facebookLoginPending so onActivityResult forwards the login screen's result; passing
	 * true lets the SDK show its login UI.
	 */
	public void loginFacebook()
	{
		AppLog.logDebug("dev","FaceBookLogin");
		facebookLoginPending = true;
		Session.openActiveSession(GameActivity.currentActivity, true, new FacebookSessionCallback(this));
	}

	/**
	 * Pausing always turns the sensor off; resuming returns to whatever the game last asked for.
	 */
	protected void applyAccelerometerState(boolean running)
	{
		if (running)
		{
			this.setAccelerometerListening(this.accelerometerWanted);
		}
		else
		{
			this.setAccelerometerListening(false);
		}
	}

	/**
	 * Posts SessionCloseTask with no delay, so it runs after the message the handler is currently
	 * processing.
	 */
	public void closeSession()
	{
		Log.v("dev","CloseSession");
		mainHandler.postDelayed(new SessionCloseTask(this), 0);
		Log.v("dev","CloseSession 3");
	}



	/**
	 * A cancelled Facebook login queues ActivityResultTask on glView before the session sees the
	 * result. Every result is then offered to StoreUtils, and only unhandled ones reach the base
	 * class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("dev","onActivityResult ---=" + requestCode + "  resultCode=" + resultCode);

		if (facebookLoginPending)
		{
			facebookLoginPending = false;

			Log.v("dev","facebook onActivityResult ---=" + requestCode + "  resultCode=" + resultCode);

			if (resultCode == RESULT_CANCELED)
			{
				GameActivity.currentActivity.glView.queueEvent(new ActivityResultTask(this));	
			}

			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}

		if (!StoreUtils.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}		
	}

	/**
	 * Back goes first to Chartboost, then to CommonUtils, and shows the quit dialog 1 only if
	 * neither consumes it.
	 */
	@Override
	public void onBackPressed()
	{

		if (!chartboost.onBackPressed())
		{
			if (!CommonUtils.handleBackPressed())
			{	
				showDialog(1);		
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// nothing to do here
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.activityAlive = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		this.setupView();
		this.initServices();
		if (this.checkResources())
		{
			this.startGame();
		}
	}

	/**
	 * Dialog ids: 1 confirms quitting, 2 to 4 are storage errors, 7 is a wait notice, 8 and 9 are
	 * GCM errors with an OK that retries, and 10 is a bare spinner. Any other id goes to the base
	 * class.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args)
	{
		Dialog dialog;
		switch (id)
		{
		case 1:
			dialog = new AlertDialog.Builder(this).setCustomTitle(CommonUtils.createTextView(R.string.ConfirmQuit))
			.setPositiveButton(R.string.ConfirmOK, createExitListener())
			.setNegativeButton(R.string.ConfirmCancel, null)
			.create();
			break;
		case 2:
			dialog = createStorageDialog(R.string.StorageUnavailable);
			break;
		case 3:
			dialog = createStorageDialog(R.string.StorageNotEnoughSpace);
			break;
		case 4:
			dialog = createStorageDialog(R.string.StorageAccessFailed);
			break;
		case 7:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.PleaseWait)
			.setPositiveButton(R.string.OK, null)
			.setCancelable(false)
			.create();
			break;
		case 8:
			dialog = createErrorDialog(8, R.string.NoGoogleAccount);
			break;
		case 9:
			dialog = createErrorDialog(9, R.string.AuthFailed);
			break;
		case 10:
			dialog = createProgressDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy()
	{
		// Releases everything before the base class destroys the activity; CommonUtils.killApp
		// runs last.
		this.releaseResources();
		super.onDestroy();
		CommonUtils.killApp();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// nothing to do here
	}

	/**
	 * Video and audio are paused only once glView exists. The wake lock is let go here, but the
	 * game itself is paused only in onStop.
	 */
	@Override
	protected void onPause()
	{
		if (this.glView != null)
		{
			VideoEngine.pause();
			AudioEngine.pause();
		}

		// wakeLockHeld stays true, so onResume takes the lock again; since the lock is not
		// reference counted, this one release is enough.
		if (this.wakeLockHeld)
		{
			this.wakeLock.release();
		}
		SessionAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// nothing to do here
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// nothing to do here
	}

	/**
	 * resumeGame only acts after an onStop has paused the game, so a brief pause and resume
	 * touches only video and audio. mobileAppTracker was set by initServices in onCreate.
	 */
	@Override
	protected void onResume()
	{
		if (this.wakeLockHeld)
		{
			this.wakeLock.acquire();
		}

		if (this.glView != null)
		{
			VideoEngine.resume();
			AudioEngine.resume();
			this.resumeGame();
		}
		SessionAgent.onResume(this);

		mobileAppTracker.measureSession();

		super.onResume();
	}

	/**
	 * Starts the analytics and ad sessions on every start; onStop ends the Flurry session and
	 * stops Chartboost.
	 */
	@Override
	protected void onStart()
	{
		FlurryAgent.onStartSession(this, flurryApiKey);

		chartboost.onStart(this);
		chartboost.startSession();
		chartboost.cacheMoreApps();
		chartboost.cacheInterstitial();

		AppEventsLogger.activateApp(this);
		// AdX
		Log.d("GameActivity", "AD-X start to track event");
		AdXConnect.getAdXConnectEventInstance(getApplicationContext(),"open","","");
		AdXConnect.getAdXConnectEventInstance(getApplicationContext(),"Launch",         "","");

		super.onStart();
	}

	/**
	 * The game pauses here rather than in onPause, so Lua and rendering keep running while the
	 * activity is only partly hidden.
	 */
	@Override
	protected void onStop()
	{
		FlurryAgent.onEndSession(this);
		chartboost.onStop(this);

		if (this.glView != null)
		{
			this.pauseGame();
		}
		super.onStop();
	}

}

/*
 * Gathers device, memory, screen, locale, package and storage-path facts once, when init() builds
 * a shared instance, and serves them through static getters. The constructor calls collectAll,
 * which runs each collector in turn to fill its own group of fields. Most collectors read
 * GameActivity.currentActivity rather than the activity passed in, so that static must be set
 * before init(). The screen collector also picks one of three design resolutions from the aspect
 * ratio and derives width and height scale factors from it. All getters except the two screen-size
 * ones assume init() has run and release() has not.
 */
package com.minelor.spartanwar.utils.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.R;
import com.minelor.spartanwar.utils.data.DataUtils;
import com.minelor.spartanwar.utils.network.SecurityUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
	private int screenWidth;
	private int screenHeight;
	private ActivityManager activityManager = null;
	/**
	 * Set by init() and cleared by release(); each static getter reads its value from here.
	 */
	private static DeviceInfo instance = null;
	private ConnectivityManager connectivityManager = null;

	// ============= The following are result collected=============//
	private float designWidth = 960;
	/**
	 * designWidth and designHeight start at 960 x 640, but collectScreenInfo sets both in every
	 * branch.
	 */
	private float designHeight = 640;
	private String osVersion = "";
	private String deviceModel = "";
	/**
	 * Holds the value in the kernel's units, kHz, and stays 0 when the read or parse fails.
	 */
	private long cpuMaxFreq = 0;
	private String macAddress = "";
	private String androidId = "";
	private String udid = "";
	/**
	 * In bytes: the kB figure from /proc/meminfo times 1024.
	 */
	private long totalMemory = 0;
	/**
	 * In megabytes, as getMemoryClass reports it.
	 */
	private int heapSize = 0;
	private long availableMemory = 0;
	private long lowMemoryThreshold = 0;
	private float heightScale = 1.0f;
	private float widthScale = 1.0f;
	private String language = null;
	private String country = null;
	private String timeZone = null;
	private String packageName = "";
	private String versionName = "";
	private int versionCode = 0;
	private String appName = "";
	private String documentPath = null;
	private String appDataPath = null;
	private String homePath = null;
	private String tempPath = null;
	private String keyHash = "";

	// ============= All of these are collected by the function collectAll=============//

	public DeviceInfo(Activity owner) {
		activityManager = (ActivityManager) owner.getSystemService(Context.ACTIVITY_SERVICE);
		connectivityManager = (ConnectivityManager)owner.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An unchecked exception from any collector escapes the constructor, so init() then leaves
		// instance unchanged.
		collectAll();
	}

	private String readMacAddress() {
		WifiManager wifiManager = (WifiManager) GameActivity.currentActivity
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Returns an empty string when there is no connection info or no MAC address; the log line
		// records which of the two was null.
		if (wifiInfo == null || wifiInfo.getMacAddress() == null) {
			AppLog.logDebug("DeviceInfo", String.format(
					"wifiInfo == null? %s, wifiInfo.getMacAddress() == null? %s",
					(wifiInfo == null), wifiInfo != null && wifiInfo.getMacAddress() == null));
			return "";
		}
		return wifiInfo.getMacAddress();
	}

	private String computeUdid() {
		// Sets the androidId field as a side effect, which is how getAndroidId gets its value.
		androidId = Settings.Secure.getString(
				GameActivity.currentActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Without this, a null ID would be concatenated below as the text "null".
		androidId = androidId == null ? "" : androidId;
		AppLog.logDebug("DeviceInfo", String.format("AndroidID: %s", androidId));
		String serialNumber = "";
		// Build.SERIAL exists only from API level 9, so older devices hash the Android ID alone.
		if (android.os.Build.VERSION.SDK_INT > 8) {
			serialNumber = Build.SERIAL;
		}
		return SecurityUtils.md5(androidId + serialNumber);
	}

	private void collectMemoryInfo() {
		// For example, a MemTotal of 2048000 kB gives 2,097,152,000 bytes.
		totalMemory = readTotalMemoryKb() * 1024l;
		heapSize = activityManager.getMemoryClass();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills mi in place; the fields are read only after this call.
		activityManager.getMemoryInfo(mi);
		availableMemory = mi.availMem;
		lowMemoryThreshold = mi.threshold;

		AppLog.logVerbose("DeviceInfo",
				String.format("Total memory: %s", DataUtils.formatSize(totalMemory)));
		AppLog.logVerbose("DeviceInfo",
				String.format("Heapsize per app: %dMB", heapSize));
		AppLog.logVerbose(
				"DeviceInfo",
				String.format("Current available memory: %s",
						DataUtils.formatSize(availableMemory)));
		AppLog.logVerbose("DeviceInfo", String.format(
				"Threshold of available memory: %s", DataUtils.formatSize(lowMemoryThreshold)));
		AppLog.logVerbose("DeviceInfo",
				"Is current state low memory: " + mi.lowMemory);
	}

	private void collectScreenInfo() {
		Display display = GameActivity.currentActivity
				.getWindowManager().getDefaultDisplay();
		// Orientation comes from the display size at init time, so the design size follows how the
		// device was held then.
		boolean bHorizontal = display.getWidth() > display.getHeight();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();

		// pick the design resolution closest to the screen's aspect ratio
		float fSizeRate = 0.0f;
		if (bHorizontal) {
			fSizeRate = 1.0f * screenWidth / screenHeight;
		}else{
			fSizeRate = 1.0f * screenHeight / screenWidth;
		}
		// 1.6389 is the midpoint of 16:9 (1.778) and 3:2 (1.5), and 1.4167 is the midpoint of 3:2
		// and 4:3 (1.333). For example, 1280 x 720 gives 1.778, so the design size is 1136 x 640,
		// with widthScale 1.127 and heightScale 1.125.
		if (fSizeRate > 1.6388888889f) {
			designWidth = bHorizontal ? 1136 : 640;
			designHeight = bHorizontal ? 640 : 1136;
		} else if (fSizeRate >= 1.4166666667f) {
			designWidth = bHorizontal ? 960 : 640;
			designHeight = bHorizontal ? 640 : 960;
		} else {
			designWidth = bHorizontal ? 1024 : 768;
			designHeight = bHorizontal ? 768 : 1024;
		}

		// The division is done in float because the design sizes are floats. For example, a
		// portrait 800 x 1280 screen has ratio 1.6, maps to 640 x 960, and gets scales of 1.25 and
		// 1.333.
		widthScale = screenWidth / designWidth;
		heightScale = screenHeight / designHeight;

		AppLog.logVerbose(
				"DeviceInfo",
				String.format("Screen size: %d x %d, widthScale: %f, heightScale: %f",
						screenWidth, screenHeight, widthScale, heightScale));
	}

	private void collectLocaleInfo() {
		language = DataUtils.getDefaultLanguage();
		country = Locale.getDefault().getCountry();
		timeZone = TimeZone.getDefault().getID();
		AppLog.logVerbose("DeviceInfo", "Language: " + language);
		AppLog.logVerbose("DeviceInfo", "Country: " + country);
		AppLog.logVerbose("DeviceInfo", "TimeZone: " + timeZone);
	}

	private void collectPackageInfo() {
		appName = GameActivity.currentActivity
				.getString(R.string.app_name);
		packageName = GameActivity.currentActivity.getPackageName();
		PackageManager pm = GameActivity.currentActivity.getPackageManager();
		PackageInfo pinfo = null;
		try {
			pinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
			// key hash
			if(pinfo != null && pinfo.signatures != null){
				// With more than one signing certificate, keyHash keeps only the last one's
				// result.
				for(Signature sig :pinfo.signatures){
					// "SHA" is the standard algorithm name for SHA-1.
					MessageDigest sha1 = MessageDigest.getInstance("SHA");  
                    sha1.update(sig.toByteArray());  
                    byte[] digest = sha1.digest();  
                    // The 20 raw digest bytes are decoded as UTF-8 text, and that string, not a
                    // hex or Base64 form, is what SecurityUtils.md5 receives.
                    String s = new String(digest, "UTF-8");
                    keyHash = SecurityUtils.md5(s);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.logException("DeviceInfo", e);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AppLog.logVerbose(
				"DeviceInfo",
				String.format("VersionName: %s, versionCode: %d", versionName,
						versionCode));
		AppLog.logVerbose("DeviceInfo",
				String.format("KEY Hash: %s", keyHash));
	}

	private void collectPathInfo() {
		File externalStoragePath = Environment.getExternalStorageDirectory();

		// appDataPath and documentPath sit under the external storage root, while homePath and
		// tempPath are the app's private files and cache folders.
		this.appDataPath = externalStoragePath.getAbsolutePath()
				+ "/minelor/galaxy_empire/AppOriginalData/Android";

		this.documentPath = externalStoragePath.getAbsolutePath()
				+ "/minelor/galaxy_empire" + "/Documents";

		this.homePath = GameActivity.currentActivity
				.getFilesDir().getAbsolutePath();
		this.tempPath = GameActivity.currentActivity
				.getCacheDir().getAbsolutePath();

		ensureDirectory(appDataPath);
		ensureDirectory(documentPath);
		ensureDirectory(homePath);
		ensureDirectory(tempPath);

		AppLog.logDebugChunked("DeviceInfo", String.format(
				"appPath: %s\ndocPath: %s\nhomePath: %s\ntempPath: %s",
				appDataPath, documentPath, homePath, tempPath));
	}

	/**
	 * Must run after GameActivity.currentActivity is set. Calling it again builds a new instance
	 * and collects everything afresh.
	 */
	public static void init() {
		instance = new DeviceInfo(GameActivity.currentActivity);
	}

	/**
	 * mkdirs signals failure only through its return value, which is not read here, and it does
	 * nothing for a folder that already exists. The catch logs only thrown exceptions such as a
	 * SecurityException.
	 */
	private void ensureDirectory(String path) {
		try {
			File dir = new File(path);
			dir.mkdirs();
		} catch (Exception e) {
			AppLog.logException("DeviceInfo", e);
		}
	}

	public static String getKeyHash() {
		return instance.keyHash;
	}
	
	public static String getDocumentPath() {
		return instance.documentPath;
	}

	public static String getAppDataPath() {
		return instance.appDataPath;
	}
	
	public static float getWidthScale() {
		return instance.widthScale;
	}

	public static float getHeightScale() {
		return instance.heightScale;
	}
	
	public static int getScreenWidth() {
		// These two getters are the only ones that return 0 instead of dereferencing a missing
		// instance.
		return instance != null ? instance.screenWidth : 0;
	}

	public static int getScreenHeight() {
		return instance != null ? instance.screenHeight : 0;
	}

	public static String getLanguage() {
		return instance.language;
	}

	public static String getTimeZone() {
		return instance.timeZone;
	}

	public static String getOsVersion() {
		return instance.osVersion;
	}

	public static String getDeviceModel() {
		return instance.deviceModel;
	}

	public static long getTotalMemory() {
		return instance.totalMemory;
	}

	public static long getAvailableMemory() {
		return instance.availableMemory;
	}

	public static String getMacAddress() {
		return instance.macAddress;
	}

	public static String getAndroidId() {
		return instance.androidId;
	}

	public static String getUdid() {
		return instance.udid;
	}

	public static String getAppName() {
		return instance.appName;
	}

	public static String getPackageName() {
		return instance.packageName;
	}
	public static String getVersionName(){
		return instance.versionName;
	}
	public static ConnectivityManager getConnectivityManager(){
		return instance.connectivityManager;
	}
	/**
	 * Until init() runs again, the other getters dereference a null instance.
	 */
	public static void release() {
		if (instance != null) {
			instance.activityManager = null;
			instance = null;
		}
	}
	private void collectAll(){
		collectBuildInfo();
		collectMemoryInfo();
		collectScreenInfo();
		collectLocaleInfo();
		collectPackageInfo();
		collectPathInfo();
	}
	private void collectBuildInfo() {
		osVersion = Build.VERSION.RELEASE;
		// Brand, model and product are joined with underscores.
		deviceModel = String.format("%s_%s_%s", android.os.Build.BRAND,
				android.os.Build.MODEL, Build.PRODUCT);
		cpuMaxFreq = readCpuMaxFreq();
		macAddress = readMacAddress();
		udid = computeUdid();

		AppLog.logVerbose("DeviceInfo", String.format("osVersion: %s", osVersion));
		AppLog.logVerbose("DeviceInfo",
				String.format("deviceVersion: %s", deviceModel));
		AppLog.logVerbose("DeviceInfo",
				String.format("CPU max frequence: %d", cpuMaxFreq));
		AppLog.logVerbose("DeviceInfo", String.format("Mac Address: %s", macAddress));
		AppLog.logVerbose("DeviceInfo", String.format("UDID: %s", udid));
		AppLog.logVerbose("DeviceInfo", String.format("CPU_ABI: %s", Build.CPU_ABI));
		AppLog.logVerbose("DeviceInfo", String.format("CPU_ABI2: %s", Build.CPU_ABI2));
	}
	/**
	 * Reads only the first line of /proc/meminfo, which is MemTotal. For example, "MemTotal:
	 * 2048000 kB" becomes "2048000 kB", then "2048000", then 2048000. An IOException gives 0.
	 */
	private long readTotalMemoryKb() {
		long result = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(
					fileReader, 2048);
			String memInfoStr = reader.readLine();
			String keyValuePair = memInfoStr.substring(
					memInfoStr.indexOf(":") + 1).trim();
			keyValuePair = keyValuePair.substring(0, keyValuePair.indexOf(" kB"));
			result = Long.valueOf(keyValuePair);
			reader.close();
		} catch (IOException e) {
			AppLog.logException("DeviceInfo", e);
		}
		return result;
	}

	/**
	 * Runs cat as a child process and collects its standard output in 24-byte blocks.
	 */
	private long readCpuMaxFreq() {
		String result = "";
		Process process = null;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			ProcessBuilder cmd = new ProcessBuilder(args);
			process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				// new String(re) decodes all 24 bytes on each pass. An 8-byte reply "1512000\n"
				// therefore arrives with 16 zero characters after it, and trim() below strips them
				// along with the newline.
				result = result + new String(re);
			}
			in.close();
		} catch (IOException e) {
			AppLog.logException("DeviceInfo", e);
			result = "";
		} finally {
			// Ends the child and closes its three streams.
			if (process != null) {
				process.destroy();
			}
		}

		// No output, or a failed read, gives 0 without parsing.
		if (result.equals("")) {
			return 0;
		}

		try {
			return Long.valueOf(result.trim());
		} catch (Exception e) {
			AppLog.logException("DeviceInfo", e);
			return 0;
		}
	}
}

/*
 * Keeps the game's settings in a private SharedPreferences file and unpacks bundled asset data
 * onto external storage. init loads the preferences and seeds defaults until the data has been
 * unpacked, and the put methods commit each write at once through one shared editor. startUnzip
 * clears the unzip flag and starts UnzipThread, which calls deleteOldData and unzipAssets and then
 * records the version code that isUpgrade read. Progress and results go to
 * GameActivity.mainHandler as numbered messages.
 */
package com.minelor.spartanwar.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Message;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.LocaleUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataUtils {
	/**
	 * Fixed extraction folder on external storage, built once when the class loads.
	 */
	public static final String originalDataPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/minelor/galaxy_empire/AppOriginalData/Android";
	/**
	 * Installed version code, filled in by isUpgrade and written to preferences by UnzipThread; it
	 * stays 0 until isUpgrade has run.
	 */
	static int versionCode = 0;

	private static SharedPreferences prefs;

	/**
	 * Editor shared by all put methods; it is null before init and after release.
	 */
	private static SharedPreferences.Editor prefsEditor;

	/**
	 * Set by init when no version code has been stored yet.
	 */
	private static boolean firstLaunch = false;

	public static SharedPreferences getPrefs() {
		return prefs;
	}

	public static String formatSize(long length) {
		return formatSize(length, false);
	}

	/**
	 * Divides by 1024 each time the value passes 900, so the unit changes before 1024 is reached:
	 * 1000 bytes gives "0.98KB", and 5,000,000 bytes gives "4.77MB", or "4.8MB" with only1Decimal.
	 * String.format uses the default locale, so the decimal separator can be a comma.
	 */
	public static String formatSize(long length, boolean only1Decimal) {
		float cnt = length;
		String suffix = "B";
		if (cnt > 900) {
			cnt /= 1024;
			suffix = "KB";
		}
		if (cnt > 900) {
			cnt /= 1024;
			suffix = "MB";
		}
		if (cnt > 900) {
			cnt /= 1024;
			suffix = "GB";
		}
		if (cnt > 900) {
			cnt /= 1024;
			suffix = "TB";
		}
		if (cnt > 900) {
			cnt /= 1024;
			suffix = "PB";
		}

		String strFormatter;
		// Values below 1 always keep two decimals and values from 100 up show none; 512 bytes
		// gives "512B".
		if (cnt < 1)
			strFormatter = String.format("%.2f", cnt);
		else if (cnt < 10) {
			if (only1Decimal)
				strFormatter = String.format("%.1f", cnt);
			else
				strFormatter = String.format("%.2f", cnt);
		} else if (cnt < 100) {
			if (only1Decimal)
				strFormatter = String.format("%.0f", cnt);
			else
				strFormatter = String.format("%.2f", cnt);
		} else {
			strFormatter = String.format("%.0f", cnt);
		}

		return strFormatter + suffix;
	}

	/**
	 * Extracts every entry of an asset zip under location, creating the folder first; with enforce
	 * false, entries already on disk are skipped, and with true they are overwritten.
	 */
	public static void unzipAssets(final Context context, final String zipFile,
			final String location, boolean enforce) throws IOException {
		int size;
		final int BUFFER = 20480;
		float total = 0;
		int lastProgress = 0, currentProgress = 0;

		File f = new File(location);
		if (!f.exists()) {
			f.mkdirs();
		}

		InputStream is = context.getAssets().open(zipFile);
		CheckedInputStream checksum = new CheckedInputStream(is,
				new Adler32());
		BufferedInputStream bis = new BufferedInputStream(checksum);
		ZipInputStream zis = new ZipInputStream(bis);
		ZipEntry ze;
		// One 20480-byte buffer is reused for every entry.
		byte[] buffer = new byte[BUFFER];
		try {
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					String path = location + File.separator + ze.getName();
					File unzipFile = new File(path);
					if (!enforce && unzipFile.exists()) {
						continue;
					}

					unzipFile.mkdir();
				} else {
					String path = location + File.separator + ze.getName();
					File unzipFile = new File(path);
					if (!enforce && unzipFile.exists()) {
						continue;
					}

					// createNewFile leaves an existing file alone, and the FileOutputStream then
					// truncates it, which is how enforce overwrites.
					unzipFile.createNewFile();
					FileOutputStream fout = new FileOutputStream(unzipFile);
					CheckedOutputStream cos = new CheckedOutputStream(fout,
							new Adler32());
					BufferedOutputStream bout = new BufferedOutputStream(cos);
					try {
						// zis.read returns only the current entry's bytes and -1 at its end, so
						// this loop copies a single file.
						while ((size = zis.read(buffer)) > 0) {
							bout.write(buffer, 0, size);
							// total runs across all entries, so progress covers the whole archive:
							// 543,099 bytes make 1 percent.
							total += size;
							// progress is measured against the fixed total size of the packed data
							currentProgress = (int) ((total * 100) / 5.43099E7f);
							// A message goes out only when the whole percent changes, not once per
							// buffer.
							if (lastProgress != currentProgress) {
								Message msg = GameActivity.mainHandler
										.obtainMessage(1002, currentProgress, 0);
								GameActivity.mainHandler.sendMessage(msg);

								lastProgress = currentProgress;
							}
						}
					} finally {
						// Closing flushes the buffered bytes to the file, even when the copy
						// throws.
						bout.close();
					}
				}
			}
		} finally {
			// Closing the zip stream also closes the asset stream beneath it.
			zis.close();
		}
	}

	/**
	 * Each put commits to disk synchronously, and the editor is only set after init has run.
	 */
	public static void putInt(String key, int value) {
		prefsEditor.putInt(key, value);
		prefsEditor.commit();
	}

	public static void putString(String key, String value) {
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	public static void putBoolean(String key, boolean value) {
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}

	/**
	 * Any exception is logged and swallowed, so a partial deletion goes unreported to the caller.
	 */
	public static void deleteOldData(boolean includeDocuments) {
		String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		try {
			String originalDataPathDir = sdcardPath
					+ "/minelor/galaxy_empire/AppOriginalData/Android";
			deleteRecursive(originalDataPathDir);
			if (includeDocuments) {
				String galaxyEmpireDir = sdcardPath
						+ "/minelor/galaxy_empire/Documents";
				deleteRecursive(galaxyEmpireDir);
			}
		} catch (Exception e) {
			com.minelor.spartanwar.utils.system.AppLog.logException("DataUtils", e);
		}
	}

	/**
	 * Must run before any other preference use, since loadPrefs is what sets prefs and the editor.
	 */
	public static void init() {
		loadPrefs();

		// A missing version code, read as -1, marks the first launch.
		if (getPrefs().getInt("KEY_CURRENT_VERSION_CODE", -1) == -1) {
			firstLaunch = true;
		}

		// Until the data has been unpacked, every init rewrites these defaults, including the
		// language, replacing any language stored earlier.
		if (!prefs.getBoolean("KEY_HAS_UNZIP_DATA", false)) {
			prefsEditor.putBoolean("BUILD", true);
			prefsEditor.putBoolean("COMBAT", true);
			prefsEditor.putString("KEY_USER_SET_LANGUAGE",
					getDefaultLanguage());
			prefsEditor.commit();
		}
	}

	/**
	 * Deletes children depth-first and then the folder, since a folder must be empty before it can
	 * be deleted; a missing path is only logged.
	 */
	private static void deleteRecursive(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				if (children.length == 0) {
					file.delete();
				} else {
					for (int i = 0; i < children.length; i++) {
						deleteRecursive(children[i].getAbsolutePath());
					}
					file.delete();
				}
			} else {
				file.delete();
			}
		} else {
			com.minelor.spartanwar.utils.system.AppLog.logDebug("DataUtils",
					"delete file does not exist: " + path);
		}
	}

	public static boolean isExternalStorageMounted() {
		String status = Environment.getExternalStorageState();
		// Only the fully mounted state counts, so read-only media gives false.
		return status.compareTo(Environment.MEDIA_MOUNTED) == 0;
	}

	public static boolean isFirstLaunch() {
		return firstLaunch;
	}

	/**
	 * As a side effect, stores the installed version code in versionCode, then compares it with
	 * the stored code; with nothing stored, the default of -1 makes any non-negative code an
	 * upgrade. If the package lookup fails, versionCode keeps its previous value.
	 */
	public static boolean isUpgrade() {
		PackageManager pm = GameActivity.currentActivity.getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(
					GameActivity.currentActivity.getPackageName(),
					0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			com.minelor.spartanwar.utils.system.AppLog.logException("DataUtils", e);
		}

		int oldVersionCode = getPrefs().getInt("KEY_CURRENT_VERSION_CODE", -1);
		if (oldVersionCode < versionCode) {
			return true;
		}

		return false;
	}

	/**
	 * The flag is cleared before the thread starts, so it stays false unless UnzipThread finishes.
	 */
	public static void startUnzip() {
		putBoolean("KEY_HAS_UNZIP_DATA", false);
		new UnzipThread().start();
	}

	/**
	 * Gives the localized name for Chinese and the raw language code otherwise, such as "en".
	 */
	public static String getDefaultLanguage() {
		String lang = Locale.getDefault().getLanguage();
		return LocaleUtils.localizeLanguageName(lang);
	}

	public static String getUserLanguage() {
		return prefs.getString("KEY_USER_SET_LANGUAGE", getDefaultLanguage());
	}

	/**
	 * After this the preference methods would dereference null until init runs again.
	 */
	public static void release() {
		prefs = null;
		prefsEditor = null;
	}

	private static void loadPrefs() {
		prefs = GameActivity.currentActivity.getSharedPreferences(
				"spartan_war_config", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}
}

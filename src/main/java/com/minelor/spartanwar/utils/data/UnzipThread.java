/*
 * Unpacks the bundled minelor.zip onto external storage off the UI thread, sending start, failure
 * and completion messages to GameActivity.mainHandler.
 */
package com.minelor.spartanwar.utils.data;

import android.os.Environment;

import com.minelor.spartanwar.GameActivity;

final class UnzipThread extends Thread {
	@Override
	public void run() {
		try {
			GameActivity.mainHandler
					.sendEmptyMessage(1000);

			// Old extracted data is removed first, but the Documents folder is kept.
			DataUtils.deleteOldData(false);

			DataUtils.unzipAssets(GameActivity.currentActivity, "minelor.zip",
					Environment.getExternalStorageDirectory()
							.getAbsolutePath(), true);
		} catch (Exception e) {
			// On failure the unzip flag stays false, as startUnzip left it, and no version code is
			// stored.
			com.minelor.spartanwar.utils.system.AppLog.logException("DataUtils", e);
			GameActivity.mainHandler
					.sendEmptyMessage(1001);
			return;
		}

		DataUtils.putBoolean("KEY_HAS_UNZIP_DATA", true);
		// Holds the installed code only if isUpgrade ran earlier; otherwise 0 is stored.
		DataUtils.putInt("KEY_CURRENT_VERSION_CODE", DataUtils.versionCode);
		GameActivity.mainHandler
				.sendEmptyMessage(1003);
	}
}

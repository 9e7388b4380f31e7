/*
 * Handles a received broadcast by asking the expansion-file downloader library to start
 * ZoeDownloaderService if a download is still required; a package-name lookup failure is only
 * printed.
 */
package com.renrorix.zoemakesasplash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ZoeAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ZoeDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
	
}

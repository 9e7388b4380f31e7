/*
 * Stand-in for the Play expansion-file downloader library, which is not served here: only what this app
 * calls. A download is needed unless the main expansion file of the installed version is in place, and
 * then the given download service is started; the service's states reach a connected client as
 * broadcasts within the app.
 */
package com.google.android.vending.expansion.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 1;

    public static final String ACTION_DOWNLOAD_STATE = "com.google.android.vending.expansion.downloader.STATE";
    public static final String EXTRA_STATE = "state";

    /**
     * notificationClient is what the library's download notification opens; this stand-in shows no
     * notification.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        int version = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        File main = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + packageName + "/main." + version + "." + packageName + ".obb");
        if (main.exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                client.onDownloadStateChanged(intent.getIntExtra(EXTRA_STATE, 0));
            }
        };
        return new IStub() {
            @Override
            public void connect(Context context) {
                context.registerReceiver(receiver, new IntentFilter(ACTION_DOWNLOAD_STATE), Context.RECEIVER_NOT_EXPORTED);
            }

            @Override
            public void disconnect(Context context) {
                context.unregisterReceiver(receiver);
            }
        };
    }
}

/*
 * Stand-in for the Play expansion-file downloader library's download service, which is not served here.
 * An app's service gives it the licence key, the salt and the alarm receiver. Before any download it runs
 * the licence check; the Play licence server cannot be reached here, and its stand-in below refuses every
 * app, so the service tells its clients of the unlicensed failure and stops. No download ever starts, so
 * no retry alarm is set.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /** The receiver that the library's retry alarms go to. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!licenceServerAllows(getPackageName(), getPublicKey(), getSALT())) {
            sendBroadcast(new Intent(DownloaderClientMarshaller.ACTION_DOWNLOAD_STATE).setPackage(getPackageName())
                    .putExtra(DownloaderClientMarshaller.EXTRA_STATE, IDownloaderClient.STATE_FAILED_UNLICENSED));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Stand-in for the Play licence server: it is not reached, and every check is refused. */
    private static boolean licenceServerAllows(String packageName, String publicKey, byte[] salt) {
        return false;
    }
}

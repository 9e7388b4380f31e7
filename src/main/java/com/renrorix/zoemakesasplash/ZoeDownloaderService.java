package com.renrorix.zoemakesasplash;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Download service of the expansion file: gives the downloader library the app's licence key, the salt
 * of its licence data and the receiver of its alarms.
 */
public class ZoeDownloaderService extends DownloaderService {

    private static final String kPublicKey = "YOUR_LICENSE_PUBLIC_KEY";
    private static final byte[] kSalt = new byte[] { 69, 53, 72, -12, 88, -123, -116, -31, 71, 35, -76, 21, -9, 8,
            -11, -121, 24, -10, -63, -39 };

    @Override
    public String getPublicKey() {
        return kPublicKey;
    }

    @Override
    public byte[] getSALT() {
        return kSalt;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ZoeAlarmReceiver.class.getName();
    }
}

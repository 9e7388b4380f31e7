/*
 * Stand-in for the Play expansion-file downloader library, which is not served here: the client of the
 * download service, told each state that the service reaches.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {

    int STATE_COMPLETED = 1;
    int STATE_FAILED_UNLICENSED = 2;

    void onDownloadStateChanged(int newState);
}

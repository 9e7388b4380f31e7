/*
 * Starts the game when the main expansion file is present; otherwise the library has already
 * started the download service, and this screen waits on its states. The client stub exists only
 * on that download path. It is connected from onStart to onStop, which is the only window in which
 * states reach onDownloadStateChanged.
 */
package com.renrorix.zoemakesasplash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * Launcher. Starts the game when the main expansion file is in place; else has the downloader library
 * start the download, shows its state and starts the game once it completes.
 */
public class ZoeDownloaderActivity extends Activity implements IDownloaderClient {

    // Version in the main expansion file's name (main.<version>.<package>.obb): the manifest's versionCode.
    public static final int KEY_EXPANSION_FILE_VERSION = 1;

    /**
     * Null when no download was needed, which is why onStart and onStop check it before use.
     */
    private IStub _downloaderClientStub;
    private TextView _statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On the download-required result, the library has already started
            // ZoeDownloaderService itself, so no service start follows here.
            if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), ZoeDownloaderService.class)
                    == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                startGame();
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        _downloaderClientStub = DownloaderClientMarshaller.CreateStub(this);
        setContentView(R.layout.zoe_downloader_layout);
        _statusText = (TextView) findViewById(R.id.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (_downloaderClientStub != null)
            _downloaderClientStub.connect(this);
    }

    @Override
    protected void onStop() {
        if (_downloaderClientStub != null)
            _downloaderClientStub.disconnect(this);
        super.onStop();
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // Other states are ignored, and the status text is only ever set to the unlicensed
        // message.
        if (newState == STATE_COMPLETED)
            startGame();
        else if (newState == STATE_FAILED_UNLICENSED)
            _statusText.setText(R.string.state_failed_unlicensed);
    }

    private void startGame() {
        startActivity(new Intent(this, ZoeMakesASplashAndroid.class));
        // finish drops the launcher from the back stack, so Back from the game does not return
        // here.
        finish();
    }
}

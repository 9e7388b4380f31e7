/*
 * Stand-in for the Play expansion-file downloader library, which is not served here: the link that
 * hands the download service's states to a client while it is connected.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {

    void connect(Context context);

    void disconnect(Context context);
}

/*
 * Checks the launcher's two paths and the alarm receiver against whether the main expansion file
 * exists. Robolectric records each started activity and service, and each getNext call removes
 * what it returns, so a null shows that nothing further was started.
 */
package com.renrorix.zoemakesasplash;

import static com.renrorix.zoemakesasplash.GameActivityTest.app;
import static com.renrorix.zoemakesasplash.GameActivityTest.placeExpansionFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    @Test
    public void launcherStartsGameWhenExpansionFileInPlace() throws IOException {
        // An empty file is enough, because the library checks only that the file exists.
        placeExpansionFile();
        ZoeDownloaderActivity launcher = Robolectric.buildActivity(ZoeDownloaderActivity.class).setup().get();
        assertEquals(ZoeMakesASplashAndroid.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Skipping the download means no service start was recorded.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void launcherStartsDownloadThatShowsUnlicensedState() {
        // No file is placed, so onCreate starts the download service and shows the status screen.
        ZoeDownloaderActivity launcher = Robolectric.buildActivity(ZoeDownloaderActivity.class).setup().get();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ZoeDownloaderService.class.getName(), service.getComponent().getClassName());

        Robolectric.buildService(ZoeDownloaderService.class, service).create().startCommand(0, 1);
        // The service's refusal is a broadcast; idling delivers it to the receiver that setup
        // connected in onStart.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.state_failed_unlicensed),
                ((TextView) launcher.findViewById(R.id.statusText)).getText().toString());
        assertFalse(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Called directly, since nothing here broadcasts a completed state.
        launcher.onDownloadStateChanged(ZoeDownloaderActivity.STATE_COMPLETED);
        assertEquals(ZoeMakesASplashAndroid.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void alarmStartsServiceOnlyWhileFileMissing() throws IOException {
        // With the file missing, the alarm receiver is expected to start the download service.
        app().sendBroadcast(new Intent(app(), ZoeAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ZoeDownloaderService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        placeExpansionFile();
        app().sendBroadcast(new Intent(app(), ZoeAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The first start was consumed above, so this null concerns only the second broadcast.
        assertNull(shadowOf(app()).getNextStartedService());
    }
}

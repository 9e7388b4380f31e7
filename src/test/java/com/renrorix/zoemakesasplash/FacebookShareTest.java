/*
 * Drives the game's Facebook sharing through the Facebook session class, which starts a login
 * screen for a result and shows the post in a plain dialog. Each test starts a game, calls the
 * static share entry point, answers any login with a chosen result, and reads the alert, toast or
 * stored preferences that follow.
 */
package com.renrorix.zoemakesasplash;

import static com.renrorix.zoemakesasplash.GameActivityTest.goOffline;
import static com.renrorix.zoemakesasplash.GameActivityTest.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    /** Shares on Facebook and answers the login screen that it starts with the given result. */
    private static ZoeMakesASplashAndroid shareAndAnswerLogin(int resultCode, Intent data) throws IOException {
        ZoeMakesASplashAndroid game = startGame();
        // No token is stored yet, so authorize starts the login screen for a result.
        ZoeMakesASplashAndroid.ShareOnFacebook();
        Intent login = shadowOf(game).getNextStartedActivity();
        // Delivered to the game as the login screen's result; the tests expect it to reach
        // Facebook.authorizeCallback.
        shadowOf(game).receiveResult(login, resultCode, data);
        return game;
    }

    private static void click(int button) {
        latestAlert().getButton(button).performClick();
        // Idling runs any work that the button's listener posts before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String alertTitle() {
        return shadowOf(latestAlert()).getTitle().toString();
    }

    @Test
    public void offlineShowsNetworkAlert() throws IOException {
        ZoeMakesASplashAndroid game = startGame();
        goOffline(game);
        ZoeMakesASplashAndroid.ShareOnFacebook();
        // No login starts while offline; an alert is shown instead.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("Connect to the Internet to share on Facebook.", shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void loginSavesTokenThenFeedPostShows() throws IOException {
        // Taken before the login so the expiry has a lower bound: expires_in 3600 gives at least
        // before plus 3,600,000 ms.
        long before = System.currentTimeMillis();
        ZoeMakesASplashAndroid game = shareAndAnswerLogin(Activity.RESULT_OK,
                new Intent().putExtra("access_token", "token-1").putExtra("expires_in", "3600"));
        SharedPreferences prefs = game.getPreferences(Context.MODE_PRIVATE);
        assertEquals("token-1", prefs.getString("access_token", null));
        assertTrue(prefs.getLong("access_expires", 0) >= before + 3600 * 1000);

        // After login, the feed dialog shows the post, titled with the name parameter.
        assertEquals("Zoe Makes A Splash", alertTitle());
        assertEquals("I am playing Zoe Makes A Splash!\nhttp://links.example/googleplay",
                shadowOf(latestAlert()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        // Share completes the dialog with a new post_id, which the game answers with this toast.
        assertEquals("Shared on Facebook.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedTokenSkipsLoginAndCancelledPostAlerts() throws IOException {
        ZoeMakesASplashAndroid game = startGame();
        game.getPreferences(Context.MODE_PRIVATE).edit().putString("access_token", "stored")
                .putLong("access_expires", System.currentTimeMillis() + 60000).commit();
        ZoeMakesASplashAndroid.ShareOnFacebook();
        assertNull(shadowOf(game).getNextStartedActivity());
        // Cancel completes without a post_id, which the game reports as not shared.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Not shared", alertTitle());
    }

    @Test
    public void loginErrorsShowErrorAlert() throws IOException {
        // An error with RESULT_OK counts as the service's own error and goes to onFacebookError.
        shareAndAnswerLogin(Activity.RESULT_OK, new Intent().putExtra("error", "access denied"));
        assertEquals("Facebook error", alertTitle());
        assertEquals("access denied", shadowOf(latestAlert()).getMessage().toString());

        // An error with any other result counts as the login screen's failure and goes to onError,
        // shown in the same alert.
        shareAndAnswerLogin(Activity.RESULT_CANCELED, new Intent().putExtra("error", "screen failed"));
        assertEquals("screen failed", shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void cancelledLoginShowsToast() throws IOException {
        // No data at all means a cancel: a toast, and no token is saved.
        ZoeMakesASplashAndroid game = shareAndAnswerLogin(Activity.RESULT_CANCELED, null);
        assertEquals("Facebook login cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(game.getPreferences(Context.MODE_PRIVATE).getString("access_token", null));
    }
}

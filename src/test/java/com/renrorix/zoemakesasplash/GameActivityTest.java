/*
 * Tests the game activity as the app reaches it, through the launcher with the expansion file in
 * place, and holds helpers that the other test classes import. It covers the launch counter and
 * rating prompt, language choice and the localized blurb, the web view's placement over the game
 * view, and the email, store and Twitter intents. Preferences persist within a test, so the order
 * of steps in a test matters.
 */
package com.renrorix.zoemakesasplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Creates an empty file at the path the game reports; existence is all the launcher checks,
     * and mkdirs comes first because createNewFile makes no parent folders.
     */
    static void placeExpansionFile() throws IOException {
        File obb = new File(ZoeMakesASplashAndroid.GetApkExpansionPath());
        obb.getParentFile().mkdirs();
        obb.createNewFile();
    }

    /** Starts the game as the app does: the launcher finds the main expansion file and starts it. */
    static ActivityController<ZoeMakesASplashAndroid> launchGame() throws IOException {
        placeExpansionFile();
        ZoeDownloaderActivity launcher = Robolectric.buildActivity(ZoeDownloaderActivity.class).setup().get();
        // The game is built from the launcher's own intent, so it gets whatever the launcher put
        // there.
        Intent game = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ZoeMakesASplashAndroid.class, game).setup();
    }

    static ZoeMakesASplashAndroid startGame() throws IOException {
        return launchGame().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void goOffline(Context context) {
        // A null active network is how these tests put the device offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static WebView shownPage(ZoeMakesASplashAndroid game) {
        ViewGroup layout = game.findViewById(R.id.frame_layout);
        // The game view is child 0 of the frame and a shown page is child 1, so a single child
        // means no page.
        return layout.getChildCount() > 1 ? (WebView) layout.getChildAt(1) : null;
    }

    /**
     * Stores storedLang first unless it is null; a null leaves any earlier value in place, so
     * callers pass null before any language.
     */
    private static String blurbFor(String storedLang) throws IOException {
        if (storedLang != null)
            app().getSharedPreferences("GlobalLanguage", Context.MODE_PRIVATE).edit().putString("language", storedLang).commit();
        ZoeMakesASplashAndroid game = startGame();
        ZoeMakesASplashAndroid.DisplayWebView();
        return shadowOf(shownPage(game)).getLastLoadedUrl();
    }

    @Test
    public void startShowsGameViewAndCountsLaunch() throws IOException {
        // Pausing and resuming after launch must not count a second launch, and the first launch
        // shows no rating prompt.
        ZoeMakesASplashAndroid game = launchGame().pause().resume().get();
        ViewGroup layout = game.findViewById(R.id.frame_layout);
        assertTrue(layout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(layout.getChildAt(0), game.findViewById(R.id.game_gl_surfaceview));
        assertEquals(1, app().getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedLanguageBeatsSystemLocaleAndPicksBlurb() throws IOException {
        // With nothing stored, the default locale German picks the de blurb; a stored pl wins over
        // it, and a stored ja is expected to fall back to en.
        Locale.setDefault(Locale.GERMAN);
        assertEquals("file:///android_asset/blurb-de.html", blurbFor(null));
        assertEquals("file:///android_asset/blurb-pl.html", blurbFor("pl"));
        assertEquals("file:///android_asset/blurb-en.html", blurbFor("ja"));
    }

    @Test
    public void setLanguageStoresItAndRestartsGame() throws IOException {
        ZoeMakesASplashAndroid game = startGame();
        // SetLanguage stores the choice, finishes the game and starts a fresh game activity; the
        // old instance still reads the new language.
        ZoeMakesASplashAndroid.SetLanguage("it");
        assertEquals("it", app().getSharedPreferences("GlobalLanguage", Context.MODE_PRIVATE).getString("language", null));
        assertTrue(game.isFinishing());
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(ZoeMakesASplashAndroid.class.getName(), restart.getComponent().getClassName());
        ZoeMakesASplashAndroid.DisplayWebView();
        assertEquals("file:///android_asset/blurb-it.html", shadowOf(shownPage(game)).getLastLoadedUrl());
    }

    @Test
    public void resourceStringByName() throws IOException {
        startGame();
        assertEquals("No, thanks", ZoeMakesASplashAndroid.getResourceString("rate_no_thanks"));
        assertEquals("[TO TRANSLATE]", ZoeMakesASplashAndroid.getResourceString("no_such_string"));
    }

    @Test
    public void expansionPathNamesMainFileOfVersion() {
        // The name carries version 1, the value of KEY_EXPANSION_FILE_VERSION.
        assertTrue(ZoeMakesASplashAndroid.GetApkExpansionPath().endsWith(
                "/Android/obb/com.renrorix.zoemakesasplash/main.1.com.renrorix.zoemakesasplash.obb"));
    }

    @Test
    public void webViewMarginsFollowGameWidthAndRemoveOnlyWhenShown() throws IOException {
        ZoeMakesASplashAndroid game = startGame();
        Cocos2dxGLSurfaceView glView = game.findViewById(R.id.game_gl_surfaceview);
        // Removing when no page is shown is expected to leave the layout unchanged.
        ZoeMakesASplashAndroid.RemoveWebView();
        assertNull(shownPage(game));

        ZoeMakesASplashAndroid.DisplayWebView();
        FrameLayout.LayoutParams narrow = (FrameLayout.LayoutParams) shownPage(game).getLayoutParams();
        // At the default size the page is inset 40 on each side and 50 from the top, leaving 30
        // below: width minus 80, height minus 80.
        assertEquals(glView.getWidth() - 80, narrow.width);
        assertEquals(glView.getHeight() - 80, narrow.height);
        assertEquals(40, narrow.leftMargin);
        assertEquals(50, narrow.topMargin);
        ZoeMakesASplashAndroid.RemoveWebView();
        assertNull(shownPage(game));

        // layout sets the game view to 1280x800 directly, without a layout pass.
        glView.layout(0, 0, 1280, 800);
        ZoeMakesASplashAndroid.DisplayWebView();
        FrameLayout.LayoutParams wide = (FrameLayout.LayoutParams) shownPage(game).getLayoutParams();
        // At this size the insets are 60 on each side and 60 from the top: 1280 minus 120 is 1160,
        // and 800 minus 60 minus 710 leaves 30 below, as before.
        assertEquals(1160, wide.width);
        assertEquals(710, wide.height);
        assertEquals(60, wide.leftMargin);
        assertEquals(60, wide.topMargin);
    }

    @Test
    public void shareByEmailOffersHtmlMail() throws IOException {
        ZoeMakesASplashAndroid game = startGame();
        ZoeMakesASplashAndroid.ShareByEmail();
        // The mail is wrapped in a chooser, so the real intent is read from EXTRA_INTENT.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", mail.getType());
        assertEquals("Zoe Makes A Splash", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I am playing Zoe Makes A Splash! Get it on the App Store or on Google Play.",
                mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void rateOpensStorePage() throws IOException {
        ZoeMakesASplashAndroid game = startGame();
        ZoeMakesASplashAndroid.Rate();
        assertEquals("market://details?id=com.renrorix.zoemakesasplash",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void twitterAlertsOfflineAndTweetsOnline() throws IOException {
        ZoeMakesASplashAndroid game = startGame();
        ZoeMakesASplashAndroid.ShareOnTwitter();
        // Online, the tweet starts as an activity whose data carries the status text.
        assertEquals("http://twitter.com/intent/tweet?status=I am playing Zoe Makes A Splash",
                shadowOf(game).getNextStartedActivity().getDataString());

        goOffline(game);
        ZoeMakesASplashAndroid.ShareOnTwitter();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static Dialog launchUntilRatePrompt() throws IOException {
        // Resetting first makes the latest dialog this launch's own, so null means no prompt.
        ShadowDialog.reset();
        startGame();
        return ShadowDialog.getLatestDialog();
    }

    private static void clickRateButton(Dialog prompt, int index) {
        // The prompt's content holds one ViewGroup of buttons, picked by index.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(index).performClick();
    }

    @Test
    public void ratePromptFromFourthLaunchUntilRatedOrDeclined() throws IOException {
        // Launches one to three pass without a prompt; the fourth shows it.
        for (int launch = 1; launch <= 3; launch++)
            assertNull(launchUntilRatePrompt());
        Dialog prompt = launchUntilRatePrompt();
        assertTrue(prompt.isShowing());
        clickRateButton(prompt, 2); // remind later
        assertFalse(prompt.isShowing());

        // Remind later leaves the prompt due, so the next launch shows it again.
        prompt = launchUntilRatePrompt();
        clickRateButton(prompt, 1); // rate
        assertEquals("market://details?id=com.renrorix.zoemakesasplash",
                shadowOf(app()).getNextStartedActivity().getDataString());
        assertNull(launchUntilRatePrompt());

        // Clearing the preferences and setting the count to 3 makes the next launch the fourth, so
        // the prompt returns for the no-thanks case.
        app().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().clear().putLong("launch_count", 3).commit();
        prompt = launchUntilRatePrompt();
        clickRateButton(prompt, 3); // no thanks
        assertNull(launchUntilRatePrompt());
    }
}

/*
 * Hosts the cocos2d-x game in an Android activity and gives game code static entry points to
 * change language, overlay a localized web page, share by email, Twitter or Facebook, and open the
 * store page. onCreate applies the saved language, builds the localized share texts, inflates the
 * layout, finds the GL view and frame, then counts the launch toward a rating prompt. Most static
 * helpers read the static fields that onCreate fills, above all _activity, so they must not run
 * before it. Static helpers that touch views post that work to the UI thread with runOnUiThread,
 * and Facebook sharing chains ShareOnFacebook, facebookLogin and postMessageOnWall through SDK
 * callbacks.
 */
package com.renrorix.zoemakesasplash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ZoeMakesASplashAndroid extends Cocos2dxActivity {

    /**
     * Localized app name read in onCreate; it becomes the email subject, the Facebook caption and
     * name, and the rating dialog title and text.
     */
    private static String _appName;

    /**
     * Set at the start of onCreate; static methods reach the context, preferences and UI thread
     * through it.
     */
    private static Activity _activity = null;
    /**
     * Root frame of the layout; DisplayWebView inserts the web view into it and RemoveWebView
     * takes it out.
     */
    private static FrameLayout _layout = null;
    
    /**
     * Stays null until the first Facebook share, then a new client replaces it on each share;
     * onActivityResult and onResume check it for null.
     */
    private static Facebook _facebook = null;

    private static Cocos2dxGLSurfaceView _glView;
    /**
     * Locale last applied by onCreate or SetLanguage; DisplayWebView picks its page from this
     * locale's language code.
     */
    private static Locale _locale;


    private static final String kPackage = "com.renrorix.zoemakesasplash";
    private static final int kRateLaunchesUntilPromt = 4; // number of launches before showing the popup
    private static final String kAppStoreShortLink = "http://links.example/appstore";
    private static final String kGooglePlayShortLink = "http://links.example/googleplay";
    
    private static final String kFacebookAppId = "YOUR_FACEBOOK_APP_ID";
    /**
     * Share texts are formatted once per onCreate from localized strings, so they follow a
     * language change only because SetLanguage restarts the activity.
     */
    private static String _emailMessage;
    private static String _twitterMessage;
    private static String _facebookMessage;
    private static String _facebookPostLink;

    private static WebView _webView;
    
    static{
         // Loads these native libraries once, when the class is first initialised, before any of
         // its methods run.
         System.loadLibrary("cocosdenshion");
         System.loadLibrary("box2d");
         System.loadLibrary("game");
    }
  

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	
        super.onCreate(savedInstanceState);
        // Stored before anything else because getResourceString and every later step that uses
        // _activity read this field.
        _activity = this;
        
        /// -------------------------------------------------------
        // Fix the language
        /// -------------------------------------------------------

		// Start by checking for custom language
		Resources res = _activity.getApplicationContext().getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = new Configuration();
		SharedPreferences myPref;
		// A language code saved by SetLanguage overrides the device locale; since contains is
		// checked first, the en default is only a formality.
		myPref = _activity.getApplicationContext().getSharedPreferences("GlobalLanguage", MODE_PRIVATE);
		if (myPref.contains("language")) {
			String lang = myPref.getString("language", "en");
			Locale locale = new Locale(lang);
			// Also changing the process default locale makes later Locale.getDefault calls and
			// locale-aware formatting follow the chosen language.
			Locale.setDefault(locale);
			conf.locale = locale;
		}
		else 
			conf.locale = Locale.getDefault();

		// Then update the configuration
        res.updateConfiguration(conf, dm);
        // Remembered for DisplayWebView, which reads the language code from it.
        _locale = conf.locale;
        
    	/// -------------------------------------------------------
        
        String packageName = getApplication().getPackageName();

        // Get app name for later
        _appName = getResourceString("app_name");
        
        // Share text
		// Note: that we add HTML links for the appstore
        String kAppStoreFullLink = String.format("<a href=\"%s\">App Store</a>", kAppStoreShortLink);
        // The email format string receives the app name and then the two anchor tags; ShareByEmail
        // passes the result through Html.fromHtml so they show as links.
        String kGooglePlayFullLink = String.format("<a href=\"%s\">Google Play</a>", kGooglePlayShortLink);
        _emailMessage = String.format(getResourceString("sharing_email_message"),
        		_appName, kAppStoreFullLink, kGooglePlayFullLink);
        
        _twitterMessage = getResourceString("sharing_twitter_message");
        
        // The Facebook text takes only the app name, while the Twitter text is used as stored.
        _facebookMessage = String.format(getResourceString("sharing_facebook_message"),
        		_appName);
        
        _facebookPostLink = getResourceString("facebook_post_link");
        
        // Set the package for cocos2dx
        super.setPackageName(packageName);
        
        // Use the zoe layout
        setContentView(R.layout.zoe_layout);
        
        // Get the GLView from the xml layout
        _glView = (Cocos2dxGLSurfaceView) this.findViewById(R.id.game_gl_surfaceview);
        
        // Get the frame layout
        _layout = (FrameLayout) this.findViewById(R.id.frame_layout);
        
        //for web view
        _webView= null; 
        
        //check for auto rate
        checkAutoRate();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the login activity's result to the Facebook SDK so the listener given in
		// facebookLogin is invoked; skipped until a share has created the client.
		super.onActivityResult(requestCode, resultCode, data);
		if (_facebook != null)
			_facebook.authorizeCallback(requestCode, resultCode, data);
	}

    @Override
    protected void onPause() {
    	super.onPause();
    	// The GL view is paused and resumed together with the activity so rendering stops while it
    	// is in the background.
    	_glView.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	_glView.onResume();

        // Lets the SDK refresh the saved access token when needed, only once a share has created
        // the client.
        if (_facebook != null)
        	_facebook.extendAccessTokenIfNeeded(this, null);
    }
    
    /**
     * Applies a language code, saves it for onCreate and restarts the activity so every resource
     * and share text is reloaded in that language. Needs onCreate to have run, since it reads
     * _activity.
     */
    public static void SetLanguage(String lang) {

        /// -------------------------------------------------------
        // Change language
        /// -------------------------------------------------------
		
		Resources res = _activity.getApplicationContext().getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = new Configuration();
		Locale locale = new Locale(lang);
		// Changing the default as well keeps Locale.getDefault in step with the chosen language,
		// as onCreate does.
		Locale.setDefault(locale);
		conf.locale = locale;

		// Then update the configuration
        res.updateConfiguration(conf, dm);
        _locale = conf.locale;

        // -------------------------------------------------------
		
        // Store it for next time
        // -------------------------------------------------------

		SharedPreferences myPref;
		myPref = _activity.getApplicationContext().getSharedPreferences("GlobalLanguage", MODE_PRIVATE);

		SharedPreferences.Editor prefEditor = myPref.edit();
		prefEditor.putString("language", lang);
		// commit writes synchronously, so the new instance started below finds the language
		// already saved.
		prefEditor.commit();
        
	    // -------------------------------------------------------

        _activity.finish(); 
        // The new instance runs onCreate again, which reads the stored language and rebuilds the
        // share texts.
        Intent myIntent = new Intent(_activity.getApplicationContext(), ZoeMakesASplashAndroid.class); 
        _activity.startActivity(myIntent);
        
    }
    
    // --------------------------------------------------------------------------------
    // Utils
    // --------------------------------------------------------------------------------

    public static String getResourceString(String name) {
    	
        // Looks a string up by its resource name at run time, in the language of the current
        // configuration.
        String packageName = _activity.getApplicationContext().getApplicationInfo().packageName;
        Resources resources = _activity.getApplicationContext().getResources();
        int resId = resources.getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 for an unknown name; the placeholder text is returned instead of
        // throwing, and the missing name is logged.
        if (resId == 0) {
            Log.e("GetResources", "No resource string found with name " + name);
            return "[TO TRANSLATE]";
            
        } else {
            return _activity.getApplicationContext().getString(resId);
        }
    }

    /**
     * @return path of the main APK expansion file on external storage
     */
    
    public static String GetApkExpansionPath()
    {
        String pathString = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Produces <external storage>/Android/obb/<kPackage>/main.<version>.<kPackage>.obb. For
        // example, version 3 gives main.3.com.renrorix.zoemakesasplash.obb. kPackage must equal
        // the installed package name.
        pathString = pathString + "/Android/obb/" + kPackage + "/main." + ZoeDownloaderActivity.KEY_EXPANSION_FILE_VERSION + "." + kPackage + ".obb";
        return pathString; 
    }
    
    // --------------------------------------------------------------------------------

    // --------------------------------------------------------------------------------
    // Web view
    // --------------------------------------------------------------------------------

    public static void DisplayWebView() {
		

		// View changes must run on the UI thread, so the whole overlay setup is posted there.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
		    	// Nothing is shown if the layout has not been found yet.
		    	if (_layout != null) {
		    		int topBottomMargin = 60;
		    		int leftRightMargin = 60;
		    		
		    		// Smaller margins on narrow screens
		    		if (_glView.getWidth() <= 800) {

		    			topBottomMargin = 50;
		    			leftRightMargin = 40;
		    		}
		    		
		    		// Width keeps equal side margins; height keeps the top margin plus 30 pixels
		    		// at the bottom. For an 800x480 view the margins are 40 and 50, giving 720x400
		    		// at (40,50); for 1280x720 they stay 60, giving 1160x630 at (60,60).
		    		int width = _glView.getWidth() - 2 * leftRightMargin;
		    		int height = _glView.getHeight() - topBottomMargin - 30;

		    		_webView = new WebView(_activity);
		    	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height); 
		    	    params.setMargins(leftRightMargin, topBottomMargin, 0, 0);
		    	    params.gravity = Gravity.TOP;
		    	    _webView.setLayoutParams(params);
		    	    // Alpha 55 of 255 gives a mostly transparent black backing, so the game stays
		    	    // visible behind the page.
		    	    _webView.setBackgroundColor(Color.argb(55, 0, 0, 0));
		    	    _webView.setFocusable(true);
		    	    
		    	    // Index 1 places the web view after the frame's first child, so it draws above
		    	    // that child.
		    	    _layout.addView(_webView, 1);

			    	// The English page is used for any language not matched below; matching
			    	// ignores case, so FR also selects the French page.
			    	String res = "file:///android_asset/blurb-en.html";
	        		String lang = _locale.getLanguage();
	        		if (lang.equalsIgnoreCase("fr"))
	        			res = "file:///android_asset/blurb-fr.html";
	        		else if (lang.equalsIgnoreCase("de"))
	        			res = "file:///android_asset/blurb-de.html";
	        		else if (lang.equalsIgnoreCase("it"))
	        			res = "file:///android_asset/blurb-it.html";
	        		else if (lang.equalsIgnoreCase("es"))
	        			res = "file:///android_asset/blurb-es.html";
	        		else if (lang.equalsIgnoreCase("pl"))
			    		res = "file:///android_asset/blurb-pl.html";

	        		
	        		_webView.loadUrl(res);
		    	}
			}
        });
    }
    
    public static void RemoveWebView() {
    	
		_activity.runOnUiThread(new Runnable() {
			public void run() {
		    	// Does nothing when no web view is shown; clearing the field makes a second call a
		    	// no-op.
		    	if (_webView != null) {
		        	_layout.removeView(_webView);
		        	_webView = null;
		    	}
			}
    	});
    }

    public static void ShareByEmail() {

		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// The HTML email text is turned into styled text so the store anchors can appear
				// as links; the chooser lets the user pick which app sends it.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/html");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, _appName);
				i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(_emailMessage));
				_activity.startActivity(Intent.createChooser(i, "Send email"));
			}
        });
    }

    public static void Rate() {

		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Opens the store listing for kPackage through the market scheme.
				Uri uri = Uri.parse("market://details?id=" + kPackage);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				_activity.startActivity(i);
			}
        });
    }

    public static void ShareOnTwitter() {

		_activity.runOnUiThread(new Runnable() {
			public void run() {
				// When offline, a localized alert is shown and no browser page is opened.
				if (!isNetworkAvailable()) {
		    		showAlert(getResourceString("twitter_network_error_title"), getResourceString("twitter_network_error_message"));
		    	}
				else {
					// Opens the tweet composer page with the localized text prefilled as the
					// status.
					Uri uri = Uri.parse("http://twitter.com/intent/tweet?status=" + _twitterMessage);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					_activity.startActivity(i);
				}
			}
        });
    }

    public static void ShareOnFacebook() {

		_activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!isNetworkAvailable()) {
		    		showAlert(getResourceString("facebook_network_error_title"), getResourceString("facebook_network_error_message"));
		    	}
				else {

					// A fresh client is built per share and reloads any token saved by
					// facebookLogin; a null token or an expiry of 0 means nothing was stored, so
					// that value is left unset.
					_facebook = new Facebook(kFacebookAppId);
					
					SharedPreferences prefs = _activity.getPreferences(MODE_PRIVATE);
					String access_token = prefs.getString("access_token", null);
					long expires = prefs.getLong("access_expires", 0);
					if (access_token != null) {
						_facebook.setAccessToken(access_token);
					}
					if (expires != 0) {
						_facebook.setAccessExpires(expires);
					}

					// Login runs on every share; its success handler stores the token and then
					// posts.
					facebookLogin();
				}
			}
        });
    }
    /**
     * Posts through the feed dialog when the session is valid; otherwise it goes back to
     * facebookLogin, whose success calls this method again.
     */
    private static void postMessageOnWall(String msg) {
    	if (_facebook.isSessionValid()) {
    		Bundle parameters = new Bundle();
    		parameters.putString("caption", _appName);
    		parameters.putString("description", msg);
    		parameters.putString("name", _appName);
    		parameters.putString("link", _facebookPostLink);
    		_facebook.dialog(_activity, "feed", parameters, new Facebook.DialogListener() {

    			@Override
    			public void onComplete(Bundle values) {
    				// No post_id means the dialog finished without posting, which is reported as a
    				// cancelled post rather than a success.
    				String postId = values.getString("post_id");
    				if (postId == null)
    					showAlert(getResourceString("facebook_post_cancel_title"), getResourceString("facebook_post_cancel_message"));
    				else
    					showToast(getResourceString("facebook_post_success_message"));
    			}

    			@Override
    			public void onFacebookError(FacebookError e) {
    				showAlert(getResourceString("facebook_login_error_title"), e.getLocalizedMessage());
    			}

    			@Override
    			public void onError(DialogError e) {
    				showAlert(getResourceString("facebook_login_error_title"), e.getLocalizedMessage());
    			}

    			// Closing the feed dialog shows no message.
    			@Override
    			public void onCancel() {
    			}
    		});
    	}
    	else {
    		facebookLogin();
    	}
    }
    private static void facebookLogin() {
		// Login results arrive through onActivityResult, which passes them to authorizeCallback so
		// this listener runs.
		_facebook.authorize(_activity, new String[]{}, new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				// Saves token and expiry under the keys ShareOnFacebook reads back, in this
				// activity's private preferences, before posting the share text.
				SharedPreferences prefs = _activity.getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("access_token", _facebook.getAccessToken());
				editor.putLong("access_expires", _facebook.getAccessExpires());
				editor.commit();
				postMessageOnWall(_facebookMessage);
			}

			@Override
			public void onFacebookError(FacebookError e) {
				showAlert(getResourceString("facebook_login_error_title"), e.getLocalizedMessage());
			}

			@Override
			public void onError(DialogError e) {
				showAlert(getResourceString("facebook_login_error_title"), e.getLocalizedMessage());
			}

			@Override
			public void onCancel() {
				showToast(getResourceString("facebook_login_cancel_message"));
			}
		});

    }


    private void checkAutoRate()
    {
    	// Rating state lives in its own preferences file; once dontshowagain is true, launches are
    	// no longer counted and no prompt appears.
    	SharedPreferences prefs = _activity.getApplicationContext().getSharedPreferences("apprater", MODE_PRIVATE);
    	if (prefs.getBoolean("dontshowagain", false)) { 
    		return ;
    	}
    	
    	SharedPreferences.Editor editor = prefs.edit();
    	// Increment launch counter
    	long launch_count = prefs.getLong("launch_count", 0) + 1;
    	editor.putLong("launch_count", launch_count);

    	// Get date of first launch
    	Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
    	// 0 means no first-launch time was saved yet, so the current time is stored once.
    	if (date_firstLaunch == 0)
    	{
    		date_firstLaunch = System.currentTimeMillis();
    		editor.putLong("date_firstlaunch", date_firstLaunch);
    	}

    	// Prompt once enough launches have been counted
    	if (launch_count >= kRateLaunchesUntilPromt)
    	{
    		// With a limit of 4, launches 1 to 3 only count; launch 4 and every later one show the
    		// dialog until the rate or no thanks button sets dontshowagain. The same editor is
    		// handed to the dialog buttons, which commit it again.
    		showRateDialog(this, editor);
    	}

    	// Commits the new count even when the dialog is about to open, since remind later writes
    	// nothing.
    	editor.commit();

    }

    /**
     * Builds the rating dialog in code: a message followed by rate, remind later and no thanks
     * buttons stacked vertically.
     */
    private void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
    	
    	_activity.runOnUiThread(new Runnable() {
    		public void run() {
		    	final Dialog dialog = new Dialog(mContext);
		    	dialog.setTitle(String.format(getResourceString("rate_title"), _appName));

		    	LinearLayout ll = new LinearLayout(mContext);
		    	ll.setOrientation(LinearLayout.VERTICAL);

		    	TextView tv = new TextView(mContext);
		    	tv.setText(String.format(getResourceString("rate_message"), _appName));
		    	// Fixed width in pixels so the message text wraps inside the dialog.
		    	tv.setWidth(240);
		    	tv.setPadding(4, 0, 4, 10);
		    	ll.addView(tv);

		    	Button b1 = new Button(mContext);
		    	b1.setText(String.format(getResourceString("rate_title"), _appName));
		    	b1.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			// Setting dontshowagain before opening the store listing stops any later
		    			// prompt.
		    			editor.putBoolean("dontshowagain", true);
		    			editor.commit();
		    			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
		    					Uri.parse("market://details?id=" + kPackage)));
		    			dialog.dismiss();
		    		}
		    	});        
		    	ll.addView(b1);

		    	Button b2 = new Button(mContext);
		    	b2.setText(getResourceString("rate_remind_later"));
		    	b2.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			// Leaves the flag unset; the count is already at or above the limit, so
		    			// the next launch prompts again.
		    			dialog.dismiss();
		    		}
		    	});        
		    	ll.addView(b2);

		    	Button b3 = new Button(mContext);
		    	b3.setText(getResourceString("rate_no_thanks"));
		    	b3.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			// Marks the prompt as declined for good, then closes the dialog.
		    			if (editor != null) {
		    				editor.putBoolean("dontshowagain", true);
		    				editor.commit();
		    			}
		    			dialog.dismiss();
		    		}
		    	});        
		    	ll.addView(b3);

		    	dialog.setContentView(ll);        
		    	dialog.show();
    		}
    	});
    	        
    }    
    
    /**
     * Shows a dialog with a title, message and one localized button that only closes it.
     */
    private static void showAlert(String title, String message) {
    	
        new AlertDialog.Builder(_activity)
           .setTitle(title)
           .setMessage(message)
           .setPositiveButton(getResourceString("alert_message_button_title"), null)
           .show ();
    	
    }

    private static void showToast(String message) {
    	
    	// Short-duration toast tied to the activity.
    	Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
    	
    }

    private static boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager)_activity.getSystemService(CONNECTIVITY_SERVICE);
        // True only when there is an active network that is connected or connecting; false when no
        // network is active.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

}

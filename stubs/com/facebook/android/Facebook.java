/*
 * Stand-in for the old Facebook SDK's session, which is not served here, for a sign-in service that
 * these machines cannot reach: only the members that the game activity calls. It reaches no network.
 * Login starts a login screen for a result, as single sign-on does, and reads what that screen returns;
 * the feed dialog is a plain dialog of the post.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

    /** The login screen that authorize starts for a result, as single sign-on does. */
    private static final String ACTION_LOGIN = "com.facebook.android.LOGIN";
    private static final int LOGIN_REQUEST = 0xFB;

    private final String mAppId;
    private String mAccessToken;
    private long mAccessExpires;
    private DialogListener mLoginListener;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        mAppId = appId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    /** A token is held and has not expired; an expiry of 0 means it does not expire. */
    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    /** A valid session is reused; else the login screen is started and answers in authorizeCallback. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        if (isSessionValid()) {
            listener.onComplete(new Bundle());
            return;
        }
        mLoginListener = listener;
        Intent login = new Intent(ACTION_LOGIN)
                .putExtra("client_id", mAppId)
                .putExtra("scope", String.join(",", permissions));
        activity.startActivityForResult(login, LOGIN_REQUEST);
    }

    /**
     * Reads the login screen's result: "access_token" with "expires_in" (seconds, 0 for none) is kept,
     * an "error" is the service's on RESULT_OK and the screen's failure otherwise; no data is a cancel.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST || mLoginListener == null) {
            return;
        }
        DialogListener listener = mLoginListener;
        mLoginListener = null;
        String error = data == null ? null : data.getStringExtra("error");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (error != null && resultCode == Activity.RESULT_OK) {
            listener.onFacebookError(new FacebookError(error));
        } else if (error != null) {
            listener.onError(new DialogError(error));
        } else if (token != null && resultCode == Activity.RESULT_OK) {
            mAccessToken = token;
            long expiresIn = Long.parseLong(data.getStringExtra("expires_in"));
            mAccessExpires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }

    /** The feed dialog: shows the post; Share completes with a new post_id, Cancel without one. */
    public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(parameters.getString("name"))
                .setMessage(parameters.getString("description") + "\n" + parameters.getString("link"))
                .setPositiveButton("Share", (dialog, which) -> {
                    Bundle values = new Bundle();
                    values.putString("post_id", UUID.randomUUID().toString());
                    listener.onComplete(values);
                })
                .setNegativeButton("Cancel", (dialog, which) -> listener.onComplete(new Bundle()))
                .show();
    }

    /** The stand-in's tokens are only those that the login screen gives: nothing to refresh. */
    public boolean extendAccessTokenIfNeeded(Context context, DialogListener listener) {
        return false;
    }
}

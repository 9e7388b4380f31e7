/*
 * Stand-in for the old Facebook SDK's dialog error, which is not served here: a sign-in screen that
 * failed.
 */
package com.facebook.android;

public class DialogError extends Exception {

    public DialogError(String message) {
        super(message);
    }
}

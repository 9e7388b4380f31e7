/*
 * Stand-in for the old Facebook SDK's error type, which is not served here: an error that the sign-in
 * service reported.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    public FacebookError(String message) {
        super(message);
    }
}

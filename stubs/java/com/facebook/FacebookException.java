/*
 * Stand-in for the Facebook SDK's FacebookException (com.facebook.FacebookException), written for
 * this app: only what it uses. A failed sign-in.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Stand-in for the Facebook SDK's FacebookCallback (com.facebook.FacebookCallback), written for this
 * app: only the members it implements. Hears how a sign-in ended.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

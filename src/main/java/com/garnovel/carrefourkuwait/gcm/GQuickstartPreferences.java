/*
 * Key strings for registration: a local broadcast action and a preference flag.
 */
package com.garnovel.carrefourkuwait.gcm;

public class GQuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}

/*
 * Stand-in for Google Play services' GcmPubSub (com.google.android.gms.gcm.GcmPubSub), written for
 * this app: only the members it calls. There is no push server: subscribing only keeps the topic.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();

    public static synchronized GcmPubSub getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmPubSub();
        }
        return sInstance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        mTopics.add(topic);
    }

    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(mTopics);
    }
}

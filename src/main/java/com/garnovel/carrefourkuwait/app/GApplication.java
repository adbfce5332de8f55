package com.garnovel.carrefourkuwait.app;

import android.app.Application;

import com.garnovel.carrefourkuwait.utils.GLog;

/**
 * The application object. Screen views and events are reported to the log only; there is no
 * analytics service behind them.
 */
public class GApplication extends Application {
    private static GApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The running application; set in onCreate, before any activity or service starts.
     */
    public static GApplication getInstance() {
        return instance;
    }

    public void trackScreenView(String screenName) {
        GLog.log("Screen view: " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        GLog.log("Event: " + category + " / " + action + " / " + label);
    }
}

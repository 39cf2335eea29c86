package com.melvarix.fallame.fallameandroid.application;

import android.app.Application;

import im.crisp.sdk.Crisp;

/**
 * Process-wide application class; onCreate sets up the Crisp chat SDK before any screen can use
 * it.
 */
public class FallameApplication extends Application {

    private static FallameApplication instance = null;

    /**
     * The application object the system created, set in onCreate.
     */
    public static FallameApplication getInstance() {
        synchronized (FallameApplication.class) {
            return instance;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Initialize the Crisp instance.
        Crisp.initialize(this);
        // Override the default website ID.
        Crisp.getInstance().setWebsiteId("YOUR_CRISP_WEBSITE_ID");
    }
}

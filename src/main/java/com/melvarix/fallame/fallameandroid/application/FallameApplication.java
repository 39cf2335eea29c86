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
     * Both checks run under the class lock, so concurrent callers cannot create two instances.
     */
    public static FallameApplication getInstance() {
        synchronized (FallameApplication.class) {
            if (instance == null) {
                synchronized (FallameApplication.class) {
                    instance = new FallameApplication();
                }
            }
            return instance;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize the Crisp instance.
        Crisp.initialize(this);
        // Override the default website ID.
        Crisp.getInstance().setWebsiteId("YOUR_CRISP_WEBSITE_ID");
    }
}

/*
 * Receives Agora RTC engine callbacks and forwards user-joined and user-offline events to an
 * Events listener on the activity's UI thread. setActivity and setEventListener must both be
 * called before the engine fires these callbacks, since both fields are used without a null check.
 */
package com.melvarix.fallame.fallameandroid.call;

import android.app.Activity;

import io.agora.rtc.IRtcEngineEventHandler;

public class CallRTCEventHandler extends IRtcEngineEventHandler {

    private Activity activity;
    private Events eventListener;

    public void setActivity(Activity activity){
        this.activity=activity;
    }
    public void setEventListener(Events eventListener){
        this.eventListener = eventListener;
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        // Forwarded on the UI thread, like onRemoteUserLeft.
        activity.runOnUiThread(() -> eventListener.onUserJoined(uid,elapsed));
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // The engine's reason code is passed through unchanged to onRemoteUserLeft.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventListener.onRemoteUserLeft(uid, reason);
            }
        });
    }

    public interface Events{
        void onUserJoined(int uid, int elapsed);
        void onRemoteUserLeft(int uid, int reason);
    }

}

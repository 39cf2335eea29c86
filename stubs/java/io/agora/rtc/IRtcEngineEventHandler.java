// Stand-in for the Agora RTC SDK (its engine is native phone code); see RtcEngine.
package io.agora.rtc;

/**
 * Callbacks of the engine; they arrive on an engine thread, not on the main thread.
 */
public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}

// Stand-in for the Agora RTC SDK (its engine is native phone code); a plain engine that joins and
// leaves channels and keeps the local mute and speaker state, but carries no audio. The other
// side's joins and leaves are not simulated.
package io.agora.rtc;

import android.content.Context;

import java.util.Random;

/**
 * One engine per process, made by create and released by destroy.
 */
public class RtcEngine {

    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private String channel;
    private boolean localAudioMuted = false;
    private boolean speakerphoneEnabled = false;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    /**
     * Joins the channel; onJoinChannelSuccess follows from an engine thread. A uid of 0 lets the
     * engine pick one.
     */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        final int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        final long joinStarted = System.currentTimeMillis();
        new Thread(() -> handler.onJoinChannelSuccess(channelName, uid,
                (int) (System.currentTimeMillis() - joinStarted)), "rtc-engine").start();
        return 0;
    }

    public synchronized int leaveChannel() {
        channel = null;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphoneEnabled = enabled;
        return 0;
    }
}

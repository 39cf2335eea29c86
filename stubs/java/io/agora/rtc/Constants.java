// Stand-in for the Agora RTC SDK (its engine is native phone code); see RtcEngine.
package io.agora.rtc;

public class Constants {

    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}

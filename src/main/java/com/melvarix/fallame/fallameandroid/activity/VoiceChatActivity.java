/*
 * Joins a voice call whose id arrives in the "cid" intent extra and decides the user's role by
 * comparing their id with the call's operator id. An operator on a NEW call must first approve, or
 * reject, which stops the call; anyone else joins unless the call is already stopped. Joining
 * checks the record-audio permission, fetches the call again, registers the join on the server,
 * then creates the Agora engine, enters the channel named by the call id and shows the operator or
 * client fragment. Ending the call goes through stopCall with a reason based on the role, and
 * onDestroy leaves the channel and destroys the engine. The mute and speaker buttons keep their
 * state in the ImageView's selected flag and pass it to the engine.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.listener.BaseResultListener;
import com.melvarix.fallame.fallameandroid.api.response.Call;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.call.CallRTCEventHandler;
import com.melvarix.fallame.fallameandroid.enums.CallStopReasonCode;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.fragment.voicechat.BaseVoiceChatFragment;
import com.melvarix.fallame.fallameandroid.fragment.voicechat.VoiceChatClientFragment;
import com.melvarix.fallame.fallameandroid.fragment.voicechat.VoiceChatOperatorFragment;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import com.shreyaspatil.MaterialDialog.MaterialDialog;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;

import java.util.Locale;

public class VoiceChatActivity extends BaseActivity {

    private static final String LOG_TAG = VoiceChatActivity.class.getSimpleName();

    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;

    /**
     * Stays null until a successful server join creates it; the mute, speaker and onDestroy code
     * check for null, so those actions do nothing before the engine exists.
     */
    private RtcEngine mRtcEngine;// RTC engine instance

    /**
     * Given the activity here and passed to RtcEngine.create later, so engine events reach the
     * listener set in onCreate.
     */
    private final CallRTCEventHandler mRtcEventHandler = new CallRTCEventHandler();

    /**
     * Set from the server response in onCreate and refreshed in joinInApp before joining.
     */
    private Call call;

    private BaseVoiceChatFragment voiceChatFragment;
    /**
     * False until the call loads; after that it picks the approval path, the fragment type and the
     * stop reason code.
     */
    private boolean isOperator = false;

    private RequestGenerator requestGenerator;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is wired before any engine exists, so its listener is already in place when
        // the engine is created with it.
        mRtcEventHandler.setActivity(this);
        mRtcEventHandler.setEventListener(new CallRTCEventHandler.Events() {
            @Override
            public void onRemoteUserLeft(int uid, int reason) {
                GenericUtil.showToasty(getApplicationContext(), ToastyType.ERROR,
                        "Kullanıcı yayından çıktı.").show();
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                GenericUtil.showToasty(getApplicationContext(), ToastyType.SUCCESS,
                        "Bağlantı sağlandı, lütfen konuşmaya başlayın.").show();
            }
        });

        requestGenerator = RequestGenerator.builder().context(getApplicationContext()).build();
        userManager = UserManager.getInstance(getApplicationContext());
        // The "cid" extra is the call id used for the first fetch.
        String cid = getIntent().getStringExtra("cid");

        addToRequestQueue(
                requestGenerator.getCall(cid, response -> {
                    if (response.isOk()) {

                        call = response.getCall();
                        // The user is the operator only when their id equals the call's operator
                        // id; anyone else takes the client path.
                        isOperator = userManager.userId().equals(call.getOperatorId());

                        if (isOperator) {
                            checkApproveInformation();
                        } else {
                            checkJoinAvailable();
                        }
                    } else {
                        // A failed first fetch leaves nothing to show, so the activity closes.
                        finish();
                    }
                }));
    }

    /**
     * Joins only a call that is not stopped; a stopped call closes the activity with an error
     * toast.
     */
    private void checkJoinAvailable() {
        if (!call.isStopped()) {
            joinInApp();
        } else {
            GenericUtil.showToasty(getApplicationContext(), ToastyType.ERROR,
                    "Bu talep sonlandırılmış.").show();
            finish();
        }
    }

    private void checkApproveInformation() {
        // Only a NEW call asks the operator for approval; for any other status the operator goes
        // straight to the same stopped check that clients use.
        if ("NEW".equals(call.getStatus())) {
            new MaterialDialog.Builder(VoiceChatActivity.this)
                    .setTitle("Görüşmeye Katıl?")
                    .setMessage("Görüşmeye onay vermek istiyor musun?")
                    .setCancelable(false)
                    .setPositiveButton("Onayla", (dialog, which) -> {
                        joinInApp();
                        dialog.dismiss();
                    })
                    .setNegativeButton("Reddet", (dialog, which) -> {
                        // Rejecting stops the call with REJECT_BY_OPERATOR and closes the activity
                        // when the server answers, whatever the answer.
                        addToRequestQueue(
                                requestGenerator.stopCall(call.getCallId(), CallStopReasonCode.REJECT_BY_OPERATOR, response -> {
                                    finish();
                                    dialog.dismiss();
                                }));
                    })
                    .build()
                    .show();

        } else {
            checkJoinAvailable();
        }
    }

    private void joinInApp() {
        // If the permission is missing this returns false and requests it;
        // onRequestPermissionsResult then comes back here once it is granted.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO)) {
            addToRequestQueue(
                    requestGenerator.getCall(call.getCallId(), response -> {
                        // The call is fetched again just before joining, so a call stopped since
                        // the first load is caught here; a failed fetch keeps the loaded call.
                        if (response.isOk()) {
                            call = response.getCall();
                        }

                        if (call.isStopped()) {
                            GenericUtil.showToasty(getApplicationContext(), ToastyType.ERROR,
                                    "Arama iptal olmuş durumda.").show();
                            return;
                        }

                        // The server-side join must succeed before the engine is created, so a
                        // refused join never opens an audio channel.
                        addToRequestQueue(requestGenerator.joinCall(call.getCallId(), joinResponse -> {
                            if (joinResponse.isOk()) {
                                initAgoraEngineAndJoinChannel();
                                GenericUtil.showToasty(getApplicationContext(), ToastyType.SUCCESS,
                                        "Lütfen diğer kişinin bağlanmasını bekleyin.").show();

                                if (isOperator) {
                                    voiceChatFragment = VoiceChatOperatorFragment.newInstance(call);
                                } else {
                                    voiceChatFragment = VoiceChatClientFragment.newInstance(call);
                                }

                                // Shown without a back stack entry, so back goes to
                                // onBackPressed's confirmation instead of popping the fragment.
                                showFragment(getSupportFragmentManager(), R.id.voiceCallFrameLayout, voiceChatFragment, false);

                            } else {
                                // On a refused join the activity stays open with no engine, and
                                // the user has to leave with the end button.
                                GenericUtil.showToasty(getApplicationContext(), ToastyType.ERROR,
                                        "Lütfen kapama tuşuna basın ve çıkış yapın.").show();
                            }
                        }));
                    }));
        }
    }

    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        joinChannel();
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts the system
     * request under the given code and returns false.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.i(LOG_TAG, "checkSelfPermission " + permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Logs the first grant result, or an empty string when the array is empty.
        Log.i(LOG_TAG, "onRequestPermissionsResult " + (grantResults.length > 0 ? grantResults[0] : "") + " " + requestCode);

        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                // An empty result array, as when the dialog is dismissed, counts as a denial,
                // which closes the activity.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    joinInApp();
                } else {
                    showLongToast("No permission for " + Manifest.permission.RECORD_AUDIO);
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public final void showLongToast(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VoiceChatActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void setActivityItems() {

    }

    /**
     * Back does not leave at once: it asks for confirmation and calls super.onBackPressed only
     * after the server answers the stop request.
     */
    @Override
    public void onBackPressed() {

        BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(VoiceChatActivity.this)
                .setAnimation(R.raw.question_anim)
                .setTitle("Çağrıyı sonlandırmak istiyor musunuz?")
                .setMessage("Emin misiniz?")
                .setCancelable(false)
                .setPositiveButton("Evet, sonlandır", (dialogInterface, i) -> {
                    if (isOperator) {
                        stopCall(CallStopReasonCode.CLOSED_BY_OPERATOR, response -> {
                            GenericUtil.showToasty(getApplicationContext(), ToastyType.WARNING,
                                    "Çağrı sonlandırıldı").show();
                            // Runs in the stop request's callback, so the screen closes only after
                            // the server has replied.
                            super.onBackPressed();
                        });
                    } else {
                        stopCall(CallStopReasonCode.CLOSED_BY_CLIENT, response -> {
                            GenericUtil.showToasty(getApplicationContext(), ToastyType.WARNING,
                                    "Çağrı sonlandırıldı").show();
                            super.onBackPressed();
                        });
                    }
                })
                .setNegativeButton("Hayır", (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                })
                .build();

        mBottomSheetDialog.show();
    }


    /**
     * The engine is destroyed only if it was created, and the field is set to null, so any later
     * button click returns early.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (mRtcEngine != null) {
            leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
        }
    }

    private void stopCall(CallStopReasonCode reasonCode, BaseResultListener listener) {
        addToRequestQueue(requestGenerator.stopCall(call.getCallId(), reasonCode, listener));
    }

    public void onLocalAudioMuteClicked(View view) {
        if (mRtcEngine == null) {
            return;
        }
        // The selected flag holds the mute state: the first tap selects and tints the icon and
        // mutes (true), and the second tap clears both and unmutes (false).
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        mRtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    public void onSwitchSpeakerphoneClicked(View view) {
        if (mRtcEngine == null) {
            return;
        }

        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        }

        // Uses the same view as iv, so selected turns the speakerphone on and unselected turns it
        // off.
        mRtcEngine.setEnableSpeakerphone(view.isSelected());
    }

    /**
     * Reports the side that pressed end as the reason, as onBackPressed does.
     */
    public void onEncCallClicked(View view) {

        addToRequestQueue(
                requestGenerator.stopCall(call.getCallId(), isOperator ? CallStopReasonCode.CLOSED_BY_OPERATOR : CallStopReasonCode.CLOSED_BY_CLIENT, response -> {
                    finish();
                }));
    }

    private void initializeAgoraEngine() {
        try {
            // Any creation failure is logged and then rethrown as a RuntimeException, which ends
            // the activity instead of leaving it half set up.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            // Communication profile, the channel mode for calls between the users in a channel.
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        // Token is null; the call id is the channel name both sides join, the operator id goes in
        // the optional info, and uid 0 lets the SDK assign one.
        mRtcEngine.joinChannel(null, call.getCallId(), call.getOperatorId(), 0);
    }

    private void leaveChannel() {
        if (mRtcEngine != null)
            mRtcEngine.leaveChannel();
    }

    private void onRemoteUserVoiceMuted(int uid, boolean muted) {
        // Masking with 0xFFFFFFFFL prints the uid as unsigned, so -1 shows as 4294967295.
        showLongToast(String.format(Locale.US, "user %d muted or unmuted %b", (uid & 0xFFFFFFFFL), muted));
    }

    @Override
    protected int setActivityView() {
        return R.layout.activity_voice_chat;
    }
}

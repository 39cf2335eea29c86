/*
 * Drives voice calls end to end through the app's activities and an HTTP backend. sendCallOffer
 * posts a reading with the call offer as user 1001 and records callId, which every later step
 * reads. api plays the other phone over HTTP, while waiting and inCall build the client's or the
 * teller's screen on top of that call. The assertions read the backend's record of the call.
 * MainActivity's wait runs on a real-time java.util.Timer, so the helpers at the end reach its
 * task through the Timer's own fields to read its counters or fire the next poll at once.
 */
package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.SplashActivity;
import com.melvarix.fallame.fallameandroid.activity.VoiceChatActivity;
import com.melvarix.fallame.fallameandroid.api.BaseRequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.SendFortuneResponse;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.fragment.WebMessagingFragment;
import com.melvarix.fallame.fallameandroid.fragment.voicechat.VoiceChatClientFragment;
import com.melvarix.fallame.fallameandroid.fragment.voicechat.VoiceChatOperatorFragment;
import com.melvarix.fallame.fallameandroid.util.MapperUtil;
import com.ncorti.slidetoact.SlideToActView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sun.misc.Unsafe;

/** Voice calls: the client's wait for the teller, the teller's approval and billing, the call screen. */
public class VoiceCallTest extends AppTestBase {

    /**
     * The toast the client sees when a waiting call ends without the teller joining; two tests
     * compare against it.
     */
    private static final String UNREACHABLE = "Üzgünüm, falcımıza ulaşılamıyor";

    /**
     * Set by sendCallOffer and read by every api path, backend lookup and Timer search, so each
     * test sends an offer before anything else.
     */
    private String callId;

    // ---- the client waits (MainActivity polls GET_CALL every 5 s) ----

    private MainActivity main;

    /** User 1001's main screen right after its send answered with a call, once the first poll has answered. */
    private Dialog waiting() throws Exception {
        // The screen is signed in as the client, but the offer itself goes straight over HTTP, and
        // onFortuneCreated is handed its answer as if this screen had sent it.
        signIn("1001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SendFortuneResponse sent = sendCallOffer();
        main.onFortuneCreated(sent);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(find(sheet.getWindow().getDecorView(), "Lütfen Bekleyin...") != null);
        // The counter reads 9 and the ready flag is set only once one poll has answered, so each
        // test starts from a known point in the countdown.
        waitFor("the first poll's answer", () -> ((int[]) polling("tries"))[0] == 9 && ((boolean[]) polling("isReady"))[0]);
        return sheet;
    }

    @Test
    public void theCallOpensOnceTheTellerAccepts() throws Exception {
        Dialog sheet = waiting();
        // The teller accepts over HTTP, and the sheet notices only on a later poll; hence the wait
        // for a started activity rather than a direct check.
        api("501", "/call/" + callId + "/join");
        waitFor("the next poll to open the call", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), next.getComponent().getClassName());
        // The call screen is told which call to open by the cid extra.
        assertEquals(callId, next.getStringExtra("cid"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void cancellingStopsTheCallAsRejectedByTheClient() throws Exception {
        Dialog sheet = waiting();
        // Pressing the sheet's cancel button must stop the call on the backend with the client as
        // the rejecting side.
        click(sheet.getWindow().getDecorView(), "İptal");
        waitFor("the sheet to close", () -> !sheet.isShowing());
        assertEquals("REJECT_BY_CLIENT", backend.call(callId).stopReason);
    }

    @Test
    public void aCallTheTellerRejectsClosesTheSheet() throws Exception {
        Dialog sheet = waiting();
        // The teller refuses over HTTP, then pollNow fires the Timer task at once instead of
        // waiting up to 5 s for the refusal to be seen.
        api("501", "/call/" + callId + "/stop/REJECT_BY_OPERATOR");
        pollNow();
        waitFor("the sheet to close", () -> !sheet.isShowing());
        assertEquals(UNREACHABLE, ShadowToast.getTextOfLatestToast());
        // The refusal must not open the call screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void whenTheTriesRunOutNothingMoreIsAskedEvenIfTheTellerAcceptsLate() throws Exception {
        Dialog sheet = waiting();
        ((int[]) polling("tries"))[0] = -1; // as after the ten 5 s polls
        // The teller accepts only after the countdown is spent; the poll fired next must still
        // give up with the unreachable toast.
        api("501", "/call/" + callId + "/join");
        pollNow();
        waitFor("the sheet to close", () -> !sheet.isShowing());
        assertEquals(UNREACHABLE, ShadowToast.getTextOfLatestToast());
        // A real second passes so that any poll still queued on the Timer would have had time to
        // open the call screen; none may.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- the teller's side ----

    @Test
    public void aTellerApprovesAPendingCallAndBillsTheClientUntilItsCreditRunsOut() throws Exception {
        // The offer goes out as user 1001 over HTTP before the teller signs in, so a pending call
        // already exists when the teller's main screen loads.
        sendCallOffer();
        signIn("501");
        // Granted up front so the teller's call screen does not stop at a permission request.
        grantMicrophone();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the teller's privileges", () -> UserManager.getInstance(RuntimeEnvironment.getApplication()).isCommenter());
        // Paused and resumed once the commenter state is known, so the screen's resume step runs
        // again with it before the tile is awaited.
        controller.pause().resume();
        View tile = controller.get().findViewById(R.id.pendingCallsView);
        waitFor("the pending-calls tile", tile::isShown);
        // Exactly the one call sent above is pending.
        assertEquals("1", ((TextView) tile.findViewById(R.id.textPendingCallCount)).getText().toString());
        tile.performClick();
        VoiceChatActivity voice = (VoiceChatActivity) follow(controller.get());
        // Confirming the join makes the backend mark the call READY, as checked below.
        click(dialog("Görüşmeye Katıl?"), "Onayla");
        waitFor("the teller's call screen", () -> screen(voice, R.id.voiceCallFrameLayout) instanceof VoiceChatOperatorFragment);
        assertEquals("READY", backend.call(callId).status);
        waitFor("the request's messages", () -> screen(voice, R.id.voiceCallFrameLayout).getChildFragmentManager()
                .findFragmentById(R.id.vcoWMFl) instanceof WebMessagingFragment);
        SlideToActView slider = voice.findViewById(R.id.btnStartBilling);
        // Completing the slide starts billing; the teller's screen then charges the client until
        // its credit is spent.
        slider.completeSlider();
        waitFor("the first charge", () -> backend.paidBalance("1001") == 1);
        waitFor("the out-of-credit warning", () -> ShadowToast.getTextOfLatestToast().startsWith("Müşterinin yeterli kredisi kalmadı."));
        // Two units were charged in all by the time of the warning, and the slider no longer shows
        // afterwards.
        assertEquals(2, backend.call(callId).chargedPaid);
        assertFalse(slider.isShown());
    }

    @Test
    public void aTellerRejectsACallOpenedFromItsNotification() throws Exception {
        SendFortuneResponse sent = sendCallOffer();
        signIn("501");
        // Builds the intent a call notification would carry: the request code as rid, action
        // open_call and the call as cid, which the splash screen routes to the call screen.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("rid", sent.getFortune().getCode()).putExtra("action", "open_call").putExtra("cid", callId);
        Activity voice = follow(Robolectric.buildActivity(SplashActivity.class, open).setup().get());
        // Refusing in the join dialog closes the call screen and rejects both the call and its
        // reading on the backend.
        click(dialog("Görüşmeye Katıl?"), "Reddet");
        waitFor("the call screen to close", voice::isFinishing);
        assertEquals("REJECT_BY_OPERATOR", backend.call(callId).stopReason);
        assertEquals("REJECTED", backend.fortune(sent.getFortune().getCode()).status);
    }

    // ---- the client's side and the call screen ----

    @Test
    public void theClientSeesItsCreditAfterAFirstMicrophoneGrant() throws Exception {
        sendCallOffer();
        // The teller has joined over HTTP, so the client enters a call the teller already holds.
        api("501", "/call/" + callId + "/join");
        signIn("1001");
        VoiceChatActivity voice = Robolectric.buildActivity(VoiceChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceChatActivity.class).putExtra("cid", callId)).setup().get();
        // No microphone grant has been given yet, so the screen asks first; the grant is then fed
        // back through onRequestPermissionsResult with the same request code.
        waitFor("the microphone request", () -> shadowOf(voice).getLastRequestedPermission() != null);
        grantMicrophone();
        voice.onRequestPermissionsResult(shadowOf(voice).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the client's call screen", () -> screen(voice, R.id.voiceCallFrameLayout) instanceof VoiceChatClientFragment);
        assertTrue(backend.call(callId).clientJoined);
        TextView credit = voice.findViewById(R.id.remainingPaidFortuneCount);
        // The client's credit starts at 3 on the backend.
        waitFor("the credit", () -> "3".contentEquals(credit.getText()));
        // The teller starts billing and charges over HTTP; the client's screen shows only what its
        // next credit poll reads, 1 after these two calls.
        api("501", "/call/" + callId + "/billing");
        api("501", "/call/" + callId + "/charge");
        waitFor("the next credit poll", () -> "1".contentEquals(credit.getText()));
    }

    @Test
    public void inACallTheClientMutesSwitchesTheSpeakerHearsTheOtherSideAndEnds() throws Exception {
        VoiceChatActivity voice = inCall("1001");
        // Controls are found by content description, not by id.
        View mute = described(voice, "Mikrofonu kapat"), speaker = described(voice, "Hoparlör");
        // Muting once and pressing the speaker twice leaves mute selected and the speaker toggled
        // back to unselected.
        mute.performClick();
        speaker.performClick();
        speaker.performClick();
        assertTrue(mute.isSelected());
        assertFalse(speaker.isSelected());
        // The remote user joins, then leaves; each event arrives off the main thread and must
        // still raise its toast.
        otherSide(handler -> handler.onUserJoined(7, 0));
        waitFor("the join toast", () -> "Bağlantı sağlandı, lütfen konuşmaya başlayın.".equals(ShadowToast.getTextOfLatestToast()));
        otherSide(handler -> handler.onUserOffline(7, 0));
        waitFor("the leave toast", () -> "Kullanıcı yayından çıktı.".equals(ShadowToast.getTextOfLatestToast()));
        described(voice, "Aramayı bitir").performClick();
        waitFor("the call screen to close", voice::isFinishing);
        // Ending from the client side records the client as the closer.
        assertEquals("CLOSED_BY_CLIENT", backend.call(callId).stopReason);
    }

    @Test
    public void backAsksBeforeEitherSideEndsTheCallAndLeavesItsScreen() throws Exception {
        VoiceChatActivity voice = inCall("501");
        // Answering no in the end dialog keeps the call running on the backend.
        voice.onBackPressed();
        click(dialog("Çağrıyı sonlandırmak istiyor musunuz?"), "Hayır");
        assertFalse(backend.call(callId).stopped);
        // The same screen then ends for real as the teller, and a fresh client call is ended the
        // same way.
        endWithBack(voice, "CLOSED_BY_OPERATOR");
        endWithBack(inCall("1001"), "CLOSED_BY_CLIENT");
    }

    @Test
    public void aCallScreenLeftWithItsPollOrChargeInFlightSendsNoMore() throws Exception {
        // Both sides are checked: the teller's screen polls billing with checkBilling, and the
        // client's polls credit with checkCredit.
        for (String userId : new String[]{"1001", "501"}) {
            inCall(userId);
            Fragment side = screen(calling.get(), R.id.voiceCallFrameLayout);
            // The fragment's private Handler and Runnable are read by reflection.
            Handler handler = (Handler) field(side, "handler");
            Runnable next = (Runnable) field(side, userId.equals("501") ? "checkBilling" : "checkCredit");
            // The scheduled run is removed and the Runnable run once by hand, so exactly one
            // request is in flight and no timed copy remains.
            handler.removeCallbacks(next);
            next.run();
            Thread.sleep(500); // its answer waits on the main looper
            // The activity is destroyed before its answer is handled; idling the main looper then
            // delivers that answer to the destroyed screen, which must not schedule the Runnable
            // again.
            calling.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(handler.hasCallbacks(next));
        }
    }

    @Test
    public void theTellersCallScreenIsBackAfterTheActivityIsRecreated() throws Exception {
        inCall("501");
        // Recreation must rebuild the teller's call fragment and reload the request's messages
        // into its web view.
        calling.recreate();
        waitFor("the teller's call screen", () -> screen(calling.get(), R.id.voiceCallFrameLayout) instanceof VoiceChatOperatorFragment);
        waitFor("the request's messages", () -> calling.get().findViewById(R.id.webViewChat) != null
                && shadowOf((WebView) calling.get().findViewById(R.id.webViewChat)).getLastLoadedUrl() != null);
    }

    /**
     * Back, then confirm the end in the dialog; the screen closes and the backend records the
     * given side as the closer.
     */
    private void endWithBack(VoiceChatActivity voice, String reason) {
        voice.onBackPressed();
        click(dialog("Çağrıyı sonlandırmak istiyor musunuz?"), "Evet, sonlandır");
        waitFor("the call screen to close", voice::isFinishing);
        assertEquals(reason, backend.call(callId).stopReason);
    }

    // ---- helpers ----

    /** Asks the backend over HTTP as the given user, as that user's phone would. */
    private String api(String userId, String path, String... body) throws Exception {
        // Each request gets a new session token for the user from the backend, sent in the app's
        // token header.
        HttpURLConnection c = (HttpURLConnection) new URL(BaseRequestGenerator.BASE_URL + path).openConnection();
        c.setRequestProperty(BaseRequestGenerator.HEADER_TOKEN, backend.newSession(userId));
        // With a body the request is a JSON POST; without one it stays a GET. Only the first body
        // string is sent.
        if (body.length > 0) {
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            c.getOutputStream().write(body[0].getBytes(StandardCharsets.UTF_8));
        }
        // Codes of 400 and above are read from the error stream, so a failed request returns its
        // body instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** User 1001 sends a Tarot reading with the voice-call offer to teller FT01; the backend makes a NEW call. */
    private SendFortuneResponse sendCallOffer() throws Exception {
        // The body asks for one tarot card for teller FT01 with no media; the answer is parsed
        // with the app's Gson setup.
        SendFortuneResponse sent = MapperUtil.gson().fromJson(api("1001", "/fortune/send", "{\"fortuneType\":\"TAROT\","
                + "\"requestMasterType\":\"V\",\"requestSlaveType\":\"C\",\"ftc\":\"FT01\",\"cards\":[\"T00\"],\"media\":[]}"),
                SendFortuneResponse.class);
        // Kept for the rest of the test; sending again replaces it.
        callId = sent.getCallId();
        return sent;
    }

    private static void grantMicrophone() {
        // Granted on the application, so every activity built after this sees the microphone as
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The controller of the latest inCall screen, kept so tests can recreate or destroy that
     * screen.
     */
    private ActivityController<VoiceChatActivity> calling;

    /** The call screen of the user, joined: the teller approves, the client comes after the teller. */
    private VoiceChatActivity inCall(String userId) throws Exception {
        sendCallOffer();
        // For the client, the teller joins over HTTP first; the teller itself confirms in the join
        // dialog below.
        if (!userId.equals("501")) {
            api("501", "/call/" + callId + "/join");
        }
        signIn(userId);
        grantMicrophone();
        calling = Robolectric.buildActivity(VoiceChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceChatActivity.class).putExtra("cid", callId)).setup();
        VoiceChatActivity voice = calling.get();
        if (userId.equals("501")) {
            click(dialog("Görüşmeye Katıl?"), "Onayla");
        }
        // Either side's fragment counts here; tests that need one side check its type themselves.
        waitFor("the call screen", () -> screen(voice, R.id.voiceCallFrameLayout) != null);
        return voice;
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // Only fields declared on the object's own class are found, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Fragment screen(VoiceChatActivity voice, int frame) {
        return voice.getSupportFragmentManager().findFragmentById(frame);
    }

    /** The content of the latest dialog, once it shows the text. */
    private static View dialog(String text) {
        // Waits until the latest dialog holds the text, since dialogs here open only after network
        // answers.
        waitFor("\"" + text + "\"", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View described(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Throws if no view has the description.
        return found.get(0);
    }

    /** Plays the other phone: the engine reports its join or leave from an engine thread, as Agora does. */
    private static void otherSide(Consumer<IRtcEngineEventHandler> event) throws Exception {
        // The engine class's static instance and that instance's handler field are read by
        // reflection.
        Field instance = RtcEngine.class.getDeclaredField("instance"), handler = RtcEngine.class.getDeclaredField("handler");
        instance.setAccessible(true);
        handler.setAccessible(true);
        IRtcEngineEventHandler h = (IRtcEngineEventHandler) handler.get(instance.get(null));
        // The event runs on its own thread named rtc-engine, and join waits for it, so the
        // callback has returned before the test goes on.
        Thread engine = new Thread(() -> event.accept(h), "rtc-engine");
        engine.start();
        engine.join();
    }

    // MainActivity polls from a java.util.Timer on real time. These reach its task in the Timer's
    // queue (JDK-internal fields, read with Unsafe) to read its counters or run the next poll now.

    private static final Unsafe UNSAFE;

    static {
        try {
            // Unsafe offers no public way in for application classes, so its single instance is
            // read from the private static field theUnsafe.
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            // Failing here fails class loading, so no test runs without it.
            throw new AssertionError(e);
        }
    }

    private static Object read(Object o, String name) throws NoSuchFieldException {
        // Reads through a field offset instead of setAccessible, which the java.base module can
        // refuse for java.util's private fields.
        return UNSAFE.getObject(o, UNSAFE.objectFieldOffset(o.getClass().getDeclaredField(name)));
    }

    private static Object captured(Object task, String local) throws ReflectiveOperationException {
        // Captured locals are read from the task's field named val$ followed by the local's name.
        Field f = task.getClass().getDeclaredField("val$" + local);
        f.setAccessible(true);
        return f.get(task);
    }

    /** The queue of the Timer whose task polls this test's call. */
    private Object timerQueue() throws ReflectiveOperationException {
        // Every live thread is scanned for a Timer thread; there may be several Timers, so each is
        // checked in turn.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("java.util.TimerThread")) {
                // The Timer queue's array keeps the task due next at index 1, and only that slot
                // is looked at.
                Object queue = read(t, "queue"), task = ((Object[]) read(queue, "queue"))[1];
                // A task is accepted only if its class is enclosed by MainActivity and its
                // captured callId is this test's call.
                if (task != null && task.getClass().getEnclosingClass() == MainActivity.class && callId.equals(captured(task, "callId"))) {
                    return queue;
                }
            }
        }
        // Thrown when no Timer's next task polls this call.
        throw new AssertionError("no call polling");
    }

    /** A local the polling task captured ("tries", "isReady"). */
    private Object polling(String local) {
        try {
            // The captured values are arrays, so writing an element, as one test does for tries,
            // changes what the task itself reads next.
            return captured(((Object[]) read(timerQueue(), "queue"))[1], local);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the polling task now instead of at its next 5 s tick. */
    private void pollNow() throws Exception {
        Object queue = timerQueue();
        // The queue's monitor is what the Timer thread waits on; holding it keeps the change in
        // step with that thread and is required for notify.
        synchronized (queue) {
            // Moving the head task's next run time to now and waking the thread makes it run that
            // task at once; the task stays at index 1 because it was already due first.
            UNSAFE.putLong(((Object[]) read(queue, "queue"))[1],
                    UNSAFE.objectFieldOffset(TimerTask.class.getDeclaredField("nextExecutionTime")), System.currentTimeMillis());
            queue.notify();
        }
    }
}

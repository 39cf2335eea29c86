/*
 * Exercises the My fortunes list and the screens it opens, using requests created directly over
 * HTTP against the test backend instead of through the app's send flow. http opens a new session
 * for the given user on each call; send stores a request for user 1001, and tellerSays posts a
 * message as teller 501. main starts the app for a user, and list, tapCard and waitForFortune walk
 * from the drawer to a row's card and then to the opened fortune. Backend objects are read
 * directly to check what the app wrote, such as votes, hidden flags, unread counts and message
 * senders. Settings such as messagingMode are changed before the app starts so it picks the native
 * or web chat.
 */
package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.SplashActivity;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.UploadMediaRequest;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.fragment.WebMessagingFragment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A user's fortunes: the list, one fortune, its chat (native and web), hiding, voting; a commenter's lists. */
public class MyFortunesTest extends AppTestBase {

    /**
     * The default request, used by send(): a YILDIZNAME fortune with text master and slave types
     * and no payment type or media.
     */
    private static final String YILDIZNAME = "{\"fortuneType\":\"YILDIZNAME\",\"requestMasterType\":\"T\",\"requestSlaveType\":\"T\"}";

    /** Calls the backend over HTTP as the given user (a new session) and answers the body. */
    private String http(String method, String userId, String path, String body) {
        try {
            // A path that already holds a full URL (such as a loaded web chat URL) is used as it
            // is; otherwise it is joined to the backend's base URL.
            HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : backend.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (userId != null) {
                // Each call opens a new session; with a null user no token is sent, which is how
                // pages that carry their token as ftok in the URL are fetched.
                c.setRequestProperty("x-access-token", backend.newSession(userId));
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Only the success stream is read, so an error status surfaces as an exception.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any connection or HTTP failure is turned into a failed test.
            throw new AssertionError(e);
        }
    }

    /** Stores a fortune request of user 1001 through SEND_FORTUNE; it goes to FT01 (user 501). */
    private JsonObject send(String request) {
        // The whole response is parsed; callers read "fortune.code" and, for calls, "callId".
        return JsonParser.parseString(http("POST", "1001", "/fortune/send", request)).getAsJsonObject();
    }

    private String send() {
        return send(YILDIZNAME).getAsJsonObject("fortune").get("code").getAsString();
    }

    private void tellerSays(String code, String message) {
        // A message starting with "{" is sent as it is (as with the voice message); any other text
        // is placed into a text message without escaping, so it must already be valid inside a
        // JSON string.
        http("POST", "501", "/message/send/" + code, message.startsWith("{") ? message : "{\"type\":\"text\",\"context\":\"" + message + "\"}");
    }

    private MainActivity main(String userId) {
        signIn(userId);
        // follow moves from the splash to the activity it starts and returns that activity.
        return (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Opens My fortunes from the drawer and waits for the text (a row's code) to show. */
    private View list(MainActivity main, String shown) {
        main.findViewById(R.id.menuMyFortunes).performClick();
        // Idling runs the fragment change the drawer click posted, before waiting for the row.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        waitFor(shown, () -> find(root, shown) != null);
        return root;
    }

    /** Taps a row's menu card (the first row's when several show). */
    private static void tapCard(View root, String text) {
        ((View) find(root, text).getParent()).performClick();
    }

    private static void waitForFortune(MainActivity main, String code) {
        // The wait needs both the fortune page showing this code and the latest dialog closed, so
        // the page has finished loading.
        waitFor("fortune " + code, () -> main.findViewById(R.id.fortuneCodeMf) != null
                && code.contentEquals(((TextView) main.findViewById(R.id.fortuneCodeMf)).getText())
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The text field of the chat's MessageInput. */
    private static EditText findEdit(View input) {
        // Depends on the MessageInput's layout, which holds its EditText as the first child.
        return (EditText) ((ViewGroup) input).getChildAt(0);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Lets the app run a while with nothing to wait for. */
    private static void settle() {
        // The end time is fixed once, so the wait polls the app for 1.5 seconds and then returns.
        long end = System.currentTimeMillis() + 1500;
        waitFor("a while", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void theListShowsEachRequestAndOpensItsWebChat() {
        // A free COFFEE request with four media files; it gets one teller message, and a newer
        // plain request is sent beside it.
        String code = send("{\"fortuneType\":\"COFFEE\",\"requestMasterType\":\"T\",\"requestSlaveType\":\"T\",\"offerPaymentType\":\"F\","
                + "\"media\":[{\"identifier\":\"dfm-1\"},{\"identifier\":\"dfm-2\"},{\"identifier\":\"dfm-3\"},{\"identifier\":\"dfm-4\"}]}")
                .getAsJsonObject("fortune").get("code").getAsString();
        String newer = send();
        tellerSays(code, "Yolunuz açık.");
        MainActivity main = main("1001");
        View root = list(main, code);
        // The row is two levels above the code's text; inside it the test checks the interaction
        // status, the relative time, the bonus label and the unread count of 1.
        View row = (View) find(root, code).getParent().getParent();
        assertTrue(find(row, main.getString(R.string.status_interaction)) != null);
        assertTrue(find(row, "biraz önce") != null);
        assertTrue(find(row, "\uD83C\uDD93 Bonus") != null);
        assertTrue(find(row, "1") != null);
        View newerRow = (View) find(root, newer).getParent().getParent();
        assertTrue(find(newerRow, main.getString(R.string.status_pending)) != null);
        assertTrue(find(newerRow, "\uD83D\uDC51 Ücretli") != null);
        // The newer request has no teller message, so its unread badge is hidden.
        assertFalse(newerRow.findViewById(R.id.tvPendingMessages).isShown());

        tapCard((View) row.getParent(), "Mesajlar");
        waitForFortune(main, code);
        assertTrue(main.findViewById(R.id.messagingFrameLayout).isShown());
        String url = shadowOf((WebView) main.findViewById(R.id.webViewChat)).getLastLoadedUrl();
        String token = UserManager.getInstance(main).apiToken();
        // The web chat URL carries the user's API token as ftok, so the page needs no header.
        assertEquals(RequestGenerator.BASE_URL + "/fui/client/request-messages/" + code + "?ftok=" + token, url);
        String page = http("GET", null, url, null);
        // Fetching that URL without a session returns the teller's message and the last media file
        // as an image served from /file/.
        assertTrue(page.contains("Yolunuz açık.") && page.contains("<img width=\"96\" src=\"/file/dfm-4\">"));
        // Bytes 1 to 3 of a PNG file spell "PNG", so this shows the file route returns the stored
        // image.
        assertTrue(http("GET", null, RequestGenerator.createFileGetUrl("dfm-4"), null).startsWith("PNG", 1));
        // Opening the chat marks the message as read, and reopening the list removes the row's
        // unread "1".
        assertEquals(0, backend.fortune(code).unreadByUser);

        list(main, code);
        assertNull(find((View) find(root, code).getParent().getParent(), "1"));
    }

    @Test
    public void anInfoRowAndARowOfAnUnknownTypeShowAndAReusedRowShowsItsStatusAgain() {
        String plain = send(), info = send(), unknown = send();
        // The types are changed in the backend after sending: AR gives an info row, and PALM gives
        // a type the list does not know.
        backend.fortune(unknown).fortuneType = "PALM";
        backend.fortune(info).fortuneType = "AR";
        MainActivity main = main("501");
        // Only a commenter gets the waiting list that holds these requests.
        waitFor("the commenter privilege", () -> UserManager.getInstance(main).isCommenter());
        View root = list(main, unknown);
        assertTrue(find(root, "Fallame Bilgilendirme") != null);
        // The info row leaves the waiting list; the plain row takes its place in the same holder.
        backend.fortune(info).answered = true;
        // Tapping T9 reloads the waiting list after the info request is marked answered.
        click(root, "T9");
        waitFor("the list without the info row", () -> find(root, "Fallame Bilgilendirme") == null && find(root, plain) != null);
        // The plain row must show its own pending status, not what the info row left in the reused
        // holder.
        assertTrue(find((View) find(root, plain).getParent().getParent(), main.getString(R.string.status_pending)) != null);
    }

    @Test
    public void leavingWithinASecondOfTheFortunesAnswerAndAfterItsChatLeavesNothingBehind() {
        String code = send();
        signIn("1001");
        // A controller is kept so the activity can be paused, stopped and destroyed while work is
        // still pending.
        ActivityController<MainActivity> controller = MainScreenTest.start();
        tapCard(list(controller.get(), code), "Mesajlar");
        // The answer arrives while the clock stands; the screen would apply it a second later.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            // idle runs only the tasks that are due, so work posted with a delay stays queued when
            // the activity is destroyed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
        // The pending work gets time to run after the destroy; a crash here fails the test.
        settle();

        MainActivity main = MainScreenTest.start().get();
        tapCard(list(main, code), "Mesajlar");
        waitForFortune(main, code);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After going back from a fresh chat, no WebMessagingFragment may remain among the page's
        // fragments.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(WebMessagingFragment.class::isInstance));
    }

    @Test
    public void aNotificationOpensItsFortuneAndARejectedOneShowsAsRejected() {
        // A Tarot voice call with no named teller; the response holds both the request's code and
        // its callId.
        JsonObject call = send("{\"fortuneType\":\"TAROT\",\"requestMasterType\":\"V\",\"requestSlaveType\":\"C\",\"cards\":[\"T00\"]}");
        String code = call.getAsJsonObject("fortune").get("code").getAsString();
        // Teller 501 stops the call with REJECT_BY_OPERATOR before the user opens the app.
        http("GET", "501", "/call/" + call.get("callId").getAsString() + "/stop/REJECT_BY_OPERATOR", null);
        signIn("1001");
        // A notification's "rid" extra on the splash intent opens that request directly.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("rid", code);
        MainActivity main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class, notification).setup().get());
        waitForFortune(main, code);
        // A rejected request shows the rejected title and the fallameOnIt layout, with the chat
        // hidden.
        assertEquals(main.getString(R.string.my_fortune_rejected), text(main, R.id.fallameWorkTitle));
        assertTrue(main.findViewById(R.id.fallameOnItLayout).isShown());
        assertFalse(main.findViewById(R.id.messagingFrameLayout).isShown());
    }

    @Test
    public void theNativeChatPagesNewestFirstPlaysAVoiceAndSendsAText() throws Exception {
        backend.settings().addProperty("messagingMode", "NATIVE");
        String code = send();
        signIn("1001");
        File recording = File.createTempFile("voice", ".mp4");
        // The temp file holds only the start of an MP4 ftyp box, enough to upload as a voice file.
        Files.write(recording.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Uploads with the app's own RequestGenerator while 1001 is signed in, and keeps the
        // returned file code.
        String voice = RequestGenerator.builder().context(RuntimeEnvironment.getApplication()).build()
                .uploadVoice(UploadMediaRequest.builder().key("file").file(recording).build()).getCode();
        // The voice goes first and ten texts follow, so the voice is the oldest of eleven messages
        // and lands on the second page.
        tellerSays(code, "{\"type\":\"voice\",\"voice\":\"" + voice + "\"}");
        for (int i = 1; i <= 10; i++) {
            tellerSays(code, "Mesaj " + i);
        }
        MainActivity main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        tapCard(list(main, code), "Mesajlar");
        waitForFortune(main, code);
        RecyclerView messages = main.findViewById(R.id.messagesList);
        // The first page holds ten messages; scrolling to its end loads the second page, which has
        // one (the voice), for eleven.
        waitFor("the first page", () -> messages.getAdapter().getItemCount() == 10);
        assertTrue(find(messages, "Mesaj 10") != null);
        messages.scrollToPosition(9);
        waitFor("the second page", () -> messages.getAdapter().getItemCount() == 11);
        messages.scrollToPosition(10);
        waitFor("the voice row", () -> find(messages, voice) != null);

        String url = RequestGenerator.createFileGetUrl(voice);
        // Registers a 1000 ms duration with no prepare delay for the voice's URL, so the shadow
        // MediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((View) find(messages, voice).getParent().getParent()).performClick();
        View audio = main.findViewById(R.id.audioViewer);
        // The audio viewer showing "Pause" means playback has started.
        waitFor("the voice playing", () -> find(audio, "Pause") != null);

        View input = main.findViewById(R.id.mInput);
        // The first Send has an empty field and must add nothing; only the second adds a row, so
        // the count goes from 11 to 12.
        click(input, "Send");
        findEdit(input).setText("Teşekkürler");
        click(input, "Send");
        waitFor("the sent text", () -> messages.getAdapter().getItemCount() == 12);
        messages.scrollToPosition(0);
        waitFor("the sent text shown", () -> find(messages, "Teşekkürler") != null);
        assertEquals(12, backend.fortune(code).messages.size());
        // Index 11 is the twelfth, newest message, and it must come from the requester.
        assertEquals("1001", backend.fortune(code).messages.get(11).fromUser);
    }

    @Test
    public void pagingStopsAtTheRequestsMessageCount() {
        backend.settings().addProperty("messagingMode", "NATIVE");
        // A 600 000 ms ping means no periodic refresh is expected during the test, so only paging
        // could add rows.
        backend.settings().addProperty("messaging_ping_duration", 600_000);
        String code = send();
        for (int i = 1; i <= 10; i++) {
            // Tall rows: the oldest is bound only when the user scrolls to it.
            tellerSays(code, "Mesaj " + i + "\\n".repeat(30));
        }
        MainActivity main = main("1001");
        tapCard(list(main, code), "Mesajlar");
        waitForFortune(main, code);
        RecyclerView messages = main.findViewById(R.id.messagesList);
        waitFor("the first page", () -> messages.getAdapter().getItemCount() == 10);
        // The eleventh message arrives after the first page loaded, and scrolling to the end must
        // not fetch another page, since the request's message count was already reached.
        tellerSays(code, "Mesaj 11");
        messages.scrollToPosition(9);
        settle();
        // After settling, still ten rows: scrolling to the end fetched no further page.
        assertEquals(10, messages.getAdapter().getItemCount());
    }

    @Test
    public void theWebChatUploadsARecordedVoiceIntoThePageAndTrustsOnlyItsOwnOrigin() throws Exception {
        String code = send();
        MainActivity main = main("1001");
        tapCard(list(main, code), "Mesajlar");
        waitForFortune(main, code);
        WebView web = main.findViewById(R.id.webViewChat);
        // The page served to the web chat defines voiceRecorded, which the app calls after an
        // upload.
        assertTrue(http("GET", null, shadowOf(web).getLastLoadedUrl(), null).contains("function voiceRecorded(fileCode)"));

        // Only the page's own origin (http, localhost, port 8089) is granted the microphone;
        // another port or the https scheme is denied.
        assertEquals("grant", permission(web, "http://localhost:8089/"));
        assertEquals("deny", permission(web, "http://localhost:9999"));
        assertEquals("deny", permission(web, "https://localhost:8089"));
        // Links inside the origin load in the WebView; outside links are taken over and opened
        // with an intent holding the URL.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8089/fui/client/help"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));
        assertEquals("https://example.com/", shadowOf(main).getNextStartedActivity().getDataString());

        // Recording needs these permissions granted before the bridge can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WebMessagingFragment.WebAppInterface bridge = (WebMessagingFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        bridge.startNativeRecording();
        // What the microphone would have recorded.
        WebMessagingFragment chat = (WebMessagingFragment) main.getSupportFragmentManager().findFragmentById(R.id.dashboardFrame)
                .getChildFragmentManager().findFragmentById(R.id.messagingFrameLayout);
        // The private temp path is read by reflection so the test can write the bytes the
        // microphone would have produced.
        Field file = WebMessagingFragment.class.getDeclaredField("temporaryAudioFileName");
        file.setAccessible(true);
        byte[] recorded = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};
        Files.write(new File((String) file.get(chat)).toPath(), recorded);
        bridge.stopNativeRecording();
        // After stopping, the fragment uploads the file and calls voiceRecorded('<code>') in the
        // page; splitting on the quote gives the code.
        waitFor("the page told", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("voiceRecorded('"));
        String voice = shadowOf(web).getLastEvaluatedJavascript().split("'")[1];
        // The backend must hold exactly the recorded bytes under that code.
        assertArrayEquals(recorded, backend.file(voice));
    }

    /** What the chat's WebChromeClient answers to the page origin's request for the microphone. */
    private static String permission(WebView web, String origin) {
        // A one-element array lets the anonymous request store its answer; the value stays null if
        // neither grant nor deny is called during onPermissionRequest.
        String[] answer = {null};
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                answer[0] = "grant";
            }

            @Override
            public void deny() {
                answer[0] = "deny";
            }
        });
        return answer[0];
    }

    @Test
    public void aConfirmedDeleteHidesTheFortuneFromTheList() {
        // Two requests: hidden is deleted from its fortune page, and kept shows that the list came
        // back.
        String kept = send(), hidden = send();
        MainActivity main = main("1001");
        tapCard(list(main, hidden), "Mesajlar");
        waitForFortune(main, hidden);
        click(main.getWindow().getDecorView(), "Sil");
        // The positive button confirms the delete; the request must leave the list and be flagged
        // hidden in the backend.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View root = main.getWindow().getDecorView();
        waitFor("the list again", () -> find(root, kept) != null);
        assertNull(find(root, hidden));
        assertTrue(backend.fortune(hidden).hidden);
    }

    @Test
    public void anAnsweredFortuneIsVotedOnceWithARatingAndAComment() {
        String code = send();
        tellerSays(code, "Yolunuz açık.");
        MainActivity main = main("1001");
        View root = list(main, code);
        // A vote without a rating is refused as invalid; a rated vote is stored in upper case with
        // its comment; a second vote is refused and leaves the first in place.
        vote(root, null, "");
        assertEquals("Geçersiz oy.", ShadowToast.getTextOfLatestToast());
        vote(root, "Amazing", "Çok doğru çıktı");
        assertEquals("Teşekkür ederiz, yorumunuz mutlaka değerlendirilecektir ❤️", ShadowToast.getTextOfLatestToast());
        assertEquals("AMAZING", backend.fortune(code).vote);
        assertEquals("Çok doğru çıktı", backend.fortune(code).voteComment);
        vote(root, "Awful", "");
        assertEquals("Bu fala zaten oy verdiniz.", ShadowToast.getTextOfLatestToast());
        assertEquals("AMAZING", backend.fortune(code).vote);
        // The teller's point: the seed's AMAZING (5) and MEH (3), and this AMAZING (5).
        String tellers = http("GET", "1001", "/v1/fortune-tellers?fType=YILDIZNAME&requestMasterType=T&requestSlaveType=T", null);
        // (5 + 3 + 5) / 3 = 4.33, shown as 4.3, and the list of comments starts with this vote's
        // comment.
        assertTrue(tellers.contains("\"point\":4.3,\"vote\":{\"comments\":[{\"voteComment\":\"Çok doğru çıktı\"}"));
    }

    private static void vote(View root, String rating, String comment) {
        // Clearing the toasts makes the wait below see only this vote's answer.
        ShadowToast.reset();
        tapCard(root, "Değerlendir");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The form's root view is searched so that the rating label and the send button can be
        // clicked by their text.
        View form = dialog.findViewById(R.id.voteSRView).getRootView();
        if (rating != null) {
            click(form, rating);
        }
        ((EditText) dialog.findViewById(R.id.editVoteComment)).setText(comment);
        click(form, "Gönder");
        // Waits for both the toast and the dialog closing, so the next vote opens a new dialog.
        waitFor("the vote's answer", () -> ShadowToast.getTextOfLatestToast() != null && !dialog.isShowing());
    }

    @Test
    public void aCommenterListsTheRequestsSentToThemAndAnswersOne() {
        // Native mode lets the teller answer through the MessageInput.
        backend.settings().addProperty("messagingMode", "NATIVE");
        String code = send();
        MainActivity main = main("501");
        waitFor("the commenter privilege", () -> UserManager.getInstance(main).isCommenter());
        View root = list(main, code);
        // A commenter gets the bottom tabs; T8 starts out empty, and T9 lists the waiting request.
        assertTrue(main.findViewById(R.id.bottomCommenter).isShown());
        click(root, "T8");
        waitFor("the answered list", () -> find(root, "Hiç Talep Bulunamadı!") != null);
        click(root, "T9");
        waitFor("the waiting list", () -> find(root, code) != null);

        tapCard(root, "Mesajlar");
        waitForFortune(main, code);
        View input = main.findViewById(R.id.mInput);
        findEdit(input).setText("Yolunuz açık.");
        click(input, "Send");
        // The teller's reply moves the request to INTERACTION and leaves one message unread by the
        // requester.
        waitFor("the request in interaction", () -> "INTERACTION".equals(backend.fortune(code).status));
        assertEquals(1, backend.fortune(code).unreadByUser);
        // Reopening the list waits for the empty notice, since the answered request has left the
        // waiting list; T8 then shows it.
        list(main, "Hiç Talep Bulunamadı!");
        click(root, "T8");
        waitFor("the answered list", () -> find(root, code) != null);

        MainActivity requester = main("1001");
        list(requester, code);
        // The requester's row shows one unread message.
        assertEquals("1", text(requester, R.id.tvPendingMessages));
    }
}

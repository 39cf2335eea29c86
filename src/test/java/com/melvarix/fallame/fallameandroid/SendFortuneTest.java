/*
 * Drives the app's screens under Robolectric to send each kind of fortune and checks what the test
 * backend receives. Helpers sign a user in, reach the main screen once its balances are stored,
 * fill the profile preferences, and press views by text, either through a click or through a real
 * touch on the laid-out window. Photos reach the coffee form as a camera or gallery result, and
 * the media store used by the trouble screen is replaced by an in-memory provider. Each test then
 * waits for the backend to hold the fortune and checks its fields, files and the user's free and
 * paid balances.
 */
package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.SplashActivity;
import com.melvarix.fallame.fallameandroid.activity.TroubleFixerActivity;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.fragment.MainFragment;
import com.melvarix.fallame.fallameandroid.fragment.PaymentFragment;
import com.melvarix.fallame.fallameandroid.fragment.WebDialogFragment;
import com.melvarix.fallame.fallameandroid.fragment.katina.KatinaPersonalDataFragment;
import com.melvarix.fallame.fallameandroid.fragment.troublefixer.TFPalmPhotoFragment;
import com.melvarix.fallame.fallameandroid.fragment.troublefixer.TFTopicSelectionFragment;
import com.melvarix.fallame.fallameandroid.fragment.yildizname.YildiznamePersonalDataFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Sending a fortune from the main page tile to the backend, for each fortune type. */
public class SendFortuneTest extends AppTestBase {

    /**
     * Requested together in this order; the camera test checks that a photo asks for all three
     * whenever any one is missing.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The Robolectric application, which also backs the preferences and the content resolver used
     * to write camera output.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The main screen of a signed-in user, once the header knows the balances. */
    private MainActivity main(String userId) {
        // The session must be stored before the splash starts, because the splash decides the next
        // screen from it.
        signIn(userId);
        MainActivity main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The -1 default keeps the wait going until the header has stored the free balance and it
        // equals the backend's.
        waitFor("balances", () -> pref().getFloat(PreferenceType.LAST_FREE_BALANCE, -1) == backend.freeBalance(userId));
        return main;
    }

    private AppPreference pref() {
        return AppPreference.getInstance(app);
    }

    /** The profile fields as the screens' pickers store them. */
    private void profile() {
        // A full profile, so the coffee and personal data forms do not refuse to send; the birth
        // date's time of day is later replaced by the picked birth time.
        pref().save(PreferenceType.PROFILE_NAME, "Ayşe").save(PreferenceType.PROFILE_SURNAME, "Yılmaz")
                .save(PreferenceType.PROFILE_GENDER, "F").save(PreferenceType.PROFILE_MARITAL_STATUS, "S")
                .save(PreferenceType.PROFILE_JOB, "W").save(PreferenceType.PROFILE_FORTUNE_TOPIC, "M")
                .save(PreferenceType.PROFILE_BIRTH_DATE, new DateTime(1990, 5, 17, 1, 1).getMillis());
    }

    /** Waits until the text shows and gives the window's root. */
    private static View show(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        // Polls until a view with the text exists in the window, so callers can look it up
        // straight after a screen change.
        waitFor("\"" + text + "\"", () -> find(root, text) != null);
        return root;
    }

    /** Taps the text as a finger would: scrolled into sight, a press and release at its place on the laid-out screen. */
    private static void tap(View root, String text) {
        // Lets pending layout and scrolling run for a while, so the view has a size and position
        // before it is found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = find(root, text);
        // Asks any scrolling parent to bring the whole view into the window, so the touch point
        // falls on it rather than outside the visible area.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch goes to the centre of the view, in window coordinates.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent to the root rather than to the view, so hit-testing runs through the hierarchy and
        // a covering or disabled view would stop the press, unlike performClick.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press, which keeps it a short tap rather than a long
        // press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers and fragment transactions that the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, String text) {
        tap(show(a, text), text);
    }

    /**
     * Polls until the fragment in the given container is of the given class; an empty container
     * never matches.
     */
    private static void waitForScreen(FragmentActivity a, int frame, Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(a.getSupportFragmentManager().findFragmentById(frame)));
    }

    /** From the personal data screen: the written offer if there is a choice, then the first teller's "Gönder". */
    private static void offerAndTeller(Activity a, boolean choice) {
        // The first "Gönder" leaves the personal data form; the teller's "Gönder" comes only after
        // the offer list.
        click(show(a, "Gönder"), "Gönder");
        if (choice) {
            // With no choice of offer the screen goes straight to the teller list, so the offer
            // step is skipped.
            click(show(a, "Yazılı Yorum"), "Seç");
        }
        // A real touch is used for the teller's button, so it must be visible and reachable on the
        // laid-out list.
        tap(show(a, "Falcı Zeynep"), "Gönder");
    }

    private Store.Fortune sent(String userId) {
        return sent(userId, 1);
    }

    /** The user's n-th fortune, once the backend has it. */
    private Store.Fortune sent(String userId, int n) {
        // Waits until the user has at least n fortunes; n counts from 1, so the second fortune is
        // sent(userId, 2).
        waitFor("the fortune", () -> backend.fortunesOf(userId).size() >= n);
        return backend.fortunesOf(userId).get(n - 1);
    }

    /** From the coffee form: "Falımı Gönder", the written offer, then the first teller's "Gönder". */
    private static void sendCoffee(MainActivity main) {
        click(show(main, "Falımı Gönder"), "Falımı Gönder");
        click(show(main, "Yazılı Yorum"), "Seç");
        tap(show(main, "Falcı Zeynep"), "Gönder");
    }

    private void assertMainPageAfter(MainActivity main, Store.Fortune fortune) {
        waitForScreen(main, R.id.dashboardFrame, MainFragment.class);
        // The send ends with a toast naming the code the backend gave the fortune.
        assertEquals(fortune.code + " oluşturuldu \uD83D\uDC4D", ShadowToast.getTextOfLatestToast());
    }

    private File photo(byte[] bytes) throws Exception {
        // The file lies in the app's cache directory, so its file Uri can be read back by the app
        // as a gallery result.
        File file = File.createTempFile("cup", ".png", app.getCacheDir());
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A PNG of one colour, as a camera writes a decodable image. */
    private static byte[] image(int rgb) throws Exception {
        // Each 8 by 8 image gets the given colour only at its first pixel, which is enough for the
        // three camera images to differ, and ImageIO writes a PNG the app can decode into a
        // thumbnail.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Opens the slot's sheet and picks the given source there. */
    private static void pick(MainActivity main, int slot, int source) {
        main.findViewById(slot).performClick();
        // The sheet is taken as the latest dialog, so it must be the one just opened by the slot's
        // click.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(source).performClick();
    }

    /**
     * Four slots, so cups takes at most four photos; a fifth would index past the array.
     */
    private static final int[] SLOTS = {R.id.firstPhotoLayout, R.id.secondPhotoLayout, R.id.thirdPhotoLayout, R.id.fourthPhotoLayout};

    /** Puts the photos into the first slots, from the gallery or from the camera, which writes into the file it is given. */
    private void cups(MainActivity main, int source, byte[]... photos) throws Exception {
        // Photo i goes into slot i, so the uploaded media keep the order of the given photos.
        for (int i = 0; i < photos.length; i++) {
            pick(main, SLOTS[i], source);
            // The app starts the picker for a result; the intent is taken from the shadow so the
            // same request can be answered.
            Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
            Intent result = null;
            if (source == R.id.cameraLayout) {
                // As a camera does, the bytes are written into the output Uri the app put on its
                // intent, and the result then carries no data.
                try (OutputStream out = app.getContentResolver().openOutputStream(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    out.write(photos[i]);
                }
            } else {
                // The gallery answers with the picked file's Uri as the result data.
                result = new Intent().setData(Uri.fromFile(photo(photos[i])));
            }
            // Delivers the result with RESULT_OK, as if the user had picked or taken the photo.
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
        }
    }

    @Test
    public void aCoffeeFortuneWithGalleryPhotosIsSentAndPaidInGold() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        MainActivity main = main("1001");
        profile();
        tap(main, "Kahve Falı");
        View root = show(main, "Falımı Gönder");
        // Arbitrary small byte arrays, compared byte for byte with the uploaded files, so the app
        // must send gallery files unchanged.
        byte[][] photos = {{(byte) 0xff, (byte) 0xd8, 1}, {(byte) 0x89, 'P', 'N', 'G', 2}, {(byte) 0x89, 'P', 'N', 'G', 3}};
        cups(main, R.id.galleryLayout, photos);

        click(root, "Falımı Gönder");
        click(show(main, "Yazılı Yorum"), "Detaylar");
        // Tapping "Detaylar" opens a web dialog fragment found by its tag; its view exists only
        // once the dialog has been created.
        WebDialogFragment details = (WebDialogFragment) main.getSupportFragmentManager().findFragmentByTag(WebDialogFragment.TAG);
        waitFor("the details page", () -> details.getView() != null);
        // The details page of the written offer is loaded from the backend's file path.
        assertEquals(backend.baseUrl() + "/file/img-offer-text",
                shadowOf((android.webkit.WebView) details.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        details.dismiss();
        click(root, "Seç");
        tap(show(main, "Falcı Zeynep"), "Yorumlar");
        // "Yorumlar" opens an alert dialog titled with the teller's name.
        assertEquals("Falcı Zeynep", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The offer's price of 300 gold is shown before sending.
        assertTrue(find(root, "300") != null && find(root, "altın") != null);
        tap(root, "Gönder");

        Store.Fortune fortune = sent("1001");
        assertMainPageAfter(main, fortune);
        // The topic "M" comes from the profile's fortune topic; payment type "F" is what is sent
        // when the free gold covers the price.
        assertEquals(Arrays.asList("COFFEE", "FT01", "T", "M", "F"),
                Arrays.asList(fortune.fortuneType, fortune.ftc, fortune.requestSlaveType, fortune.topic, fortune.paymentType));
        assertEquals(3, fortune.media.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(photos[i], backend.file(fortune.media.get(i)));
        }
        // The 300 gold shown is taken from the free balance, leaving 700, and the paid balance
        // stays at 3.
        assertEquals(700, backend.freeBalance("1001"));
        assertEquals(3, backend.paidBalance("1001"));
    }

    private void assertRefused(MainActivity main, View root) {
        // Noting the latest dialog first lets the wait see a new dialog even when an earlier one
        // exists.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(root, "Falımı Gönder");
        waitFor("the missing data dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // The refusal dialog is titled with the missing_data string.
        assertEquals(main.getString(R.string.missing_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void drinkForMeStandsInForThePhotosWhileTheProfileIsStillCheckedAndFalcikPays() {
        // With 900 of the free gold spent, the 100 that remains does not cover the price, so the
        // send is paid from the other balance.
        backend.user("1001").spentFree = 900;
        MainActivity main = main("1001");
        profile();
        tap(main, "Kahve Falı");
        View root = show(main, "Falımı Gönder");
        // Without cups the form refuses even with a full profile.
        assertRefused(main, root);
        tap(root, "Kahvemi benim için iç");
        // The last of the four drunk cups is stored in PROFILE_IMAGE_4, so once it is set all four
        // slots are filled.
        waitFor("the drunk cups", () -> !pref().getStr(PreferenceType.PROFILE_IMAGE_4, "").isEmpty());
        assertTrue(main.findViewById(R.id.fourthImage).isShown());
        // With the job removed, the filled cups alone are not enough, so the form refuses again.
        pref().remove(PreferenceType.PROFILE_JOB);
        assertRefused(main, root);
        pref().save(PreferenceType.PROFILE_JOB, "W");
        // Shown again, the form has forgotten the cups it cleared.
        click(root, "Falımı Gönder");
        // Reaching the offer list and going back shows the form again, which now refuses because
        // its cups are gone.
        show(main, "Yazılı Yorum");
        main.onBackPressed();
        assertRefused(main, show(main, "Falımı Gönder"));
        tap(root, "Kahvemi benim için iç");
        waitFor("the drunk cups", () -> !pref().getStr(PreferenceType.PROFILE_IMAGE_4, "").isEmpty());
        sendCoffee(main);

        Store.Fortune fortune = sent("1001");
        assertMainPageAfter(main, fortune);
        List<String> drunk = Arrays.asList(pref().getStr(PreferenceType.PROFILE_IMAGE_1, ""), pref().getStr(PreferenceType.PROFILE_IMAGE_2, ""),
                pref().getStr(PreferenceType.PROFILE_IMAGE_3, ""), pref().getStr(PreferenceType.PROFILE_IMAGE_4, ""));
        // The fortune's media are the four stored images in slot order.
        assertEquals(drunk, fortune.media);
        // Sorted before comparing, so only the set of names is checked, not which slot holds
        // which.
        assertEquals(Arrays.asList("dfm-1", "dfm-2", "dfm-3", "dfm-4"), drunk.stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals("P", fortune.paymentType);
        // The free balance stays at 100, while the paid balance drops by one to 2, matching
        // payment type "P".
        assertEquals(100, backend.freeBalance("1001"));
        assertEquals(2, backend.paidBalance("1001"));
    }

    @Test
    public void aPhotoAsksForAllThreePermissionsWhileAnyIsMissingAndCameraCupsShowAndUpload() throws Exception {
        // WRITE_EXTERNAL_STORAGE is left out, so the photo must still trigger a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes the capture intent resolve, so
        // the app can start a camera.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        MainActivity main = main("1001");
        profile();
        tap(main, "Kahve Falı");
        show(main, "Falımı Gönder");
        pick(main, R.id.firstPhotoLayout, R.id.cameraLayout);
        // Robolectric records the permission request as a started activity with this action, which
        // is consumed here so the next started activity is the camera.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertArrayEquals(PHOTO_PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        byte[][] photos = {image(0xff0000), image(0x00ff00), image(0x0000ff)};
        cups(main, R.id.cameraLayout, photos);
        // The camera writes into a content Uri under the app's own provider authority, stored for
        // the first slot.
        assertEquals("com.melvarix.fallame.fallameandroid.provider", Uri.parse(pref().getStr(PreferenceType.URI_P_1, "")).getAuthority());
        ImageView first = main.findViewById(R.id.firstImage);
        // The thumbnail appears only if the app can decode the written PNG.
        waitFor("the first cup's thumbnail", () -> first.getDrawable() != null);

        sendCoffee(main);
        Store.Fortune fortune = sent("1001");
        // The bytes the camera wrote are uploaded unchanged, in slot order.
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(photos[i], backend.file(fortune.media.get(i)));
        }
    }

    @Test
    public void aCupFromTheGallerysMultipleSelectionFillsItsSlot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        MainActivity main = main("1001");
        tap(main, "Kahve Falı");
        show(main, "Falımı Gönder");
        pick(main, R.id.firstPhotoLayout, R.id.galleryLayout);
        Uri cup = Uri.fromFile(photo(new byte[]{1}));
        Intent result = new Intent();
        // A multiple selection answers with ClipData and no data Uri, and the slot must still take
        // the clip's Uri.
        result.setClipData(ClipData.newRawUri(null, cup));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals(cup.toString(), pref().getStr(PreferenceType.URI_P_1, ""));
    }

    @Test
    public void anOfferIsChosenOnAScreenTheSystemRecreated() {
        signIn("1001");
        profile();
        ActivityController<MainActivity> controller = MainScreenTest.start();
        MainActivity before = controller.get();
        tap(before, "Kahve Falı");
        tap(show(before, "Kahvemi benim için iç"), "Kahvemi benim için iç");
        waitFor("the drunk cups", () -> !pref().getStr(PreferenceType.PROFILE_IMAGE_4, "").isEmpty());
        click(show(before, "Falımı Gönder"), "Falımı Gönder");
        click(show(before, "Yazılı Yorum"), "Seç");
        show(before, "Falcı Zeynep");
        // Recreated on the teller list, then back to the offers the system restored.
        MainActivity main = controller.recreate().get();
        // Back from the recreated teller list leads to the offer list restored by the system.
        main.onBackPressed();
        click(show(main, "Yazılı Yorum"), "Seç");
        tap(show(main, "Falcı Zeynep"), "Gönder");
        assertMainPageAfter(main, sent("1001"));
    }

    @Test
    public void aSecondCoffeeFortuneSendsOnlyTheCupsPickedOnItsVisit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        MainActivity main = main("1001");
        profile();
        tap(main, "Kahve Falı");
        // All four slots are filled on the first visit.
        cups(main, R.id.galleryLayout, new byte[]{1}, new byte[]{2}, new byte[]{3}, new byte[]{4});
        sendCoffee(main);
        assertMainPageAfter(main, sent("1001"));

        tap(main, "Kahve Falı");
        byte[][] photos = {{5}, {6}, {7}};
        cups(main, R.id.galleryLayout, photos);
        sendCoffee(main);
        Store.Fortune second = sent("1001", 2);
        // Only three media are sent the second time, so the fourth cup from the first visit is not
        // carried over.
        assertEquals(3, second.media.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(photos[i], backend.file(second.media.get(i)));
        }
    }

    @Test
    public void aKatinaFortuneNeedsTheSpreadsCardCountAndSendsTheCardsInTheOrderPicked() {
        MainActivity main = main("1001");
        profile();
        tap(main, "Katina Aşk Falı");
        click(show(main, "Üç Kart Açılımı"), "Seç");
        // The grid is laid out once it holds eight card views.
        waitFor("the cards", () -> main.findViewById(R.id.rvKatinaCards) != null
                && ((RecyclerView) main.findViewById(R.id.rvKatinaCards)).getChildCount() == 8);
        RecyclerView grid = main.findViewById(R.id.rvKatinaCards);
        View next = main.findViewById(R.id.btnNextStep);
        // The cards are picked out of grid order, so the sent order shows that pick order is kept.
        for (int card : new int[]{4, 1}) {
            grid.getChildAt(card).findViewById(R.id.imgKatinaCard).performClick();
        }
        // Two cards do not satisfy a three-card spread, so the next step stays off.
        assertFalse(next.isClickable());
        grid.getChildAt(6).findViewById(R.id.imgKatinaCard).performClick();
        assertTrue(next.isClickable());
        next.performClick();
        offerAndTeller(main, true);

        Store.Fortune fortune = sent("1001");
        assertMainPageAfter(main, fortune);
        assertEquals("KATINA", fortune.fortuneType);
        // Grid positions 4, 1 and 6 give cards K05, K02 and K07, in the order picked rather than
        // sorted.
        assertEquals(Arrays.asList("K05", "K02", "K07"), fortune.cards);
        // The price of this fortune takes the free balance to 600.
        assertEquals(600, backend.freeBalance("1001"));
    }

    @Test
    public void aYildiznameFortuneCarriesTheParentsNamesAndTheBirthTime() {
        MainActivity main = main("1001");
        profile();
        tap(main, "Yıldızname");
        waitFor("the personal data", () -> main.findViewById(R.id.editMotherName) != null);
        ((EditText) main.findViewById(R.id.editFatherName)).setText("Mehmet");
        ((EditText) main.findViewById(R.id.editMotherName)).setText("Fatma");
        // The birth time field opens a time picker dialog instead of taking typed text.
        main.findViewById(R.id.editBirthTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:30 replaces the 01:01 of the profile's birth date, so the sent birth is 17 May 1990
        // at 14:30.
        time.updateTime(14, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        offerAndTeller(main, true);

        Store.Fortune fortune = sent("1001");
        assertMainPageAfter(main, fortune);
        // The first name comes from the profile, the parents' names from the form.
        assertEquals(Arrays.asList("YILDIZNAME", "Mehmet", "Fatma", "Ayşe"),
                Arrays.asList(fortune.fortuneType, fortune.fatherName, fortune.motherName, fortune.firstName));
        assertEquals(new DateTime(1990, 5, 17, 14, 30).getMillis(), fortune.birth);
        // The free balance ends at 500 after this fortune's price.
        assertEquals(500, backend.freeBalance("1001"));
    }

    @Test
    public void theYildiznameAndKatinaStepsSurviveTheScreenBeingRecreated() {
        signIn("1001");
        profile();
        ActivityController<MainActivity> controller = MainScreenTest.start();
        tap(controller.get(), "Yıldızname");
        waitForScreen(controller.get(), R.id.dashboardFrame, YildiznamePersonalDataFragment.class);
        // The personal data step of this fortune type is not restored: the recreated screen shows
        // the main page.
        controller.recreate();
        waitForScreen(controller.get(), R.id.dashboardFrame, MainFragment.class);

        MainActivity main = controller.get();
        tap(main, "Katina Aşk Falı");
        click(show(main, "Üç Kart Açılımı"), "Seç");
        waitFor("the cards", () -> main.findViewById(R.id.rvKatinaCards) != null
                && ((RecyclerView) main.findViewById(R.id.rvKatinaCards)).getChildCount() == 8);
        RecyclerView grid = main.findViewById(R.id.rvKatinaCards);
        for (int card : new int[]{4, 1, 6}) {
            grid.getChildAt(card).findViewById(R.id.imgKatinaCard).performClick();
        }
        // With three cards picked, the next step leads to the personal data screen.
        main.findViewById(R.id.btnNextStep).performClick();
        waitForScreen(main, R.id.dashboardFrame, KatinaPersonalDataFragment.class);
        controller.recreate();
        waitForScreen(controller.get(), R.id.dashboardFrame, MainFragment.class);
        // Back brings the restored card step up again, with its spread's card count.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        show(controller.get(), " 3 adet kart seçin ");
    }

    @Test
    public void aTroubleFixerRequestIsSentWithThePalmPhoto() {
        // Every sound the screen plays gets media info, which Robolectric's media player needs
        // before it can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Registered under the media store's authority, so the app's image inserts reach this
        // provider.
        MediaStoreProvider gallery = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity main = main("1001");
        profile();
        tap(main, "Dert Ortağı");
        // The trouble screen opens as its own activity, started from the main screen.
        TroubleFixerActivity trouble = (TroubleFixerActivity) follow(main);
        // Confirming the introduction dialog stores that it was read.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMentalReaded).performClick();
        assertTrue(pref().getBool(PreferenceType.WHAT_IS_TROUBLE_FIXER, false));
        tap(trouble, "Aşk");
        EditText description = trouble.findViewById(R.id.troubleDescriptionInput);
        description.setText("Bir derdim var");
        click(show(trouble, "İleri"), "İleri");
        // "Bir derdim var" has 3 words, so 17 more are needed to reach the minimum of 20.
        assertEquals("Açıklama en az 20 kelime olmalıdır. Lütfen 17 kelime daha girin.", ShadowToast.getTextOfLatestToast());
        // Exactly 20 words meet the minimum.
        description.setText(String.join(" ", Collections.nCopies(20, "dert")));
        click(show(trouble, "İleri"), "İleri");

        String[] storage = shadowOf(trouble).getLastRequestedPermission().requestedPermissions;
        // The storage permissions are requested with request code 777, which the results below
        // answer.
        assertEquals(777, shadowOf(trouble).getLastRequestedPermission().requestCode);
        // With both permissions denied, the screen stays on topic selection.
        trouble.onRequestPermissionsResult(777, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trouble.getSupportFragmentManager().findFragmentById(R.id.troubleFixerFrameLayout) instanceof TFTopicSelectionFragment);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Granted both in the system and in the result, the screen moves to the palm photo step.
        trouble.onRequestPermissionsResult(777, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForScreen(trouble, R.id.troubleFixerFrameLayout, TFPalmPhotoFragment.class);
        // A full media store makes the insert return null, which the screen reports with a toast
        // while staying on the photo step.
        gallery.full = true;
        click(show(trouble, "Fotoğraf Çek"), "Fotoğraf Çek");
        assertEquals("Fotoğraf kaydedilemedi, lütfen tekrar deneyin.", ShadowToast.getTextOfLatestToast());
        assertTrue(trouble.getSupportFragmentManager().findFragmentById(R.id.troubleFixerFrameLayout) instanceof TFPalmPhotoFragment);
        gallery.full = false;
        click(show(trouble, "Fotoğraf Çek"), "Fotoğraf Çek");
        // The trouble request has no offer choice, so only the teller is picked.
        offerAndTeller(trouble, false);

        Store.Fortune fortune = sent("1001");
        // Once sent, the trouble activity finishes instead of showing the main page.
        waitFor("the activity to close", trouble::isFinishing);
        assertEquals(fortune.code + " oluşturuldu \uD83D\uDC4D", ShadowToast.getTextOfLatestToast());
        // Tapping "Aşk" sends topic "L", and the question is the typed description.
        assertEquals(Arrays.asList("TROUBLE", "L", description.getText().toString()), Arrays.asList(fortune.fortuneType, fortune.topic, fortune.question));
        assertEquals(1, fortune.media.size());
        // The palm photo is checked only for being non-empty, as its bytes come from the app's own
        // capture.
        assertTrue(backend.file(fortune.media.get(0)).length > 0);
        // The free balance ends at 800 after this fortune's price.
        assertEquals(800, backend.freeBalance("1001"));
    }

    /** The device's media store, where the palm photo is saved: it keeps each inserted image's bytes, unless it is full. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Counts inserts, so image ids start at 1 and each insert gets a new Uri.
         */
        private int images;
        /**
         * Package-private so the test can switch it; while set, every insert fails.
         */
        boolean full;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (full) {
                return null;
            }
            // The new image's Uri is the inserted Uri with the next id appended.
            Uri image = ContentUris.withAppendedId(uri, ++images);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Writes to the image Uri go into this buffer, and reads from it return a new stream
            // over what was written so far.
            shadowOf(getContext().getContentResolver()).registerOutputStream(image, bytes);
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(bytes.toByteArray()));
            return image;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Every update reports one changed row, so the app sees its image marked as complete.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Saved parents' names let the personal data form pass without typing, so the flow reaches the
     * tellers directly.
     */
    private void toTellers(MainActivity main) {
        profile();
        pref().save(PreferenceType.PROFILE_FATHER_NAME, "Mehmet").save(PreferenceType.PROFILE_MOTHER_NAME, "Fatma");
        tap(main, "Yıldızname");
        offerAndTeller(main, true);
    }

    @Test
    public void aPriceNoBalanceCoversLeadsToThePaymentScreenInsteadOfSending() {
        // This user's balances do not cover the price, so the app opens the payment screen and
        // nothing reaches the backend.
        MainActivity main = main("1002");
        toTellers(main);
        waitForScreen(main, R.id.dashboardFrame, PaymentFragment.class);
        assertTrue(backend.fortunesOf("1002").isEmpty());
    }

    @Test
    public void theBackendRefusesWhenTheBalanceRanShortMeanwhile() {
        MainActivity main = main("1001");
        // The spending is set after the main screen stored its balances, so the app still believes
        // the gold covers the price.
        backend.user("1001").spentFree = 600;
        toTellers(main);
        // 600 of the free gold spent leaves 400, short of the 500 this fortune costs, so the
        // backend refuses.
        waitFor("the refusal", () -> "Yeterli altınınız yok. Bu gönderim 500 altın.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.fortunesOf("1001").isEmpty());
        // The refusal leaves the free balance unchanged at 400.
        assertEquals(400, backend.freeBalance("1001"));
    }

    @Test
    public void theReviewTextCountsOnlyTheBirthdaysPassed() {
        // Born 30 years ago less one day, the birthday this year is still to come, so the age
        // shown is 29.
        pref().save(PreferenceType.PROFILE_BIRTH_DATE, DateTime.now().minusYears(30).plusDays(1).getMillis());
        assertTrue(UserManager.getInstance(app).getReviewText().contains(" 29 yaşında"));
    }
}

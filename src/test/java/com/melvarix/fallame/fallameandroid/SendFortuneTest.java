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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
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
import com.melvarix.fallame.fallameandroid.fragment.troublefixer.TFPalmPhotoFragment;
import com.melvarix.fallame.fallameandroid.fragment.troublefixer.TFTopicSelectionFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Sending a fortune from the main page tile to the backend, for each fortune type. */
public class SendFortuneTest extends AppTestBase {

    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Context app = RuntimeEnvironment.getApplication();

    /** The main screen of a signed-in user, once the header knows the balances. */
    private MainActivity main(String userId) {
        signIn(userId);
        MainActivity main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitFor("balances", () -> pref().getFloat(PreferenceType.LAST_FREE_BALANCE, -1) == backend.freeBalance(userId));
        return main;
    }

    private AppPreference pref() {
        return AppPreference.getInstance(app);
    }

    /** The profile fields as the screens' pickers store them. */
    private void profile() {
        pref().save(PreferenceType.PROFILE_NAME, "Ayşe").save(PreferenceType.PROFILE_SURNAME, "Yılmaz")
                .save(PreferenceType.PROFILE_GENDER, "F").save(PreferenceType.PROFILE_MARITAL_STATUS, "S")
                .save(PreferenceType.PROFILE_JOB, "W").save(PreferenceType.PROFILE_FORTUNE_TOPIC, "M")
                .save(PreferenceType.PROFILE_BIRTH_DATE, new DateTime(1990, 5, 17, 1, 1).getMillis());
    }

    /** Waits until the text shows and gives the window's root. */
    private static View show(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        waitFor("\"" + text + "\"", () -> find(root, text) != null);
        return root;
    }

    /** Taps the text as a user would: the touch goes to the nearest view that handles clicks. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, String text) {
        tap(show(a, text), text);
    }

    private static void waitForScreen(FragmentActivity a, int frame, Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(a.getSupportFragmentManager().findFragmentById(frame)));
    }

    /** From the personal data screen: the written offer if there is a choice, then the first teller's "Gönder". */
    private static void offerAndTeller(Activity a, boolean choice) {
        click(show(a, "Gönder"), "Gönder");
        if (choice) {
            click(show(a, "Yazılı Yorum"), "Seç");
        }
        tap(show(a, "Falcı Zeynep"), "Gönder");
    }

    private Store.Fortune sent(String userId) {
        waitFor("the fortune", () -> !backend.fortunesOf(userId).isEmpty());
        return backend.fortunesOf(userId).get(0);
    }

    private void assertMainPageAfter(MainActivity main, Store.Fortune fortune) {
        waitForScreen(main, R.id.dashboardFrame, MainFragment.class);
        assertEquals(fortune.code + " oluşturuldu \uD83D\uDC4D", ShadowToast.getTextOfLatestToast());
    }

    private File photo(byte[] bytes) throws Exception {
        File file = File.createTempFile("cup", ".png", app.getCacheDir());
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Opens the slot's sheet and picks the given source there. */
    private static void pick(MainActivity main, int slot, int source) {
        main.findViewById(slot).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(source).performClick();
    }

    @Test
    public void aCoffeeFortuneWithGalleryPhotosIsSentAndPaidInGold() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        MainActivity main = main("1001");
        profile();
        tap(main, "Kahve Falı");
        View root = show(main, "Falımı Gönder");
        byte[][] photos = {{(byte) 0xff, (byte) 0xd8, 1}, {(byte) 0x89, 'P', 'N', 'G', 2}, {(byte) 0x89, 'P', 'N', 'G', 3}};
        int[] slots = {R.id.firstPhotoLayout, R.id.secondPhotoLayout, R.id.thirdPhotoLayout};
        for (int i = 0; i < 3; i++) {
            pick(main, slots[i], R.id.galleryLayout);
            Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
            shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(photos[i]))));
        }

        click(root, "Falımı Gönder");
        click(show(main, "Yazılı Yorum"), "Detaylar");
        WebDialogFragment details = (WebDialogFragment) main.getSupportFragmentManager().findFragmentByTag(WebDialogFragment.TAG);
        waitFor("the details page", () -> details.getView() != null);
        assertEquals(backend.baseUrl() + "/file/img-offer-text",
                shadowOf((android.webkit.WebView) details.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        details.dismiss();
        click(root, "Seç");
        tap(show(main, "Falcı Zeynep"), "Yorumlar");
        assertEquals("Falcı Zeynep", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(find(root, "300") != null && find(root, "altın") != null);
        tap(root, "Gönder");

        Store.Fortune fortune = sent("1001");
        assertMainPageAfter(main, fortune);
        assertEquals(Arrays.asList("COFFEE", "FT01", "T", "M", "F"),
                Arrays.asList(fortune.fortuneType, fortune.ftc, fortune.requestSlaveType, fortune.topic, fortune.paymentType));
        assertEquals(3, fortune.media.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(photos[i], backend.file(fortune.media.get(i)));
        }
        assertEquals(700, backend.freeBalance("1001"));
        assertEquals(3, backend.paidBalance("1001"));
    }

    private void assertRefused(MainActivity main, View root) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(root, "Falımı Gönder");
        waitFor("the missing data dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(main.getString(R.string.missing_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    @Test
    public void drinkForMeStandsInForThePhotosWhileTheProfileIsStillCheckedAndFalcikPays() {
        backend.user("1001").spentFree = 900;
        MainActivity main = main("1001");
        profile();
        tap(main, "Kahve Falı");
        View root = show(main, "Falımı Gönder");
        assertRefused(main, root);
        tap(root, "Kahvemi benim için iç");
        waitFor("the drunk cups", () -> !pref().getStr(PreferenceType.PROFILE_IMAGE_4, "").isEmpty());
        assertTrue(main.findViewById(R.id.fourthImage).isShown());
        pref().remove(PreferenceType.PROFILE_JOB);
        assertRefused(main, root);
        pref().save(PreferenceType.PROFILE_JOB, "W");
        click(root, "Falımı Gönder");
        click(show(main, "Yazılı Yorum"), "Seç");
        tap(main, "Gönder");

        Store.Fortune fortune = sent("1001");
        assertMainPageAfter(main, fortune);
        List<String> drunk = Arrays.asList(pref().getStr(PreferenceType.PROFILE_IMAGE_1, ""), pref().getStr(PreferenceType.PROFILE_IMAGE_2, ""),
                pref().getStr(PreferenceType.PROFILE_IMAGE_3, ""), pref().getStr(PreferenceType.PROFILE_IMAGE_4, ""));
        assertEquals(drunk, fortune.media);
        assertEquals(Arrays.asList("dfm-1", "dfm-2", "dfm-3", "dfm-4"), drunk.stream().sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals("P", fortune.paymentType);
        assertEquals(100, backend.freeBalance("1001"));
        assertEquals(2, backend.paidBalance("1001"));
    }

    @Test
    public void aPhotoAsksForAllThreePermissionsWhileAnyIsMissingAndTheCameraWritesToAFileProviderFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The FileProvider keeps its folders in a static cache, which an earlier test's app filled.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        MainActivity main = main("1001");
        tap(main, "Kahve Falı");
        show(main, "Falımı Gönder");
        pick(main, R.id.firstPhotoLayout, R.id.cameraLayout);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertArrayEquals(PHOTO_PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHOTO_PERMISSIONS);
        pick(main, R.id.firstPhotoLayout, R.id.cameraLayout);
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri file = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.melvarix.fallame.fallameandroid.provider", file.getAuthority());
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(file.toString(), pref().getStr(PreferenceType.URI_P_1, ""));
        assertTrue(main.findViewById(R.id.firstImage).isShown());
    }

    @Test
    public void aKatinaFortuneNeedsTheSpreadsCardCountAndSendsTheCardsInTheOrderPicked() {
        MainActivity main = main("1001");
        profile();
        tap(main, "Katina Aşk Falı");
        click(show(main, "Üç Kart Açılımı"), "Seç");
        waitFor("the cards", () -> main.findViewById(R.id.rvKatinaCards) != null
                && ((RecyclerView) main.findViewById(R.id.rvKatinaCards)).getChildCount() == 8);
        RecyclerView grid = main.findViewById(R.id.rvKatinaCards);
        View next = main.findViewById(R.id.btnNextStep);
        for (int card : new int[]{4, 1}) {
            grid.getChildAt(card).findViewById(R.id.imgKatinaCard).performClick();
        }
        assertFalse(next.isClickable());
        grid.getChildAt(6).findViewById(R.id.imgKatinaCard).performClick();
        assertTrue(next.isClickable());
        next.performClick();
        offerAndTeller(main, true);

        Store.Fortune fortune = sent("1001");
        assertMainPageAfter(main, fortune);
        assertEquals("KATINA", fortune.fortuneType);
        assertEquals(Arrays.asList("K05", "K02", "K07"), fortune.cards);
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
        main.findViewById(R.id.editBirthTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        offerAndTeller(main, true);

        Store.Fortune fortune = sent("1001");
        assertMainPageAfter(main, fortune);
        assertEquals(Arrays.asList("YILDIZNAME", "Mehmet", "Fatma", "Ayşe"),
                Arrays.asList(fortune.fortuneType, fortune.fatherName, fortune.motherName, fortune.firstName));
        assertEquals(new DateTime(1990, 5, 17, 14, 30).getMillis(), fortune.birth);
        assertEquals(500, backend.freeBalance("1001"));
    }

    @Test
    public void aTroubleFixerRequestIsSentWithThePalmPhoto() {
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity main = main("1001");
        profile();
        tap(main, "Dert Ortağı");
        TroubleFixerActivity trouble = (TroubleFixerActivity) follow(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMentalReaded).performClick();
        assertTrue(pref().getBool(PreferenceType.WHAT_IS_TROUBLE_FIXER, false));
        tap(trouble, "Aşk");
        EditText description = trouble.findViewById(R.id.troubleDescriptionInput);
        description.setText("Bir derdim var");
        click(show(trouble, "İleri"), "İleri");
        assertEquals("Açıklama en az 20 kelime olmalıdır. Lütfen 17 kelime daha girin.", ShadowToast.getTextOfLatestToast());
        description.setText(String.join(" ", Collections.nCopies(20, "dert")));
        click(show(trouble, "İleri"), "İleri");

        String[] storage = shadowOf(trouble).getLastRequestedPermission().requestedPermissions;
        assertEquals(777, shadowOf(trouble).getLastRequestedPermission().requestCode);
        trouble.onRequestPermissionsResult(777, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trouble.getSupportFragmentManager().findFragmentById(R.id.troubleFixerFrameLayout) instanceof TFTopicSelectionFragment);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        trouble.onRequestPermissionsResult(777, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForScreen(trouble, R.id.troubleFixerFrameLayout, TFPalmPhotoFragment.class);
        click(show(trouble, "Fotoğraf Çek"), "Fotoğraf Çek");
        offerAndTeller(trouble, false);

        Store.Fortune fortune = sent("1001");
        waitFor("the activity to close", trouble::isFinishing);
        assertEquals(fortune.code + " oluşturuldu \uD83D\uDC4D", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("TROUBLE", "L", description.getText().toString()), Arrays.asList(fortune.fortuneType, fortune.topic, fortune.question));
        assertEquals(1, fortune.media.size());
        assertTrue(backend.file(fortune.media.get(0)).length > 0);
        assertEquals(800, backend.freeBalance("1001"));
    }

    /** The device's media store, where the palm photo is saved: it keeps each inserted image's bytes. */
    public static class MediaStoreProvider extends ContentProvider {
        private int images;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri image = ContentUris.withAppendedId(uri, ++images);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            shadowOf(getContext().getContentResolver()).registerOutputStream(image, bytes);
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(bytes.toByteArray()));
            return image;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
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

    private void toTellers(MainActivity main) {
        profile();
        pref().save(PreferenceType.PROFILE_FATHER_NAME, "Mehmet").save(PreferenceType.PROFILE_MOTHER_NAME, "Fatma");
        tap(main, "Yıldızname");
        offerAndTeller(main, true);
    }

    @Test
    public void aPriceNoBalanceCoversLeadsToThePaymentScreenInsteadOfSending() {
        MainActivity main = main("1002");
        toTellers(main);
        waitForScreen(main, R.id.dashboardFrame, PaymentFragment.class);
        assertTrue(backend.fortunesOf("1002").isEmpty());
    }

    @Test
    public void theBackendRefusesWhenTheBalanceRanShortMeanwhile() {
        MainActivity main = main("1001");
        backend.user("1001").spentFree = 600;
        toTellers(main);
        waitFor("the refusal", () -> "Yeterli altınınız yok. Bu gönderim 500 altın.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.fortunesOf("1001").isEmpty());
        assertEquals(400, backend.freeBalance("1001"));
    }

    @Test
    public void theReviewTextCountsOnlyTheBirthdaysPassed() {
        pref().save(PreferenceType.PROFILE_BIRTH_DATE, DateTime.now().minusYears(30).plusDays(1).getMillis());
        assertTrue(UserManager.getInstance(app).getReviewText().contains(" 29 yaşında"));
    }
}

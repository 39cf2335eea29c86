/*
 * Drives the horoscope page in Robolectric. A signed-in user opens it from the main page's tile
 * and picks a sign from a twelve-item list dialog. The tests then check the comments shown, the
 * sign kept in the app preference, and the dialog that follows a sign with no comments.
 * openHoroscope keeps the main activity in a field, so a second call in the same test reuses that
 * screen and only taps the tile again. choose returns the list dialog so a caller can tell a newer
 * dialog apart from it.
 */
package com.melvarix.fallame.fallameandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.activity.MainActivity;
import com.melvarix.fallame.fallameandroid.activity.SplashActivity;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The horoscope page: the twelve signs to choose from, and the chosen sign's comments. */
public class HoroscopeTest extends AppTestBase {

    /**
     * Null until the first openHoroscope call in a test; JUnit builds a fresh instance for each
     * test method, so every test signs in and starts from the splash again.
     */
    private MainActivity main;


    /** Signs user 1001 in, reaches the main page and opens the horoscope page from its tile. */
    private TextView openHoroscope() {
        // Only the first call signs in and walks from the splash to the main screen; later calls
        // reuse it, which lets the first test reopen the page and see the remembered sign.
        if (main == null) {
            signIn("1001");
            main = (MainActivity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        }
        main.findViewById(R.id.horoscopeCLayout).performClick();
        // Idling the main looper runs the work the click posted, so the page and its sign field
        // exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.horoscopeType);
    }

    /** Opens the sign list from the sign field and picks the sign at the index. */
    private static AlertDialog choose(TextView signField, int index) {
        signField.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Twelve rows are required, so the indexes used below reach the signs the tests expect:
        // index 2 is stored as "gemini" and index 11 as "pisces".
        assertEquals(12, list.getListView().getCount());
        shadowOf(list).clickOnItem(index);
        // Idles after the pick so the page's handling of the choice has started before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void choosingASignShowsItsCommentsAndTheSignIsKeptForNextTime() {
        TextView signField = openHoroscope();
        choose(signField, 2);
        View root = main.getWindow().getDecorView();
        // The comments arrive asynchronously, so the test waits for the first one and then checks
        // the second directly.
        waitFor("the gemini comments", () -> find(root, "Eski bir dost sizi arayacak.") != null);
        assertTrue(find(root, "İletişim gününüz; bir telefon görüşmesi size kapı açabilir.") != null);
        assertEquals("İkizler", signField.getText().toString());
        // The preference holds the sign's key, while the field shows its display text.
        assertEquals("gemini", AppPreference.getInstance(main).getStr(PreferenceType.HOROSCOPE, ""));

        // Going back and reopening builds the page again, so the sign now shown must come from the
        // saved preference.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView again = openHoroscope();
        assertEquals("İkizler", again.getText().toString());
        // root is still the decor view of the same reused activity, so the same view tree is
        // searched again.
        waitFor("the saved sign's comments", () -> find(root, "Eski bir dost sizi arayacak.") != null);
    }

    @Test
    public void aSignWithNoCommentsTodaySaysComeBackLaterAndReturnsToTheMainPage() {
        AlertDialog list = choose(openHoroscope(), 11);
        // The page's own dialog replaces the sign list as the latest one, so waiting for the
        // latest dialog to differ from list detects it.
        waitFor("the come back later dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != list);
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Burç Bilgisi", shadowOf(later).getTitle().toString());
        // The sign is saved even though it has no comments.
        assertEquals("pisces", AppPreference.getInstance(main).getStr(PreferenceType.HOROSCOPE, ""));

        // the app's dialog style colours its buttons' text, which the white dialog would hide
        assertEquals(main.getColor(R.color.colorPrimary), later.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page frame must hold MainFragment again after the dialog's button is pressed.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.dashboardFrame) instanceof MainFragment);
    }
}

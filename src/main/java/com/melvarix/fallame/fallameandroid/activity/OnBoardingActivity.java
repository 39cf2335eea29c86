/*
 * Shows a one-pass introduction of six slides through the AppIntro library, then sends a
 * signed-out user on to login. onCreate builds every slide through generateSlider, which fixes
 * white title and description text over the background the caller chooses. The fifth slide shows
 * one quote picked at random each time the activity is created. onDonePressed runs after the last
 * slide and decides where the user goes next.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;

import java.util.Random;

public class OnBoardingActivity extends AppIntro {

    /**
     * Pool for the quote slide. Its length bounds the random index in onCreate, so entries can be
     * added or removed with no other change.
     */
    private final String[] quotes = {
            "Sevdiğimiz zaman, aşk o kadar büyüktür ki içimize sığmaz; sevdiğimiz insana doğru yayılır, onda kendisini durduran bir yüzey bulur; bizi gidişten daha fazla büyülemesinin sebebiyse, kendimizden çıktığını fark etmeyişimizdir.",
            "Şimdi o gidiyor ya, ikiden bir çıkınca ne kalır geriye? Bir kalır değil mi? Öyle değilmiş işte. Yarım kalıyormuşsun...",
            "İnsan kendini bir kadına duyduğu aşk yüzünden öldürmez. Aşk bizi tüm çıplaklığımız, sefilliğimiz, düşkünlüğümüz ve hiçliğimizle açığa vurduğu için öldürür.",
            "Beni hapiste vurdular, ölmedim. Hastalandım, bir ciğerimi orada bıraktım gene ölmedim. Çok dövdüler beni, kan kustum ama ölmedim. Yaşadım, seni bir kez daha görebilmek için yaşadım...",
            "Sıfır bir değer değildir. Bir sayı bile değildir. Ancak başka bir sayının yanına gelince değer yaratır. Tıpkı sevda gibi... Sevdanın da tek başına değeri yok. İlle de biri olmalı. Sıfır ne kadar çoksa sayı o kadar çoğalır. Sevda da ne kadar çoksa insan o kadar çoğalır. Büyür... Biri dese ki, Sevdamı al, kendine ekle, bir ömür ile çarp, sonra sonsuza eşitle. Yine değeri sıfır olur mu senin için?",
            "Aşık olmak anlık bir şey. Birden her şeyin çok parlak göründüğü, birden en pastel renklerin bile ısınmaya başladığı, birden tüm yemeklerin bile çok daha lezzetli olduğu bir an bu. İnsan karar vererek aşık olmaz. Sadece bir bakar, olmuş...",
            "Dünyadaki herkesin parmak izinin farklı olması, kimsenin sana benim gibi dokunamayacağının kanıtıdır!",
            "Bir insan ne zaman ölüyormuş biliyor musun? Sevdiğinin hayalinde yaşamadığını anladığı anda.",
            "Bazen ilk görüşte bilirsin, o insan senin kaderindir. Bazen bir ömür ararsın... Bulunmaz.",
            "Çeşitliliği arttırıp, dayanıklılık kazanmak için hep biyolojik olarak kendimize en uzak en farklı olanı arzularız. Ona aşık olurmuşuz. Belki aşkın içine gömülü trajedinin de nedeni budur. Hep en olmayacak her zaman en uzak olanı istemeye programlıdır insanoğlu. İşte bu yüzden aşkın en tatlısında bile ağzımıza acı bir aroma gelir.",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setZoomAnimation();
        // Slides change with a zoom transition, and with the skip button hidden the user must page
        // through all six slides to reach done.
        showSkipButton(false);

        // Unlike the other slides, this first slide's title and text are literal strings rather
        // than R.string resources. Every slide uses the same splashStart background.
        addSlide(AppIntroFragment.newInstance(generateSlider("2 Günde 1 Fal Hediye",
                "Kahve falında her 2 günde 1 ücretsiz fal gönderebilirsin. Bunun dışında da altın biriktirerek 2 gün beklemeden fal gönderebilirsin!",
                R.drawable.ic_plane, getResources().getColor(R.color.splashStart)))
        );

        addSlide(AppIntroFragment.newInstance(generateSlider(getString(R.string.intro_welcome),
                getString(R.string.intro_welcome_desc), R.drawable.ic_emoji, getResources().getColor(R.color.splashStart)))
        );
        addSlide(AppIntroFragment.newInstance(generateSlider(getString(R.string.intro_commenters),
                getString(R.string.intro_commenters_desc), R.drawable.ic_medal, getResources().getColor(R.color.splashStart)))
        );
        addSlide(AppIntroFragment.newInstance(generateSlider(getString(R.string.intro_support_full),
                getString(R.string.intro_support_desc), R.drawable.ic_contact, getResources().getColor(R.color.splashStart)))
        );

        // The index runs 0 to length minus 1; with ten quotes that is 0 to 9. An empty array would
        // make nextInt throw.
        int randomNum = new Random().nextInt(quotes.length);
        // The random quote becomes the description under a fixed resource title. It is drawn again
        // on every onCreate, so recreating the activity after a configuration change can show a
        // different quote.
        addSlide(AppIntroFragment.newInstance(generateSlider(getString(R.string.intro_quote_title),
                quotes[randomNum], R.drawable.ic_quote, getResources().getColor(R.color.splashStart)))
        );

        addSlide(AppIntroFragment.newInstance(generateSlider(getString(R.string.intro_start),
                getString(R.string.intro_start_desc), R.drawable.ic_emoji_2, getResources().getColor(R.color.splashStart)))
        );

    }

    /**
     * Only a signed-out user is redirected. For a signed-in user, nothing runs here beyond the
     * library's own done handling.
     */
    @Override
    public void onDonePressed(Fragment fragment) {
        super.onDonePressed(fragment);
        if (!UserManager.getInstance(this).isUserLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TOP removes anything stacked above an existing LoginActivity in the task, and
            // SINGLE_TOP lets that instance receive the intent instead of a new one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // finishAffinity closes this activity and every activity below it in the task that
            // shares its affinity, so back from login cannot return to onboarding or earlier
            // screens.
            finishAffinity();
        }
    }

    /**
     * Packs one slide's content into a SliderPage. imageDrawable is a drawable resource id, and
     * backgroundColor is an already resolved color int rather than a color resource id, which is
     * why callers pass getColor results.
     */
    public SliderPage generateSlider(String title, String description, int imageDrawable, int backgroundColor) {
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(title);
        sliderPage.setDescription(description);
        sliderPage.setImageDrawable(imageDrawable);
        sliderPage.setBgColor(backgroundColor);
        sliderPage.setDescColor(getResources().getColor(R.color.white));
        // Title and description are white on every slide, whatever background is passed in.
        sliderPage.setTitleColor(getResources().getColor(R.color.white));
        return sliderPage;
    }
}

package com.melvarix.fallame.fallameandroid.util;

import android.app.Activity;
import android.content.Context;

import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Creates and loads the AdMob ads of the app. The unit ids are Google's public test ad units.
 */
public class AdRequestFactory {

    private static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_REWARDED = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Each placement has its own constant even where the unit id is shared, so callers pick by
     * placement.
     */
    public enum AdUnits {
        INTERSTITIAL_MAIN(TEST_INTERSTITIAL),
        INTERSTITIAL_NEW_FORTUNE(TEST_INTERSTITIAL),
        INTERSTITIAL_LOTTERY(TEST_INTERSTITIAL),
        INTERSTITIAL_MESSAGE(TEST_INTERSTITIAL),
        I_QUIZ(TEST_INTERSTITIAL),
        R_QUIZ(TEST_REWARDED),
        REWARD_NEW_FORTUNE(TEST_REWARDED),
        WATCH_AND_WIN_REWARDED(TEST_REWARDED);

        private final String unitId;

        AdUnits(String unitId) {
            this.unitId = unitId;
        }

        public String getUnitId() {
            return unitId;
        }
    }

    /**
     * The ad networks the settings can name (adProvider.*Provider).
     */
    public enum AdProvider {
        /**
         * adProvider() matches these names against the saved string, ignoring case.
         */
        GOOGLE,
        FACEBOOK,
        UNITY
    }

    /**
     * Starts loading at once, unless the user is ad-free; the caller sets the listener and shows it.
     */
    public static InterstitialAd createGoogleInterstitialAd(Context context, AdUnits adUnit) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnit.getUnitId());
        // The ad-free check happens only here, at creation. An ad created earlier keeps what it
        // loaded.
        if (!UserManager.getInstance(context).isAdFree())
            interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    public static RewardedVideoAd createRewardedAd(Context context, RewardedVideoAdListener listener) {
        // MobileAds hands out one shared rewarded instance, so this listener replaces any set by
        // an earlier caller.
        RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(listener);
        return rewardedVideoAd;
    }

    /**
     * Loads nothing for an ad-free user, so isLoaded() stays false.
     */
    public static void loadAd(Context context, AdUnits adUnit, RewardedVideoAd rewardedVideoAd) {
        if (!UserManager.getInstance(context).isAdFree())
            rewardedVideoAd.loadAd(adUnit.getUnitId(), new AdRequest.Builder().build());
    }

    /**
     * The provider saved from the settings under the given key, else the default provider, else
     * GOOGLE.
     */
    public static AdProvider adProvider(Activity activity, PreferenceType preferenceType) {
        AppPreference preference = AppPreference.getInstance(activity);
        // The default provider applies only when the key is missing. For example, "unity" or
        // "UNITY" gives UNITY, while a saved "" or an unknown name gives GOOGLE, not the default.
        String provider = preference.getStr(preferenceType, preference.getStr(PreferenceType.AD_DEFAULT_PROVIDER, ""));
        for (AdProvider adProvider : AdProvider.values()) {
            if (adProvider.name().equalsIgnoreCase(provider))
                return adProvider;
        }
        return AdProvider.GOOGLE;
    }
}

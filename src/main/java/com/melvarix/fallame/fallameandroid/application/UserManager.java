/*
 * Keeps the signed-in user's session, profile answers, privileges and device identifiers in
 * AppPreference entries keyed by PreferenceType, and derives checks and display text from them.
 * userLogin writes the token, id and names; userLogout signs out of Firebase and the Facebook
 * login, then removes every preference type flagged isDeleteOnNoSession. isProfileSendable and
 * getReviewText read the same PROFILE_* keys the request screens fill in, and
 * cleanLastSentRequestData clears the request-specific ones afterwards. Getters fall back to
 * defaults such as "", null or 0 when a key was never saved.
 */
package com.melvarix.fallame.fallameandroid.application;

import android.content.Context;
import android.provider.Settings;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.application.preferences.PrivilegeType;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Years;

public class UserManager {

    private static UserManager instance;

    private Context context;

    private UserManager(@NonNull Context context) {
        // Holds the application context rather than the caller's, so the manager does not keep an
        // activity or other short-lived context alive.
        this.context = context.getApplicationContext();
    }

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            return new UserManager(context);
        }

        return instance;
    }

    public boolean isUserLoggedIn() {
        return AppPreference.getInstance(context).getBool(PreferenceType.IS_USER_LOGGED_IN, false);
    }

    public boolean isAdFree() {
        return AppPreference.getInstance(context).getBool(PreferenceType.AD_FREE, false);
    }

    public String adFreeProductId() {
        // Falls back to a fixed product id when none has been stored.
        return AppPreference.getInstance(context).getStr(PreferenceType.AD_FREE_PRODUCT_ID, "fallame_android_ad_free_product");
    }

    /**
     * Each name is written twice: under PROFILE_* keys, which the profile checks and review text
     * read, and under USER_* keys, which firstName, lastName and fullName read.
     */
    public void userLogin(String token, String userId, String name, String surname) {
        AppPreference.getInstance(context).save(PreferenceType.TOKEN, token);
        AppPreference.getInstance(context).save(PreferenceType.USER_ID, userId);

        AppPreference.getInstance(context).save(PreferenceType.IS_USER_LOGGED_IN, true);

        AppPreference.getInstance(context).save(PreferenceType.PROFILE_NAME, name);
        AppPreference.getInstance(context).save(PreferenceType.PROFILE_SURNAME, surname);

        AppPreference.getInstance(context).save(PreferenceType.USER_FIRSTNAME, name);
        AppPreference.getInstance(context).save(PreferenceType.USER_LASTNAME, surname);
    }

    /**
     * Provider sign-out comes first; then only preference types whose isDeleteOnNoSession returns
     * true are removed, and all other stored values stay in place.
     */
    public void userLogout() {
        FirebaseAuth.getInstance().signOut();

        LoginManager.getInstance().logOut();

        for (PreferenceType t : PreferenceType.values()) {
            if (t.isDeleteOnNoSession()) AppPreference.getInstance(context).remove(t);
        }
    }

    public String userId() {
        return AppPreference.getInstance(context).getStr(PreferenceType.USER_ID, "");
    }

    public String apiToken() {
        return AppPreference.getInstance(context).getStr(PreferenceType.TOKEN, "");
    }

    /**
     * The birth date is stored as epoch milliseconds, and 0 (also the default for a missing key)
     * is read as "no birth date".
     */
    public DateTime memoryBirthDate() {
        long val = AppPreference.getInstance(context).getLong(PreferenceType.PROFILE_BIRTH_DATE, 0);
        return val != 0 ? new DateTime(val) : null;
    }

    /**
     * Returns -1 when no birth date is stored.
     */
    public int age() {
        if (memoryBirthDate() != null) {
            // Whole years passed, so a birthday later this year is not counted yet.
            return Years.yearsBetween(memoryBirthDate(), DateTime.now()).getYears();
        }

        return -1;
    }

    public float lastKnownAvailableBalance() {
        return AppPreference.getInstance(context).getFloat(PreferenceType.LAST_KNOWN_TOTAL_BALANCE, 0);
    }

    public boolean askForBalanceLoad() {
        // True only when both balances are low: free 80 and paid 20 gives true, while free 120 and
        // paid 20 gives false. Missing values read as 0, so a user with nothing stored is asked.
        return AppPreference.getInstance(context).getFloat(PreferenceType.LAST_FREE_BALANCE, 0) < 100f
                && AppPreference.getInstance(context).getFloat(PreferenceType.LAST_PAID_BALANCE, 0) < 50f;
    }

    /**
     * Every field must be non-empty. Age counts as present when a birth date is stored. The
     * fortune topic is required only for COFFEE, and both parents' names only for YILDIZNAME;
     * other types skip those checks.
     */
    public boolean isProfileSendable(FortuneType fortuneType) {
        boolean nameOK = !AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_NAME, "").equals("");
        boolean surnameOK = !AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_SURNAME, "").equals("");
        boolean ageOK = age() != -1;
        boolean genderOK = !AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_GENDER, "").equals("");
        boolean relOK = !AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_MARITAL_STATUS, "").equals("");
        boolean jobOK = !AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_JOB, "").equals("");

        boolean topicOK = true;
        if (fortuneType == FortuneType.COFFEE)
            topicOK = !AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_FORTUNE_TOPIC, "").equals("");

        boolean parentsNamesOK = true;

        if (FortuneType.YILDIZNAME.equals(fortuneType)) {
            boolean fathersNameOK = !AppPreference
                .getInstance(context)
                .getStr(PreferenceType.PROFILE_FATHER_NAME, "")
                .equals("");
            boolean mothersNameOK = !AppPreference
                .getInstance(context)
                .getStr(PreferenceType.PROFILE_MOTHER_NAME, "")
                .equals("");

            parentsNamesOK = fathersNameOK && mothersNameOK;
        }

        return nameOK && surnameOK && ageOK && genderOK && topicOK && relOK && jobOK && parentsNamesOK;
    }

    /**
     * Turns stored profile codes into readable labels and fills them into the review template. A
     * blank question adds nothing extra.
     */
    public String getReviewText() {

        String strGender = AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_GENDER, "-");
        String strMarital = AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_MARITAL_STATUS, "-");
        String strFortune = AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_FORTUNE_TOPIC, "-");
        String strJob = AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_JOB, "-");

        // Each code array is assumed to line up index for index with its label array
        // (gender_list_code with gender_list, and so on). A code missing from its array gives -1,
        // which selects the fixed fallback text below.
        int genderInd = Arrays
            .asList(context.getResources().getStringArray(R.array.gender_list_code))
            .indexOf(strGender);
        int maritalInd = Arrays
            .asList(context.getResources().getStringArray(R.array.relation_topic_list_code))
            .indexOf(strMarital);
        int fortuneInd = Arrays
            .asList(context.getResources().getStringArray(R.array.fortune_topic_list_code))
            .indexOf(strFortune);
        int jobInd = Arrays
            .asList(context.getResources().getStringArray(R.array.job_topic_list_code))
            .indexOf(strJob);

        String str = context.getString(R.string.reviewTemplate);

        // Arguments go into the template in this order: name, age, the handsome or beautiful word,
        // gender, fortune topic, marital status, job. The template's format specifiers must match
        // this order and count.
        str = String.format(
            str,

            AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_NAME, "-"),
            age() == -1 ? 18 : age(),
            strGender.equals("M") ? context.getString(R.string.handsome) : context.getString(R.string.beautiful),
            genderInd == -1
                ? "insan"
                : context.getResources().getStringArray(R.array.gender_list)[genderInd].toLowerCase(),
            fortuneInd == -1
                ? "bilinmiyor"
                : context.getResources().getStringArray(R.array.fortune_topic_list)[fortuneInd].toLowerCase(),
            maritalInd == -1
                ? "ilişkisi bilinmiyor"
                : context.getResources().getStringArray(R.array.relation_topic_list)[maritalInd].toLowerCase(),
            jobInd == -1
                ? "mesleği bilinmiyor"
                : context.getResources().getStringArray(R.array.job_topic_list)[jobInd].toLowerCase()
        );

        String question = AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_QUESTION, "");
        // Only the fixed question template is appended, not the stored question text itself.
        if (!question.isEmpty()) str += " " + context.getString(R.string.reviewTemplateQuestion);

        return str;
    }

    public String email() {
        // Unlike userId and apiToken, these getters return null when nothing is stored.
        return AppPreference.getInstance(context).getStr(PreferenceType.USER_EMAIL, null);
    }

    public String gender() {
        return AppPreference.getInstance(context).getStr(PreferenceType.USER_GENDER, null);
    }

    public String picture() {
        return AppPreference.getInstance(context).getStr(PreferenceType.USER_PICTURE, null);
    }

    public String firstName() {
        return AppPreference.getInstance(context).getStr(PreferenceType.USER_FIRSTNAME, null);
    }

    public String lastName() {
        return AppPreference.getInstance(context).getStr(PreferenceType.USER_LASTNAME, null);
    }

    /**
     * Joins only the parts that are not blank. Only "Ada" gives "Ada"; only "Lovelace" gives "
     * Lovelace" with a leading space; neither gives "".
     */
    public String fullName() {
        String firstName = firstName();
        String lastName = lastName();

        StringBuilder builder = new StringBuilder();
        if (StringUtils.isNoneBlank(firstName)) {
            builder.append(firstName);
        }
        if (StringUtils.isNoneBlank(lastName)) {
            builder.append(" ").append(lastName);
        }
        return builder.toString();
    }

    /**
     * These setters return this so calls can be chained, for example
     * email(e).gender(g).picture(p).
     */
    public UserManager email(String email) {
        AppPreference.getInstance(context).save(PreferenceType.USER_EMAIL, email);
        return this;
    }

    public UserManager gender(String gender) {
        AppPreference.getInstance(context).save(PreferenceType.USER_GENDER, gender);
        return this;
    }

    public UserManager picture(String picture) {
        AppPreference.getInstance(context).save(PreferenceType.USER_PICTURE, picture);
        return this;
    }

    /**
     * Stores privilege keys as strings. hasPrivilege later compares them with
     * PrivilegeType.getKey, not with enum names.
     */
    public UserManager privileges(Set<String> privileges) {
        AppPreference.getInstance(context).save(PreferenceType.CUSTOMER_PRIVILEGES, privileges);
        return this;
    }

    public boolean isCommenter() {
        return hasPrivilege(PrivilegeType.COMMENTER);
    }

    public boolean hasPrivilege(PrivilegeType privilegeType) {
        final Set<String> privileges = AppPreference
            .getInstance(context)
            .getStringSet(PreferenceType.CUSTOMER_PRIVILEGES, Collections.emptySet());
        return privileges.contains(privilegeType.getKey());
    }

    public String deviceId() {
        // On the first call a random UUID is generated and saved. Later calls return that same
        // value for as long as the preference holds it.
        if (StringUtils.isEmpty(AppPreference.getInstance(context).getStr(PreferenceType.DEVICE_ID, ""))) {
            AppPreference.getInstance(context).save(PreferenceType.DEVICE_ID, UUID.randomUUID().toString());
        }
        return AppPreference.getInstance(context).getStr(PreferenceType.DEVICE_ID, "not_exist");
    }

    /**
     * Returns the platform ANDROID_ID. Any exception while reading it is recorded in Crashlytics,
     * and the method then returns "".
     */
    public String secureId() {
        try {

            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Static so callers can check without a UserManager instance; it reads preferences directly
     * from the given context.
     */
    public static boolean isFortuneTypeActive(Context context, FortuneType fortuneType) {
        Set<String> fortuneTypes = AppPreference
            .getInstance(context)
            .getStringSet(PreferenceType.ACTIVE_FORTUNE_TYPES, null);
        // When no list of active types has been stored, every fortune type counts as active.
        // Otherwise a type is active only if its enum name is in the stored set.
        if (fortuneTypes == null) return true;

        return fortuneTypes.contains(fortuneType.name());
    }

    /**
     * Removes the data tied to the last request, such as question, topic, request types, offer
     * payment type and selected cards, while keeping name, birth date, gender and job. Because the
     * fortune topic and marital status are removed too, isProfileSendable returns false until they
     * are entered again; for COFFEE requests this includes the topic.
     */
    public void cleanLastSentRequestData() {
        AppPreference.getInstance(context).remove(PreferenceType.PROFILE_QUESTION);
        AppPreference.getInstance(context).remove(PreferenceType.PROFILE_FORTUNE_TOPIC);
        AppPreference.getInstance(context).remove(PreferenceType.PROFILE_MARITAL_STATUS);
        AppPreference.getInstance(context).remove(PreferenceType.REQUEST_TYPE);
        AppPreference.getInstance(context).remove(PreferenceType.P_REQUEST_TYPE);
        AppPreference.getInstance(context).remove(PreferenceType.P_OFFER_PAYMENT_TYPE);
        AppPreference.getInstance(context).remove(PreferenceType.P_FTC);
        AppPreference.getInstance(context).remove(PreferenceType.P_FORTUNE_TYPE);
        AppPreference.getInstance(context).remove(PreferenceType.P_SELECTED_EXPANSION);
        AppPreference.getInstance(context).remove(PreferenceType.P_SELECTED_EXPANSION_QUESTION_HINT);
        AppPreference.getInstance(context).remove(PreferenceType.P_SELECTED_CARDS);
    }
}

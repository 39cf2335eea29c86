/*
 * Holds the backend address, one path per endpoint and the headers for signed-in calls.
 * getEndpoint joins BASE_URL with a Controller's path and leaves any %s placeholders for the
 * caller to fill. genericHeader builds the token and device headers from UserManager, using the
 * context given to the constructor.
 */
package com.melvarix.fallame.fallameandroid.api;

import android.content.Context;

import com.melvarix.fallame.fallameandroid.application.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of RequestGenerator: where the backend is, the path of each endpoint and the headers every
 * signed-in request carries.
 */
public abstract class BaseRequestGenerator {

    /** The backend's address; WebMessagingFragment's page and the sign-in mail link use it too. */
    public static final String BASE_URL = "http://localhost:8089";

    /**
     * Carries the API token that UserManager holds after sign-in.
     */
    public static final String HEADER_TOKEN = "x-access-token";
    /**
     * Carries UserManager's device id, sent together with the token.
     */
    public static final String HEADER_DEVICE = "x-device-id";

    /**
     * One constant per endpoint. A path's %s placeholders are filled in the order RequestGenerator
     * passes its values; paths that get "/code" or "?x=" appended end without a slash.
     */
    public enum Controller {
        FACEBOOK_LOGIN("/auth/facebook"),
        FIREBASE_LOGIN("/auth/firebase/%s"),
        FAPI_LOGIN("/auth/fapi"),
        SINGLE_MAIL_GENERATE("/singlemail/generate"),
        SINGLE_MAIL_VALIDATE("/singlemail/validate/%s/%s"),
        REGISTER_FCM("/customer/fcm"),
        SETTINGS("/settings"),
        CUSTOMER_INFO("/customer/info"),
        STATISTICS("/statistics"),
        PROMOTION_USE("/promotion/use"),
        NEW_FEEDBACK("/feedback"),
        BONUS_SAW_REMAINING("/bonus/saw/remaining"),
        ADD_SAW("/bonus/saw/%s"),
        ADD_REWARD("/bonus/reward"),
        WAW_ALLOWED("/bonus/waw/allowed"),
        REWARD_UNITY("/bonus/reward/unity"),
        GET_QUOTE("/quote"),
        VOTE_QUOTE("/quote/%s/vote/%s"),
        AVAILABLE_OFFER_TYPES_V1("/v1/offer-types"),
        AVAILABLE_FORTUNE_TELLERS_V1("/v1/fortune-tellers"),
        AVAILABLE_REQUEST_TYPES_V3("/v3/request-types"),
        DRINK_COFFEE_FOR_ME("/fortune/drink-for-me"),
        SEND_FORTUNE("/fortune/send"),
        PENDING_FORTUNE("/fortune/pending"),
        COMMENTER_FORTUNE("/commenter/fortunes/%s"),
        COMMENTER_OPERATE("/commenter/fortune/%s/%s"),
        /**
         * This path already carries a query string, so anything added to it must start with &
         * rather than ?.
         */
        COMMENTER_DASHBOARD("/commenter/dashboard?ftok=%s"),
        GET_FORTUNE("/fortune"),
        OPERATE_FORTUNE("/fortune/%s/operate/%s"),
        VOTE_REQUEST("/fortune/%s/vote/%s"),
        GET_MESSAGE("/message"),
        SEND_MESSAGE("/message/send"),
        UPLOAD_PHOTO("/file/upload"),
        UPLOAD_V2("/v2/file/upload"),
        FILE_GET("/file/%s"),
        AVAILABLE_PRODUCTS("/products"),
        NEW_PURCHASE("/purchase"),
        CONSUME_PURCHASE("/purchase/consume"),
        CHARGE_CUSTOMER("/payment/charge/%s/%s"),
        DPS_STRIPE_NEW_CUSTOMER("/dps/stripe/customer"),
        DPS_STRIPE_NEW_INTENT("/dps/stripe/intent"),
        PROCESS_DPS_PAYMENT("/dps/payment/%s/process"),
        LOTTERY_LIST("/lottery/list/%s"),
        LOTTERY_INFO("/lottery/%s"),
        LOTTERY_JOIN("/lottery/%s/join"),
        ZODIAC_GET_DATA("/zodiac"),
        KATINA_GET_EXPANSIONS("/katina/expansions/%s"),
        KATINA_GET_CARDS("/katina/cards/%s"),
        QUIZ_EXAM_OF_DAY("/quiz/today"),
        QUIZ_START("/quiz/%s/start"),
        QUIZ_REPORT("/quiz/booklet/%s/report"),
        QUIZ_ASK("/quiz/booklet/%s/ask"),
        /**
         * Three placeholders filled left to right: the first value goes into the booklet segment,
         * the second into the question and the third into the answer.
         */
        QUIZ_ANSWER("/quiz/booklet/%s/question/%s/answer/%s"),
        GET_CALL("/call/%s"),
        STOP_CALL("/call/%s/stop/%s"),
        JOIN_CALL("/call/%s/join"),
        START_BILLING("/call/%s/billing"),
        CHARGE_CALL("/call/%s/charge"),
        PENDING_CALL("/call/pending");

        /**
         * Private, yet readable from getEndpoint because an enclosing class can reach the private
         * fields of its nested enum.
         */
        private final String path;

        Controller(String path) {
            this.path = path;
        }
    }

    /**
     * Within this class, only genericHeader reads it, to reach UserManager.
     */
    protected Context context;

    protected BaseRequestGenerator(Context context) {
        this.context = context;
    }

    /**
     * For example, SETTINGS gives BASE_URL followed by /settings; a path with %s comes back with
     * the placeholder still in it.
     */
    public static String getEndpoint(Controller controller) {
        return BASE_URL + controller.path;
    }

    /**
     * Sent with every request after sign-in. No Content-Type here: the multipart uploads add
     * these headers too.
     */
    protected Map<String, String> genericHeader() {
        // UserManager is looked up on each call and nothing is cached here, so the headers reflect
        // the token held when the request is built.
        UserManager userManager = UserManager.getInstance(context);
        // A new map is made on each call, so a caller can add its own headers without touching
        // another request's.
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_TOKEN, userManager.apiToken());
        headers.put(HEADER_DEVICE, userManager.deviceId());
        return headers;
    }
}

/*
 * Builds Volley requests for the app's backend and turns each JSON reply into a typed response
 * that is handed to a listener the caller supplies. Each builder method takes an endpoint template
 * from the inherited getEndpoint, may fill a JSON body from its arguments, UserManager or
 * AppPreference, and usually attaches the shared headers from genericHeader(). The request comes
 * back unqueued, so nothing is sent until the caller adds it to a Volley request queue. On a
 * Volley error each listener receives its response type's notOk() value rather than an exception,
 * and some success handlers also write local state: logins store a session, getCustomerInfo caches
 * balances and privileges, and getSettings copies server settings into AppPreference. The two
 * upload methods instead post multipart files with a blocking client and return their result
 * directly.
 */
package com.melvarix.fallame.fallameandroid.api;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melvarix.fallame.fallameandroid.api.listener.AddSawListener;
import com.melvarix.fallame.fallameandroid.api.listener.AvailableFortuneTellersListener;
import com.melvarix.fallame.fallameandroid.api.listener.AvailableOfferTypesListener;
import com.melvarix.fallame.fallameandroid.api.listener.AvailableProductListener;
import com.melvarix.fallame.fallameandroid.api.listener.AvailableRequestTypesListener;
import com.melvarix.fallame.fallameandroid.api.listener.BaseResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.ChargeCallListener;
import com.melvarix.fallame.fallameandroid.api.listener.DrinkForMeListener;
import com.melvarix.fallame.fallameandroid.api.listener.ExpansionsResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.GenericResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.GetCallListener;
import com.melvarix.fallame.fallameandroid.api.listener.GetCustomerInfoResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.GetFortuneListener;
import com.melvarix.fallame.fallameandroid.api.listener.GetMessagesListener;
import com.melvarix.fallame.fallameandroid.api.listener.GetPendingFortunesListener;
import com.melvarix.fallame.fallameandroid.api.listener.GetQuoteResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.GetRemainingSawListener;
import com.melvarix.fallame.fallameandroid.api.listener.KatinaCardsResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.LotteryExistenceResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.LotteryInfoResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.LotteryJoinResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.NewPaymentIntentResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.PendingCallsListener;
import com.melvarix.fallame.fallameandroid.api.listener.QuizAnswerListener;
import com.melvarix.fallame.fallameandroid.api.listener.QuizAskListener;
import com.melvarix.fallame.fallameandroid.api.listener.QuizOfTodayListener;
import com.melvarix.fallame.fallameandroid.api.listener.QuizReportListener;
import com.melvarix.fallame.fallameandroid.api.listener.QuizStartListener;
import com.melvarix.fallame.fallameandroid.api.listener.SendFortuneResultListener;
import com.melvarix.fallame.fallameandroid.api.listener.SendMessageListener;
import com.melvarix.fallame.fallameandroid.api.listener.SettingsListener;
import com.melvarix.fallame.fallameandroid.api.listener.StatisticsListener;
import com.melvarix.fallame.fallameandroid.api.listener.ZodiacGetDataResponseListener;
import com.melvarix.fallame.fallameandroid.api.response.AddSawResponse;
import com.melvarix.fallame.fallameandroid.api.response.AvailableFortuneTellersResponse;
import com.melvarix.fallame.fallameandroid.api.response.AvailableOfferTypesResponse;
import com.melvarix.fallame.fallameandroid.api.response.AvailableProductResponse;
import com.melvarix.fallame.fallameandroid.api.response.AvailableRequestResponse;
import com.melvarix.fallame.fallameandroid.api.response.BaseResponse;
import com.melvarix.fallame.fallameandroid.api.response.ChargeCallResponse;
import com.melvarix.fallame.fallameandroid.api.response.DrinkForMeResponse;
import com.melvarix.fallame.fallameandroid.api.response.FeedbackData;
import com.melvarix.fallame.fallameandroid.api.response.GenericResponse;
import com.melvarix.fallame.fallameandroid.api.response.GetCallResponse;
import com.melvarix.fallame.fallameandroid.api.response.GetCustomerInfoResponse;
import com.melvarix.fallame.fallameandroid.api.response.GetFortuneResponse;
import com.melvarix.fallame.fallameandroid.api.response.GetMessagesResponse;
import com.melvarix.fallame.fallameandroid.api.response.GetPendingFortuneResponse;
import com.melvarix.fallame.fallameandroid.api.response.GetQuoteResponse;
import com.melvarix.fallame.fallameandroid.api.response.GetRemainingSawResponse;
import com.melvarix.fallame.fallameandroid.api.response.KatinaCardsResponse;
import com.melvarix.fallame.fallameandroid.api.response.KatinaExpansionResponse;
import com.melvarix.fallame.fallameandroid.api.response.LotteryInfoResponse;
import com.melvarix.fallame.fallameandroid.api.response.LotteryJoinResponse;
import com.melvarix.fallame.fallameandroid.api.response.LotteryResponse;
import com.melvarix.fallame.fallameandroid.api.response.MediaUploadResponse;
import com.melvarix.fallame.fallameandroid.api.response.NewPaymentIntentResponse;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;
import com.melvarix.fallame.fallameandroid.api.response.PendingCallsResponse;
import com.melvarix.fallame.fallameandroid.api.response.QuizAnswerResponse;
import com.melvarix.fallame.fallameandroid.api.response.QuizAskResponse;
import com.melvarix.fallame.fallameandroid.api.response.QuizOfTodayResponse;
import com.melvarix.fallame.fallameandroid.api.response.QuizReportResponse;
import com.melvarix.fallame.fallameandroid.api.response.QuizStartResponse;
import com.melvarix.fallame.fallameandroid.api.response.SendFortuneResponse;
import com.melvarix.fallame.fallameandroid.api.response.SendMessageRequest;
import com.melvarix.fallame.fallameandroid.api.response.SendMessageResponse;
import com.melvarix.fallame.fallameandroid.api.response.SettingsResponse;
import com.melvarix.fallame.fallameandroid.api.response.StatisticsResponse;
import com.melvarix.fallame.fallameandroid.api.response.UploadMediaRequest;
import com.melvarix.fallame.fallameandroid.api.response.ZodiacDataResponse;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.CallStopReasonCode;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.util.ExceptionLogger;
import com.melvarix.fallame.fallameandroid.util.MapperUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import lombok.Builder;
import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType.*;

/**
 * Holds no state of its own beyond the context kept by the base class, so one instance can build
 * any number of requests, and each call returns a new request object.
 */
public class RequestGenerator extends BaseRequestGenerator {

    @Builder
    private RequestGenerator(Context context) {
        super(context);
    }

    /**
     * Static, so it needs neither an instance nor a context; the file code fills the FILE_GET
     * template's placeholder, and the resulting URL is returned for the caller to load as it
     * likes.
     */
    public static String createFileGetUrl(String fileCode) {
        return String.format(getEndpoint(Controller.FILE_GET), fileCode);
    }

    /**
     * Returns a URL rather than a request: the current API token from UserManager is formatted
     * into the COMMENTER_DASHBOARD template, so the token travels inside the returned string
     * instead of in a header.
     */
    public String commenterDashboardUrl() {
        return String.format(getEndpoint(Controller.COMMENTER_DASHBOARD), UserManager.getInstance(context).apiToken());
    }


    /**
     * Posts the Facebook token with a fixed application code and, unlike most methods here,
     * without the generic headers. A reply counts as success only when it holds "token"; "user_id"
     * must then also be present, or getString throws and the listener gets notOk. The session is
     * written to UserManager before the listener runs, so the listener can read it straight away.
     */
    public Request doFacebookLogin(@NonNull String token, @NonNull GenericResultListener resultListener) {
        final String URL = getEndpoint(Controller.FACEBOOK_LOGIN);
        final JSONObject params = new JSONObject();
        try {
            // A JSONException while filling the body is only logged; the request is still built
            // with whatever fields were put before the failure.
            params.put("application_code", "fallame");
            params.put("token", token);
        } catch (JSONException e) {
            ExceptionLogger.logException(e);
        }
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, URL, params,
                response -> {
                    try {
                        if (response.has("token")) {
                            final String jwt = response.getString("token");
                            final String userId = response.getString("user_id");
                            final JSONObject data = response.optJSONObject("data");
                            // Profile fields are taken from data.facebook only when both objects
                            // exist; if either is absent the user is still logged in, with empty
                            // first and last names and no email, gender or picture update.
                            if (data != null) {
                                final JSONObject facebook = data.optJSONObject("facebook");
                                if (facebook != null) {
                                    // optString returns an empty string for absent keys, so a
                                    // missing first or last name is stored as "" instead of
                                    // failing the login.
                                    UserManager.getInstance(context).userLogin(jwt, userId, facebook.optString("firstName"), facebook.optString("lastName"));
                                    UserManager.getInstance(context).email(facebook.optString("email")).gender(facebook.optString("gender")).picture(facebook.optString("picture"));
                                } else
                                    UserManager.getInstance(context).userLogin(jwt, userId, "", "");
                            } else
                                UserManager.getInstance(context).userLogin(jwt, userId, "", "");
                            resultListener.onResult(GenericResponse.ok());
                        } else resultListener.onResult(GenericResponse.notOk());
                    } catch (JSONException e) {
                        resultListener.onResult(GenericResponse.notOk());
                    }
                },
                error -> resultListener.onResult(GenericResponse.notOk()));
        return jsonRequest;
    }

    /**
     * The Firebase uid goes into the FIREBASE_LOGIN template's placeholder rather than the body;
     * the body carries only the application code, and no generic headers are attached.
     */
    public Request doFirebaseAuth(@NonNull String uid, @NonNull GenericResultListener resultListener) {
        String URL = String.format(getEndpoint(Controller.FIREBASE_LOGIN), uid);
        final JSONObject params = new JSONObject();
        try {
            params.put("application_code", "fallame");
        } catch (JSONException e) {
            ExceptionLogger.logException(e);
        }
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, URL, params,
                response -> {
                    try {
                        // Same success rule as the Facebook login: "token" decides, and a missing
                        // "user_id" ends in notOk through the catch below.
                        if (response.has("token")) {
                            final String jwt = response.getString("token");
                            final String userId = response.getString("user_id");
                            final JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                // Unlike doFacebookLogin, profile fields are read straight from
                                // the data object, with no nested facebook object.
                                UserManager.getInstance(context).userLogin(jwt, userId, data.optString("firstName"), data.optString("lastName"));
                                UserManager.getInstance(context).email(data.optString("email")).gender(data.optString("gender")).picture(data.optString("picture"));
                            } else {
                                UserManager.getInstance(context).userLogin(jwt, userId, "", "");
                            }
                            resultListener.onResult(GenericResponse.ok());
                        } else resultListener.onResult(GenericResponse.notOk());
                    } catch (JSONException e) {
                        resultListener.onResult(GenericResponse.notOk());
                    }
                },
                error -> resultListener.onResult(GenericResponse.notOk()));
        return jsonRequest;
    }

    /**
     * Sends the locally held profile from UserManager with the generic headers, so it is meant to
     * run after one of the login calls has stored a session. The listener gets ok only when the
     * reply has an "ok" field that getBoolean reads as true; a missing field, false, or a value
     * getBoolean cannot read all yield notOk.
     */
    public Request doFapiLogin(@NonNull GenericResultListener resultListener) {
        final String URL = getEndpoint(Controller.FAPI_LOGIN);
        final JSONObject params = new JSONObject();
        try {
            params.put("firstName", UserManager.getInstance(context).firstName());
            params.put("lastName", UserManager.getInstance(context).lastName());
            params.put("gender", UserManager.getInstance(context).gender());
            params.put("pictureUrl", UserManager.getInstance(context).picture());
            params.put("email", UserManager.getInstance(context).email());
            // The FCM token is added only while FCM_TOKEN_REGISTERED is false; this method reads
            // that flag but never sets it, so the token keeps being sent on each call until other
            // code marks it registered.
            if (!AppPreference.getInstance(context).getBool(PreferenceType.FCM_TOKEN_REGISTERED, false))
                params.put("fcmToken", AppPreference.getInstance(context).getStr(PreferenceType.FCM_TOKEN, ""));
        } catch (JSONException e) {
            ExceptionLogger.logException(e);
        }
        final JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, URL, params,
                response -> {
                    try {
                        if (response.has("ok") && response.getBoolean("ok"))
                            resultListener.onResult(GenericResponse.ok());
                        else resultListener.onResult(GenericResponse.notOk());
                    } catch (JSONException e) {
                        resultListener.onResult(GenericResponse.notOk());
                    }
                },
                error -> resultListener.onResult(GenericResponse.notOk())) {
            // Overriding getHeaders is how a request receives the shared headers; the two login
            // calls above leave it out and go out with Volley's default headers only.
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonRequest;
    }


    /**
     * Maps the reply onto GetCustomerInfoResponse, caches balance figures in AppPreference and
     * replaces the privileges held by UserManager, then hands the parsed result to the listener. A
     * Volley error skips all caching and delivers notOk.
     */
    public Request getCustomerInfo(@NonNull GetCustomerInfoResultListener resultListener) {
        final String URL = getEndpoint(Controller.CUSTOMER_INFO);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> {
                    GetCustomerInfoResponse result = MapperUtil.gson().fromJson(response.toString(), GetCustomerInfoResponse.class);
                    try {
                        // Only customer and balance are null-checked; if getCredit() or
                        // getAvailable() is null the dereference throws, and the catch below
                        // records it and zeroes the total.
                        if (result != null && result.getCustomer() != null && result.getCustomer().getBalance() != null) {
                            AppPreference
                                    .getInstance(context)
                                    .save(PreferenceType.LAST_KNOWN_TOTAL_BALANCE, (float) result.getCustomer().getBalance().getAllAvailablePaidCredit());
                            AppPreference
                                    .getInstance(context)
                                    .save(PreferenceType.LAST_FREE_BALANCE, (float) result.getCustomer().getBalance().getCredit().getAvailable().getFree());
                            AppPreference
                                    .getInstance(context)
                                    .save(PreferenceType.LAST_PAID_BALANCE, (float) result.getCustomer().getBalance().getCredit().getAvailable().getPaid());
                        } else {
                            // With no balance in the reply only the total is reset to 0; the last
                            // free and paid values keep what an earlier reply stored.
                            AppPreference
                                    .getInstance(context)
                                    .save(PreferenceType.LAST_KNOWN_TOTAL_BALANCE, 0f);
                        }

                        // Privileges are replaced on every successful reply, so a reply without
                        // them clears any held before rather than keeping them.
                        if (result != null && result.getCustomer() != null && result.getCustomer().getPrivileges() != null) {
                            UserManager.getInstance(context).privileges(result.getCustomer().getPrivileges());
                        }else{
                            UserManager.getInstance(context).privileges(Collections.emptySet());
                        }
                    } catch (Exception exc) {
                        // Any exception while caching is recorded and the total reset to 0;
                        // preferences already saved before the failure stay, and the listener
                        // still receives the parsed result below.
                        FirebaseCrashlytics.getInstance().recordException(exc);
                        AppPreference
                                .getInstance(context)
                                .save(PreferenceType.LAST_KNOWN_TOTAL_BALANCE, 0f);
                    }
                    // Reached on every successful HTTP reply, whether or not caching worked, so
                    // the listener must inspect the response's own fields.
                    resultListener.onResult(result);
                },
                error -> {
                    resultListener.onResult(GetCustomerInfoResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    /**
     * GET with the generic headers; the whole reply is mapped by the shared Gson onto
     * GetQuoteResponse, and a transport or HTTP error yields GetQuoteResponse.notOk().
     */
    public Request getQuote(@NonNull GetQuoteResultListener resultListener) {
        final String URL = getEndpoint(Controller.GET_QUOTE);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> {
                    resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), GetQuoteResponse.class));
                },
                error -> {
                    resultListener.onResult(GetQuoteResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request voteQuote(@NonNull String code, @NonNull String vote, @NonNull GetQuoteResultListener resultListener) {
        // The template's two placeholders are filled in order, quote code first and vote second;
        // the POST carries no body, and the reply is mapped the same way as getQuote so both share
        // one listener type.
        final String URL = String.format(getEndpoint(Controller.VOTE_QUOTE), code, vote);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), GetQuoteResponse.class)),
                error -> {
                    resultListener.onResult(GetQuoteResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    /**
     * Fetches the pending-fortune list for the logged-in user; the reply is mapped onto
     * GetPendingFortuneResponse, the type also used by the two commenter methods below.
     */
    public Request getPendingFortunes(@NonNull GetPendingFortunesListener resultListener) {
        final String URL = getEndpoint(Controller.PENDING_FORTUNE);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), GetPendingFortuneResponse.class)),
                error -> {
                    resultListener.onResult(GetPendingFortuneResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * Same reply type as getPendingFortunes, so one listener can serve both the customer list and
     * the commenter list filtered by state.
     */
    public Request getCommenterFortunes(@NonNull String state, @NonNull GetPendingFortunesListener resultListener) {
        // The state value fills the endpoint's only placeholder.
        final String URL = String.format(getEndpoint(Controller.COMMENTER_FORTUNE), state);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), GetPendingFortuneResponse.class)),
                error -> {
                    resultListener.onResult(GetPendingFortuneResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request commenterOperate(@NonNull String requestCode, @NonNull String operation, @NonNull GetPendingFortunesListener resultListener) {
        // requestCode fills the first placeholder and operation the second; the POST sends no
        // body, and the reply is mapped onto GetPendingFortuneResponse like the listing calls.
        final String URL = String.format(getEndpoint(Controller.COMMENTER_OPERATE), requestCode, operation);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), GetPendingFortuneResponse.class)),
                error -> {
                    resultListener.onResult(GetPendingFortuneResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request getFortune(@NonNull String code, @NonNull GetFortuneListener resultListener) {
        // The code is appended as a path segment rather than formatted into a template: code "F7"
        // gives the GET_FORTUNE endpoint followed by "/F7". It is not URL-encoded here, so it must
        // already be safe in a path.
        final String URL = getEndpoint(Controller.GET_FORTUNE).concat("/").concat(code);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), GetFortuneResponse.class)),
                error -> {
                    resultListener.onResult(GetFortuneResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request getMessages(@NonNull String code, int page, @NonNull GetMessagesListener resultListener) {
        // Returns null without building anything when the context is gone, so callers must check
        // for null before queuing.
        if (this.context == null) return null;
        // Two path segments are appended: code "F7" and page 2 give the GET_MESSAGE endpoint
        // followed by "/F7/2".
        final String URL = getEndpoint(Controller.GET_MESSAGE).concat("/").concat(code).concat("/").concat(String.valueOf(page));
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), GetMessagesResponse.class)),
                error -> {
                    resultListener.onResult(GetMessagesResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * The body takes type and context from the SendMessageRequest; if either getter returns null,
     * JSONObject.put drops that key instead of sending a null.
     */
    public Request sendMessage(@NonNull String code, @NonNull SendMessageRequest sendMessageRequest, @NonNull SendMessageListener resultListener) {
        final String URL = getEndpoint(Controller.SEND_MESSAGE).concat("/").concat(code);
        final JSONObject params = new JSONObject();
        try {
            params.put("type", sendMessageRequest.getType());
            params.put("context", sendMessageRequest.getContext());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), SendMessageResponse.class)),
                error -> {
                    resultListener.onResult(SendMessageResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * Posts the device token under "fcmToken"; success is mapped onto BaseResponse, and this
     * method does not set the FCM_TOKEN_REGISTERED flag that doFapiLogin checks.
     */
    public Request registerFcm(@NonNull String fcmToken, @NonNull BaseResultListener resultListener) {
        final String URL = getEndpoint(Controller.REGISTER_FCM);
        final JSONObject params = new JSONObject();
        try {
            params.put("fcmToken", fcmToken);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(GetMessagesResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    public Request availableProducts(@NonNull String type, @NonNull AvailableProductListener resultListener) {
        // The product type is appended as the raw value of the "type" query parameter, with no
        // encoding, so it must not contain characters such as "&" or spaces.
        final String URL = getEndpoint(Controller.AVAILABLE_PRODUCTS).concat("?type=").concat(type);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), AvailableProductResponse.class)),
                error -> {
                    resultListener.onResult(AvailableProductResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * Plain GET of the statistics endpoint with the generic headers; the reply becomes
     * StatisticsResponse and an error becomes StatisticsResponse.notOk().
     */
    public Request statistics(@NonNull StatisticsListener resultListener) {
        final String URL = getEndpoint(Controller.STATISTICS);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), StatisticsResponse.class)),
                error -> resultListener.onResult(StatisticsResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    public Request chargeCustomer(String source, String chargeId, @NonNull BaseResultListener resultListener) {
        // Argument order is reversed from the parameter list: the template's first placeholder
        // receives chargeId and the second receives source. String.format writes a null argument
        // as the text "null".
        final String URL = String.format(getEndpoint(Controller.CHARGE_CUSTOMER), chargeId, source);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * feedbackData is serialised with the shared Gson and re-parsed into a JSONObject while the
     * request is built, so a JSONException reaches the caller of this method rather than the
     * listener.
     */
    public Request newFeedback(FeedbackData feedbackData, BaseResultListener resultListener) throws JSONException {
        final String URL = getEndpoint(Controller.NEW_FEEDBACK);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, new JSONObject(MapperUtil.gson().toJson(feedbackData)),
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    /**
     * On success the inner settings object is mapped onto SettingsResponse, dozens of fields are
     * copied into AppPreference, and the listener receives the settings marked ok. On error
     * nothing is stored and the listener gets notOk.
     */
    public Request getSettings(@NonNull SettingsListener resultListener) {
        final String URL = getEndpoint(Controller.SETTINGS);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> {
                    // Only the inner "data" object is mapped, which is why the ok flag is set by
                    // hand further down instead of coming from the reply.
                    SettingsResponse settingsResponse = MapperUtil.gson().fromJson(response.optJSONObject("data").toString(), SettingsResponse.class);
                    // The cached volume is compared before it is overwritten below; when the
                    // server's value differs from it, or nothing was cached and the -1 default is
                    // read, VOLUME_SHOWN is reset to false. Saving VOLUME_RATE above this check
                    // would make the comparison always match.
                    if (AppPreference.getInstance(context).getInt(VOLUME_RATE, -1) != settingsResponse.getVolume())
                        AppPreference.getInstance(context).save(VOLUME_SHOWN, false);
                    // A missing ping duration falls back to 5000: a null messagingPingDuration
                    // stores 5000, while a value of 3000 stores 3000. The stat ping interval below
                    // uses the same fallback.
                    AppPreference.getInstance(context).save(MESSAGING_PING_DURATION, settingsResponse.getMessagingPingDuration() == null ? 5000 : settingsResponse.getMessagingPingDuration());
                    AppPreference.getInstance(context).save(STAT_PING_DURATION, settingsResponse.getStatPingInterval() != null ? settingsResponse.getStatPingInterval() : 5000);
                    AppPreference.getInstance(context).save(VOLUME_RATE, settingsResponse.getVolume());
                    AppPreference.getInstance(context).save(VOLUME_RATE_DESC, settingsResponse.getVolumeDesc());
                    AppPreference.getInstance(context).save(VOICE_FORTUNE_ACTIVE, settingsResponse.getVoiceFortuneActive());
                    AppPreference.getInstance(context).save(VOICE_FORTUNE_TEST_URL, settingsResponse.getTestVoiceRecordUrl());
                    AppPreference.getInstance(context).save(LAST_ANNOUNCEMENT_ID, settingsResponse.getAnnouncementId());
                    AppPreference.getInstance(context).save(LAST_ANNOUNCEMENT_URL, settingsResponse.getAnnouncementUrl());
                    AppPreference.getInstance(context).save(SINGLE_MAIL_ACTIVE, settingsResponse.getSinglemailActive());
                    AppPreference.getInstance(context).save(DAILY_CREDIT_MP3_URL, settingsResponse.getDailyCreditMp3());
                    AppPreference.getInstance(context).save(DAILY_CREDIT_COUNTDOWN_MP3, settingsResponse.getDailyCreditCountdownMp3());
                    AppPreference.getInstance(context).save(QUESTION_IN_ADVANCE_STATUS, settingsResponse.getQuestionInAdvanceStatus());
                    // getBonusActivity() and, further down, getAdProvider() are dereferenced
                    // without a check, so the settings object is expected to carry both nested
                    // objects.
                    AppPreference.getInstance(context).save(FREE_FORTUNE_ACTIVE, settingsResponse.getBonusActivity().getIsFreeFortuneActive());
                    AppPreference.getInstance(context).save(DAILY_CREDIT_ACTIVE, settingsResponse.getBonusActivity().getIsDailyCreditActive());
                    AppPreference.getInstance(context).save(WATCH_AND_WIN_ACTIVE, settingsResponse.getBonusActivity().getIsWatchAndWinActive());
                    AppPreference.getInstance(context).save(FIVE_START_ACTIVE, settingsResponse.getBonusActivity().getIsFiveStarActive());
                    AppPreference.getInstance(context).save(SUGGEST_AND_WIN_ACTIVE, settingsResponse.getBonusActivity().getIsSuggestAndWinActive());
                    AppPreference.getInstance(context).save(ANIMATED_FG_BUTTON, settingsResponse.getAnimatedFgButton());
                    AppPreference.getInstance(context).save(DEFAULT_LOTTERY_TYPE, settingsResponse.getDefaultLotteryType());
                    AppPreference.getInstance(context).save(LOTTERY_ENABLED, settingsResponse.getLotteryEnabled());
                    AppPreference.getInstance(context).save(AD_FREE, settingsResponse.getIsAdFree());
                    AppPreference.getInstance(context).save(AD_FREE_PRODUCT_ID, settingsResponse.getAdFreeProductId());
                    AppPreference.getInstance(context).save(AD_DEFAULT_PROVIDER, settingsResponse.getAdProvider().getDefaultProvider());
                    AppPreference.getInstance(context).save(AD_MAIN_PROVIDER, settingsResponse.getAdProvider().getMainProvider());
                    AppPreference.getInstance(context).save(AD_LOTTERY_PROVIDER, settingsResponse.getAdProvider().getLotteryProvider());
                    AppPreference.getInstance(context).save(AD_WAW_PROVIDER, settingsResponse.getAdProvider().getWawProvider());
                    // Each remaining setting is copied as the server sent it, with no default; the
                    // saves happen one by one, so preferences written before an exception keep
                    // their new values.
                    AppPreference.getInstance(context).save(ACTIVE_FORTUNE_TYPES, settingsResponse.getActiveFortuneTypes());
                    AppPreference.getInstance(context).save(SHOW_QUIZ, settingsResponse.getShowQuiz());
                    AppPreference.getInstance(context).save(ASK_FIVE_STAR, settingsResponse.getAskFiveStar());
                    AppPreference.getInstance(context).save(CONTACT_PHONE, settingsResponse.getContactPhone());
                    AppPreference.getInstance(context).save(PreferenceType.SHOW_QOD_POPUP, settingsResponse.getShowQODPopup());
                    AppPreference.getInstance(context).save(ANNOUNCE_ACTIVE, settingsResponse.getAnnounceActive());
                    AppPreference.getInstance(context).save(ANNOUNCE_CODE, settingsResponse.getAnnounceCode());
                    AppPreference.getInstance(context).save(ANNOUNCE_DESC, settingsResponse.getAnnounceDesc());
                    // The messaging mode is written only when non-empty, so an absent or empty
                    // value keeps the mode stored earlier rather than clearing it.
                    if (StringUtils.isNotEmpty(settingsResponse.getMessagingMode()))
                        AppPreference.getInstance(context).save(MESSAGING_TYPE, settingsResponse.getMessagingMode());
                    // Set after every save has run, so a listener that sees ok can rely on
                    // AppPreference already holding these values.
                    settingsResponse.setOk(true);
                    resultListener.onResult(settingsResponse);
                },
                error -> resultListener.onResult(SettingsResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    /**
     * GET of the remaining count for the bonus endpoint; the reply maps onto
     * GetRemainingSawResponse and an error yields its notOk().
     */
    public Request getRemainingSaw(@NonNull GetRemainingSawListener resultListener) {
        final String URL = getEndpoint(Controller.BONUS_SAW_REMAINING);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), GetRemainingSawResponse.class)),
                error -> resultListener.onResult(GetRemainingSawResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    /**
     * Posts the code under "promotionCode"; the success reply maps onto BaseResponse, so the
     * listener learns only the generic outcome fields.
     */
    public Request usePromoCode(@NonNull String promoCode, @NonNull BaseResultListener resultListener) {
        final String URL = getEndpoint(Controller.PROMOTION_USE);
        final JSONObject params = new JSONObject();
        try {
            params.put("promotionCode", promoCode);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    public Request fortuneOperate(@NonNull String code, @NonNull String operation, @NonNull BaseResultListener resultListener) {
        // Fortune code fills the first placeholder and operation the second; the POST has no body.
        final String URL = String.format(getEndpoint(Controller.OPERATE_FORTUNE), code, operation);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    public Request addSawCustomer(@NonNull String userId, @NonNull AddSawListener resultListener) {
        // The user id is formatted into the ADD_SAW template and posted with no body; the reply
        // maps onto AddSawResponse.
        final String URL = String.format(getEndpoint(Controller.ADD_SAW), userId);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), AddSawResponse.class)),
                error -> {
                    resultListener.onResult(AddSawResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    public Request voteRequest(@NonNull String requestId, @NonNull String vote, String reviewMessage, @NonNull BaseResultListener resultListener) {
        // requestId and vote fill the URL in that order, while the free-text review goes in the
        // body as "voteComment".
        final String URL = String.format(getEndpoint(Controller.VOTE_REQUEST), requestId, vote);
        final JSONObject params = new JSONObject();
        try {
            // reviewMessage is not marked @NonNull; a null value makes JSONObject.put remove the
            // key, so the body is then an empty object.
            params.put("voteComment", reviewMessage);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * Posts the billing library's purchase record for the backend to handle; the reply maps onto
     * BaseResponse.
     */
    public Request sendPurchase(@NonNull Purchase purchase, @NonNull BaseResultListener resultListener) {
        final String URL = getEndpoint(Controller.NEW_PURCHASE);
        // The device is subscribed to the "payers" topic as soon as this method runs, before the
        // request is queued, and whether or not the purchase call later succeeds.
        FirebaseMessaging.getInstance().subscribeToTopic("payers");
        final JSONObject params = new JSONObject();
        try {
            // The purchase's original JSON is parsed into an object so it nests as JSON rather
            // than as a quoted string; if parsing fails the body is sent without "purchaseInfo".
            params.put("purchaseInfo", new JSONObject(purchase.getOriginalJson()));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * Posts the reward code under "rewardCode"; like the other body-building methods, a failure
     * while filling the body is recorded and the request still goes out.
     */
    public Request addReward(@NonNull String rewardCode, @NonNull BaseResultListener resultListener) {
        final String URL = getEndpoint(Controller.ADD_REWARD);
        final JSONObject params = new JSONObject();
        try {
            params.put("rewardCode", rewardCode);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * May return null instead of a request; in that case the listener has already been called
     * synchronously, so callers must skip queuing and not wait for a second callback.
     */
    public Request learnLotteryExistence(@NonNull String lotteryType, @NonNull LotteryExistenceResultListener resultListener) {
        final String URL = String.format(getEndpoint(Controller.LOTTERY_LIST), lotteryType);
        // When lotteries are disabled in the stored settings, the listener gets notOk right away
        // and no request is made.
        if (!AppPreference.getInstance(context).getBool(LOTTERY_ENABLED, false)) {
            resultListener.onResult(LotteryResponse.notOk());
            return null;
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), LotteryResponse.class)),
                error -> {
                    resultListener.onResult(LotteryResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * The lottery code fills the LOTTERY_INFO template; the reply maps onto LotteryInfoResponse.
     */
    public Request lotteryInfo(@NonNull String lotteryCode, @NonNull LotteryInfoResultListener resultListener) {
        final String URL = String.format(getEndpoint(Controller.LOTTERY_INFO), lotteryCode);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), LotteryInfoResponse.class)),
                error -> {
                    resultListener.onResult(LotteryInfoResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * Posts a join for the given lottery code with no body; the reply maps onto
     * LotteryJoinResponse.
     */
    public Request joinLottery(@NonNull String lotteryCode, @NonNull LotteryJoinResultListener resultListener) {
        final String URL = String.format(getEndpoint(Controller.LOTTERY_JOIN), lotteryCode);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), LotteryJoinResponse.class)),
                error -> {
                    // Unlike most methods, the error path passes a title and the Volley error's
                    // message, which may be null, so the listener can show why the join failed.
                    resultListener.onResult(LotteryJoinResponse.notOk("Lottery Error", error.getMessage()));
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request zodiacGetData(@NonNull String selectedZodiac, @NonNull ZodiacGetDataResponseListener resultListener) {
        // The chosen sign is appended as a path segment after "/", e.g. "leo" gives the
        // ZODIAC_GET_DATA endpoint followed by "/leo"; it is not encoded.
        final String URL = String.format(getEndpoint(Controller.ZODIAC_GET_DATA) + "/" + selectedZodiac);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), ZodiacDataResponse.class)),
                error -> {
                    resultListener.onResult(ZodiacDataResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * Fetches the request types from the V3 endpoint; the reply maps onto AvailableRequestResponse
     * and an error yields its notOk().
     */
    public Request availableRequestTypesV3(@NonNull AvailableRequestTypesListener resultListener) {
        String URL = getEndpoint(Controller.AVAILABLE_REQUEST_TYPES_V3);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), AvailableRequestResponse.class)),
                error -> {
                    resultListener.onResult(AvailableRequestResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * Posts the email and name so the backend can issue a code for the single-mail login; the
     * later singlemailValidate call uses that code. The reply maps onto BaseResponse.
     */
    public Request singlemailGenerate(@NonNull String email, @NonNull String name, @NonNull BaseResultListener resultListener) {
        final String URL = getEndpoint(Controller.SINGLE_MAIL_GENERATE);
        final JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("name", name);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request singlemailValidate(@NonNull String userId, @NonNull String code, @NonNull BaseResultListener resultListener) {
        // The user id and code fill the SINGLE_MAIL_VALIDATE template in that order; the POST
        // carries no body.
        final String URL = String.format(getEndpoint(Controller.SINGLE_MAIL_VALIDATE), userId, code);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> {
                    // Both "token" and "userId" must be present; note this reply is read with
                    // "userId", whereas the login calls above read "user_id".
                    if (response.has("token") && response.has("userId")) {
                        // The existing session is cleared before the new one is written; if a
                        // lookup below throws, the user is left logged out and the listener gets
                        // notOk.
                        UserManager.getInstance(context).userLogout();
                        try {
                            // Logs in with null first and last names, since this reply carries no
                            // profile names.
                            UserManager.getInstance(context).userLogin(response.getString("token"), response.getString("userId"), null, null);
                            // The email is read from data.singlemail.email; a missing level at any
                            // point throws JSONException and takes the failure path.
                            UserManager.getInstance(context).email(response.getJSONObject("data").getJSONObject("singlemail").getString("email"));
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            resultListener.onResult(BaseResponse.notOk());
                            return;
                        }
                        // Reached only after the session and email are stored; the whole reply is
                        // then mapped onto BaseResponse for the listener.
                        resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class));
                    } else {
                        resultListener.onResult(BaseResponse.notOk());
                    }
                },
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request consumePurchase(@NonNull String token, @NonNull BaseResultListener resultListener) {
        // The purchase token is sent as the "purchaseToken" query parameter of a POST with no
        // body, appended as given without encoding.
        final String URL = getEndpoint(Controller.CONSUME_PURCHASE).concat("?purchaseToken=").concat(token);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> {
                    resultListener.onResult(BaseResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    /**
     * Upload media.
     */
    public Callable<MediaUploadResponse> uploadMediaCallable(final UploadMediaRequest request) {
        // Defers uploadMedia until the Callable runs, so it can be submitted to an executor off
        // the main thread; a FileNotFoundException surfaces from call().
        return () -> uploadMedia(request);
    }

    public Callable<MediaUploadResponse> uploadVoiceCallable(final UploadMediaRequest request) {
        // Same deferral for uploadVoice, letting voice uploads run on a background executor in the
        // same way.
        return () -> uploadVoice(request);
    }


    /**
     * Posts the file as a multipart field named by the request's key, using loopj's
     * SyncHttpClient, which blocks the calling thread until the request finishes. The handler
     * callbacks run before post returns, which is why the local response can be filled inside them
     * and returned at the end.
     */
    public MediaUploadResponse uploadMedia(final UploadMediaRequest request) throws FileNotFoundException {
        final String URL = getEndpoint(Controller.UPLOAD_PHOTO);
        final RequestParams requestParams = new RequestParams();
        // RequestParams.put with a File throws FileNotFoundException when the file cannot be
        // found, and that exception propagates to the caller before any network call.
        requestParams.put(request.getKey(), request.getFile());
        SyncHttpClient syncHttpClient = new SyncHttpClient();
        // This client is not Volley, so there is no getHeaders hook; the shared headers are copied
        // onto it entry by entry instead.
        for (Map.Entry<String, String> entry : genericHeader().entrySet()) {
            syncHttpClient.addHeader(entry.getKey(), entry.getValue());
        }
        // Timeout in milliseconds: 60000 gives the upload up to 60 seconds.
        syncHttpClient.setTimeout(60000);
        final MediaUploadResponse response = MediaUploadResponse.builder().build();
        syncHttpClient.post(URL, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject body) {
                try {
                    // ok is set first and flipped back by the catch if the body lacks an object
                    // under the key or a "file_code" inside it. With key "photo" and body
                    // {"photo":{"file_code":"c1"}}, the code becomes "c1".
                    response.setOk(true);
                    response.setCode(body.getJSONObject(request.getKey()).getString("file_code"));
                } catch (JSONException e) {
                    response.setOk(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject body) {
                // Any failing status or unreadable JSON object body leaves the upload marked not
                // ok with no code.
                response.setOk(false);
            }
        });
        return response;
    }

    /**
     * Same blocking multipart flow as uploadMedia, sent to the UPLOAD_V2 endpoint; it likewise
     * must not run on the main thread.
     */
    public MediaUploadResponse uploadVoice(final UploadMediaRequest request) throws FileNotFoundException {
        final String URL = getEndpoint(Controller.UPLOAD_V2);
        final RequestParams requestParams = new RequestParams();
        requestParams.put(request.getKey(), request.getFile());
        SyncHttpClient syncHttpClient = new SyncHttpClient();
        for (Map.Entry<String, String> entry : genericHeader().entrySet()) {
            syncHttpClient.addHeader(entry.getKey(), entry.getValue());
        }
        syncHttpClient.setTimeout(60000);
        final MediaUploadResponse response = MediaUploadResponse.builder().build();
        syncHttpClient.post(URL, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject body) {
                try {
                    response.setOk(true);
                    // Reads the code from the object under the same key the file was sent with,
                    // exactly as uploadMedia does.
                    response.setCode(body.getJSONObject(request.getKey()).getString("file_code"));
                } catch (JSONException e) {
                    response.setOk(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject body) {
                response.setOk(false);
            }
        });
        return response;
    }

    /**
     * Assembles the fortune request from answers the earlier screens stored in AppPreference, plus
     * the forOffer flag, and posts it once. The reply maps onto SendFortuneResponse and a failure
     * yields notOk().
     */
    public Request sendFortune(@NonNull FortuneType fortuneType, boolean forOffer, @NonNull SendFortuneResultListener resultListener) {
        final String URL = getEndpoint(Controller.SEND_FORTUNE);
        final JSONObject params = new JSONObject();
        try {
            final JSONArray mediaArray = new JSONArray();
            // Three cases: COFFEE sends four image file codes, TROUBLE sends one, and every other
            // type sends the selected card codes instead of images.
            if (FortuneType.COFFEE.equals(fortuneType)) {
                final JSONObject p1 = new JSONObject();
                p1.put("kind", "file");
                // Each identifier is a stored image code from PROFILE_IMAGE_1 to 4; an image that
                // was never stored is sent as an empty identifier, since "" is the default here.
                p1.put("identifier", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_IMAGE_1, ""));
                final JSONObject p2 = new JSONObject();
                p2.put("kind", "file");
                p2.put("identifier", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_IMAGE_2, ""));
                final JSONObject p3 = new JSONObject();
                p3.put("kind", "file");
                p3.put("identifier", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_IMAGE_3, ""));
                final JSONObject p4 = new JSONObject();
                p4.put("kind", "file");
                p4.put("identifier", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_IMAGE_4, ""));
                mediaArray.put(p1).put(p2).put(p3).put(p4);
            } else if (FortuneType.TROUBLE.equals(fortuneType)) {
                final JSONObject p5 = new JSONObject();
                p5.put("kind", "file");
                p5.put("identifier", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_IMAGE_1, ""));
                mediaArray.put(p5);
            } else {
                // StringUtils.split treats adjacent commas as one separator and drops empty
                // tokens: "K1,,K3" gives ["K1","K3"], and "" gives an empty array, so no cards are
                // sent.
                final String[] selectedCards = StringUtils.split(AppPreference.getInstance(context).getStr(P_SELECTED_CARDS, ""), ',');
                final JSONArray cardCodes = new JSONArray();
                for (String selectedCard : selectedCards)
                    cardCodes.put(selectedCard);
                // "cards" is only present for card-based types; "media" is still sent below for
                // them, as an empty array.
                params.put("cards", cardCodes);
            }
            params.put("media", mediaArray);
            // JSONObject.put with a null value removes the key, so profile fields with no stored
            // value are left out of the body rather than sent as null.
            params.put("fatherName", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_FATHER_NAME, null));
            params.put("motherName", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_MOTHER_NAME, null));
            params.put("firstName", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_NAME, null));
            params.put("lastName", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_SURNAME, null));
            params.put("topic", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_FORTUNE_TOPIC, null));
            params.put("gender", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_GENDER, null));
            params.put("marital", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_MARITAL_STATUS, null));
            params.put("job", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_JOB, null));
            // Birth is sent as a long, 0 when nothing was stored.
            params.put("birth", AppPreference.getInstance(context).getLong(PreferenceType.PROFILE_BIRTH_DATE, 0L));
            params.put("question", AppPreference.getInstance(context).getStr(PreferenceType.PROFILE_QUESTION, null));
            // Both request types default to "T" when nothing was stored, while the FTC, offer
            // payment type and fortune type fields default to empty strings.
            params.put("requestMasterType", AppPreference.getInstance(context).getStr(PreferenceType.REQUEST_TYPE, "T"));
            params.put("requestSlaveType", AppPreference.getInstance(context).getStr(PreferenceType.P_REQUEST_TYPE, "T"));
            params.put("ftc", AppPreference.getInstance(context).getStr(PreferenceType.P_FTC, ""));
            params.put("offerPaymentType", AppPreference.getInstance(context).getStr(PreferenceType.P_OFFER_PAYMENT_TYPE, ""));
            params.put("fortuneType", AppPreference.getInstance(context).getStr(PreferenceType.P_FORTUNE_TYPE, ""));
            params.put("forOfferPurpose", forOffer);

        } catch (Exception e) {
            // Any exception while filling the body is recorded and the request is still built, so
            // the server may receive only the fields put before the failure.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), SendFortuneResponse.class)),
                error -> {
                    resultListener.onResult(SendFortuneResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        // DefaultRetryPolicy with a 25000 ms timeout, 0 retries and 0 backoff means one attempt
        // waiting up to 25 seconds; Volley will not resend this POST after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request availableOfferTypes(FortuneType fortuneType, @NonNull AvailableOfferTypesListener resultListener) {
        // fortuneType has no @NonNull annotation, but name() is called on it here, so a null
        // throws NullPointerException while the request is built.
        String URL = getEndpoint(Controller.AVAILABLE_OFFER_TYPES_V1).concat("?fType=").concat(fortuneType.name());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), AvailableOfferTypesResponse.class)),
                error -> {
                    resultListener.onResult(AvailableOfferTypesResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request availableFortuneTellers(@NonNull FortuneType fortuneType, @NonNull OfferType offerType, @NonNull AvailableFortuneTellersListener resultListener) {
        // Builds three query parameters from the offer and fortune type: master "A", slave "B" and
        // COFFEE give "?requestMasterType=A&requestSlaveType=B&fType=COFFEE" after the endpoint.
        String URL = String.format(getEndpoint(Controller.AVAILABLE_FORTUNE_TELLERS_V1).concat("?requestMasterType=")
                .concat(offerType.getRequestMasterType())
                .concat("&requestSlaveType=")
                .concat(offerType.getRequestSlaveType())
                .concat("&fType=")
                .concat(fortuneType.name()));
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), AvailableFortuneTellersResponse.class)),
                error -> {
                    resultListener.onResult(AvailableFortuneTellersResponse.notOk());
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    /**
     * GET of the watch-and-win check; the reply maps onto BaseResponse and an error yields
     * notOk().
     */
    public Request wawAllowed(@NonNull BaseResultListener resultListener) {
        final String URL = getEndpoint(Controller.WAW_ALLOWED);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> resultListener.onResult(BaseResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    /**
     * GET of the REWARD_UNITY endpoint with no parameters; the reply maps onto BaseResponse and an
     * error yields notOk().
     */
    public Request rewardUnity(@NonNull BaseResultListener resultListener) {
        final String URL = getEndpoint(Controller.REWARD_UNITY);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> resultListener.onResult(BaseResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }


    /**
     * Creates a payment customer from UserManager's name and email; the reply maps onto
     * BaseResponse.
     */
    public Request paymentNewCustomer(@NonNull BaseResultListener resultListener) {
        final String URL = getEndpoint(Controller.DPS_STRIPE_NEW_CUSTOMER);
        final JSONObject params = new JSONObject();
        try {
            // The name is joined with one space, so "Ada" and "Lee" give "Ada Lee"; string
            // concatenation writes a null part as the text "null".
            params.put("fullName", UserManager.getInstance(context).firstName() + " " + UserManager.getInstance(context).lastName());
            params.put("email", UserManager.getInstance(context).email());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> resultListener.onResult(BaseResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        // One attempt with a 50 second timeout and no retries, twice the quiz and fortune timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }


    /**
     * Uses PUT, the only method here that does, with a 50 second single attempt like
     * paymentNewCustomer. The reply maps onto NewPaymentIntentResponse.
     */
    public Request paymentNewIntent(double amountValue, String currency, Map<String, String> extra, @NonNull NewPaymentIntentResultListener resultListener) {
        final String URL = getEndpoint(Controller.DPS_STRIPE_NEW_INTENT);
        final JSONObject params = new JSONObject();
        try {
            // The amount is sent as the double given, e.g. 9.99 stays 9.99; no conversion to
            // smaller units happens here.
            params.put("amount", amountValue);
            params.put("currency", currency);
            final JSONObject extraJson = new JSONObject();
            // Every extra entry is copied into a nested "extra" object; a null map throws inside
            // the try, so the body then goes out with amount and currency but no "extra".
            for (Map.Entry<String, String> e : extra.entrySet()) {
                extraJson.put(e.getKey(), e.getValue());
            }
            params.put("extra", extraJson);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, URL, params,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), NewPaymentIntentResponse.class)),
                error -> resultListener.onResult(NewPaymentIntentResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request dpsPaymentProcess(@NonNull String paymentId, @NonNull BaseResultListener resultListener) {
        // The payment id fills the PROCESS_DPS_PAYMENT template and is sent as a GET, with the
        // default Volley retry policy since none is set here.
        final String URL = String.format(getEndpoint(Controller.PROCESS_DPS_PAYMENT), paymentId);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> resultListener.onResult(BaseResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request katinaExpansions(String lang, @NonNull ExpansionsResultListener resultListener) {
        // lang fills the KATINA_GET_EXPANSIONS template; it is not annotated, and String.format
        // writes a null as "null".
        final String URL = String.format(getEndpoint(Controller.KATINA_GET_EXPANSIONS), lang);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), KatinaExpansionResponse.class)),
                error -> resultListener.onResult(KatinaExpansionResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    public Request katinaCards(String expansionCode, @NonNull KatinaCardsResultListener resultListener) {
        // The expansion code fills the KATINA_GET_CARDS template; the reply maps onto
        // KatinaCardsResponse.
        final String URL = String.format(getEndpoint(Controller.KATINA_GET_CARDS), expansionCode);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), KatinaCardsResponse.class)),
                error -> resultListener.onResult(KatinaCardsResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * GET of the quiz of the day with a single 25 second attempt; the reply maps onto
     * QuizOfTodayResponse.
     */
    public Request quizOfToday(@NonNull QuizOfTodayListener resultListener) {
        final String URL = getEndpoint(Controller.QUIZ_EXAM_OF_DAY);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), QuizOfTodayResponse.class)),
                error -> resultListener.onResult(QuizOfTodayResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request quizOfStart(@NonNull String quizCode, @NonNull QuizStartListener resultListener) {
        // The quiz code fills the QUIZ_START template; the same single 25 second attempt applies
        // as for the other quiz calls.
        final String URL = String.format(getEndpoint(Controller.QUIZ_START), quizCode);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), QuizStartResponse.class)),
                error -> resultListener.onResult(QuizStartResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request quizOfReport(@NonNull String bookletCode, @NonNull QuizReportListener resultListener) {
        // The booklet code fills the QUIZ_REPORT template; the reply maps onto QuizReportResponse.
        final String URL = String.format(getEndpoint(Controller.QUIZ_REPORT), bookletCode);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), QuizReportResponse.class)),
                error -> resultListener.onResult(QuizReportResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request quizAsk(@NonNull String bookletCode, @NonNull QuizAskListener resultListener) {
        // The booklet code fills the QUIZ_ASK template; the reply maps onto QuizAskResponse and an
        // error yields its notOk().
        final String URL = String.format(getEndpoint(Controller.QUIZ_ASK), bookletCode);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), QuizAskResponse.class)),
                error -> resultListener.onResult(QuizAskResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request quizAnswer(@NonNull String bookletCode, @NonNull String questionCode, @NonNull String answerCode, @NonNull QuizAnswerListener resultListener) {
        // Three placeholders are filled in order: booklet, then question, then answer code; the
        // answer travels in the URL of a GET, with no body.
        final String URL = String.format(getEndpoint(Controller.QUIZ_ANSWER), bookletCode, questionCode, answerCode);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), QuizAnswerResponse.class)),
                error -> resultListener.onResult(QuizAnswerResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    /**
     * GET of DRINK_COFFEE_FOR_ME with a single 25 second attempt; the reply maps onto
     * DrinkForMeResponse.
     */
    public Request drinkCoffeeForMe(@NonNull DrinkForMeListener resultListener) {
        final String URL = getEndpoint(Controller.DRINK_COFFEE_FOR_ME);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), DrinkForMeResponse.class)),
                error -> resultListener.onResult(DrinkForMeResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                25 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request getCall(@NonNull String callId, @NonNull GetCallListener resultListener) {
        // The call id fills the GET_CALL template; the timeout of 9 seconds with no retries is
        // longer than the 4 seconds used by the call-control requests below.
        final String URL = String.format(getEndpoint(Controller.GET_CALL), callId);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> {
                    resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), GetCallResponse.class));
                },
                error -> resultListener.onResult(GetCallResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                9 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request stopCall(@NonNull String callId, @NonNull CallStopReasonCode reasonCode, @NonNull BaseResultListener resultListener) {
        // The call id fills the first placeholder and the enum constant's name the second, so
        // renaming a CallStopReasonCode constant changes the URL sent.
        final String URL = String.format(getEndpoint(Controller.STOP_CALL), callId, reasonCode.name());
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> resultListener.onResult(BaseResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        // 4 second timeout, one attempt: the call-control requests give up quickly instead of
        // being resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                4 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request joinCall(@NonNull String callId, @NonNull BaseResultListener resultListener) {
        // The call id fills the JOIN_CALL template and is sent as a GET with the same 4 second
        // single attempt.
        final String URL = String.format(getEndpoint(Controller.JOIN_CALL), callId);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> resultListener.onResult(BaseResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                4 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request startBilling(@NonNull String callId, @NonNull BaseResultListener resultListener) {
        // The call id fills the START_BILLING template; the reply maps onto BaseResponse.
        final String URL = String.format(getEndpoint(Controller.START_BILLING), callId);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), BaseResponse.class)),
                error -> resultListener.onResult(BaseResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                4 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }


    public Request chargeCall(@NonNull String callId, @NonNull ChargeCallListener resultListener) {
        // The call id fills the CHARGE_CALL template; unlike the other call-control methods, the
        // reply maps onto ChargeCallResponse.
        final String URL = String.format(getEndpoint(Controller.CHARGE_CALL), callId);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), ChargeCallResponse.class)),
                error -> resultListener.onResult(ChargeCallResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                4 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

    public Request pendingCalls(@NonNull PendingCallsListener resultListener) {
        // GET of the pending calls with a single 4 second attempt; the reply maps onto
        // PendingCallsResponse and an error yields its notOk().
        final String URL = getEndpoint(Controller.PENDING_CALL);
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                response -> resultListener.onResult(MapperUtil.gson().fromJson(response.toString(), PendingCallsResponse.class)),
                error -> resultListener.onResult(PendingCallsResponse.notOk())
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return genericHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                4 * 1000,
                0,
                0f));
        return jsonObjectRequest;
    }

}

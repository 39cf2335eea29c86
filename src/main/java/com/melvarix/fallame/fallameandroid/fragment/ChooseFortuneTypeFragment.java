/*
 * Lists the fortune tellers of one fortune type and turns a send tap into a fortune request. A tap
 * first picks a payment type from the offer and the last saved balances, or asks the host for
 * payment when no balance covers it. Sending saves the choices to preferences and uploads the
 * photos on a pool thread. Only then, back on the main thread, does it queue the fortune request.
 * Uploads leave server file codes in the PROFILE_IMAGE preferences, and a successful send clears
 * the cup URIs and reports to the listener.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.FortuneTellerCommentAdapter;
import com.melvarix.fallame.fallameandroid.adapter.FortuneTypeAdapter;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.FortuneTellerSummary;
import com.melvarix.fallame.fallameandroid.api.response.MediaUploadResponse;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;
import com.melvarix.fallame.fallameandroid.api.response.SendFortuneResponse;
import com.melvarix.fallame.fallameandroid.api.response.UploadMediaRequest;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.enums.OfferPaymentType;
import com.melvarix.fallame.fallameandroid.view.FortuneTellerView;
import com.google.android.material.snackbar.Snackbar;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Lists the fortune tellers for one fortune type. Sending to one stores the request choices,
 * uploads the chosen photos, sends the fortune and hands the result to the listener.
 */
public class ChooseFortuneTypeFragment extends BaseFragment {

    /**
     * Preference keys of up to four coffee cup photo URIs; uploadPhotos pairs them by index with
     * PROFILE_IMAGE_1..4, and a successful send removes them.
     */
    private static final PreferenceType[] CUPS = {PreferenceType.URI_P_1, PreferenceType.URI_P_2, PreferenceType.URI_P_3, PreferenceType.URI_P_4};

    private FortuneType fortuneType;
    private List<FortuneTellerSummary> fortuneTellers;
    private ChooseFortuneTypeEventListener eventListener;
    private RecyclerView rvFortuneTellers;

    /**
     * The arguments are kept in fields, not in a Bundle, like the sibling fragments.
     */
    public static ChooseFortuneTypeFragment newInstance(FortuneType fortuneType,
                                                        List<FortuneTellerSummary> fortuneTellers,
                                                        ChooseFortuneTypeEventListener eventListener) {
        ChooseFortuneTypeFragment fragment = new ChooseFortuneTypeFragment();
        fragment.fortuneType = fortuneType;
        fragment.fortuneTellers = fortuneTellers;
        fragment.eventListener = eventListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated layout is kept in content, so a later view creation reuses it instead of
        // inflating again; the list below is wired anew each time.
        if (content == null) {
            content = (ViewGroup) layoutInflater.inflate(R.layout.fragment_choose_fortune_type, viewGroup, false);
        }
        rvFortuneTellers = content.findViewById(R.id.rvFortuneTellers);
        rvFortuneTellers.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter's own listener calls send directly with the payment type the adapter
        // supplies, with no balance check here, while ftListener taps go through paymentTypeOf
        // first.
        rvFortuneTellers.setAdapter(FortuneTypeAdapter.builder()
                .context(getActivity())
                .fortuneTellers(fortuneTellers)
                .listener(this::send)
                .ftListener(new FortuneTellerView.EventListener() {
                    @Override
                    public void onSendRequested(FortuneTellerSummary fortuneTellerSummary, OfferType offerType) {
                        final OfferPaymentType paymentType = paymentTypeOf(offerType);
                        // Null means neither saved balance covers the price, so the host is asked
                        // to open payment instead of sending.
                        if (paymentType == null)
                            eventListener.onPaymentRequested();
                        else
                            send(fortuneTellerSummary, offerType, paymentType);
                    }

                    @Override
                    public void onCommentsRequested(FortuneTellerSummary fortuneTellerSummary) {
                        showComments(fortuneTellerSummary);
                    }

                    @Override
                    public void onPaymentRequested(OfferType offerType) {
                        eventListener.onPaymentRequested();
                    }
                })
                .build());
        return content;
    }

    /**
     * Gold pays when the last known gold balance covers the offer's gold price, otherwise falcık
     * when the last known falcık balance covers its falcık price; null when neither balance does.
     */
    private OfferPaymentType paymentTypeOf(OfferType offerType) {
        if (offerType.isFreeOffer())
            return OfferPaymentType.FREE;
        // Either price may be null or zero, which rules that currency out; saved balances default
        // to 0 when none is stored, so a positive price is then never covered.
        final Integer free = offerType.getPrice().getFree(), paid = offerType.getPrice().getPaid();
        final AppPreference preference = AppPreference.getInstance(getContext());
        // For example, a gold price of 50 with a saved gold balance of 40.0 fails here, and a
        // falcık price of 10 with a saved balance of 12.0 then returns PAID.
        if (free != null && free > 0 && preference.getFloat(PreferenceType.LAST_FREE_BALANCE, 0) >= free)
            return OfferPaymentType.FREE;
        if (paid != null && paid > 0 && preference.getFloat(PreferenceType.LAST_PAID_BALANCE, 0) >= paid)
            return OfferPaymentType.PAID;
        return null;
    }

    private void showComments(FortuneTellerSummary summary) {
        // With no vote, no comment list or an empty one, a short toast replaces the dialog.
        if (summary.getVote() == null || summary.getVote().getComments() == null || summary.getVote().getComments().isEmpty()) {
            showToast("Henüz yorum yok.", Toast.LENGTH_SHORT);
            return;
        }
        RecyclerView rvComments = new RecyclerView(getContext());
        rvComments.setLayoutManager(new LinearLayoutManager(getContext()));
        rvComments.setAdapter(new FortuneTellerCommentAdapter(summary));
        new AlertDialog.Builder(getContext(), R.style.FallameAlertDialog)
                .setTitle(summary.getTitle())
                .setView(rvComments)
                .setPositiveButton("Kapat", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The uploads block, so they run on a worker thread; the fortune is sent from the main thread
     * once every photo has a server file code.
     */
    private void send(FortuneTellerSummary summary, OfferType offerType, OfferPaymentType paymentType) {
        // The application context is taken once on the main thread; the worker thread and the
        // later callbacks use it and never call getContext() again.
        final Context context = getContext().getApplicationContext();
        // The choices are saved before any upload, so they stay stored even when the upload fails
        // and nothing is sent.
        AppPreference.getInstance(context)
                .save(PreferenceType.REQUEST_TYPE, offerType.getRequestMasterType())
                .save(PreferenceType.P_REQUEST_TYPE, offerType.getRequestSlaveType())
                .save(PreferenceType.P_FTC, summary.getCode())
                .save(PreferenceType.P_OFFER_PAYMENT_TYPE, paymentType.getCode())
                .save(PreferenceType.P_FORTUNE_TYPE, fortuneType.name());
        // Indefinite, so each outcome below dismisses it: a failed upload, and the send response
        // whether ok or not.
        final Snackbar snackbar = showSnackOnTop("Falın gönderiliyor...", R.color.green, R.color.white, Snackbar.LENGTH_INDEFINITE);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final boolean uploaded = uploadPhotos(context);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!uploaded) {
                    snackbar.dismiss();
                    Toast.makeText(context, "Fotoğraflar yüklenemedi, lütfen tekrar deneyin.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Queued only after every photo is uploaded, so the server file codes saved by
                // uploadPhotos are already stored when the request is sent.
                addToRequestQueue(RequestGenerator.builder().context(context).build()
                        .sendFortune(fortuneType, false, (SendFortuneResponse response) -> {
                            snackbar.dismiss();
                            // On failure the server's error description is shown, or a generic
                            // retry message when the response has no error.
                            if (response.isOk()) {
                                // The cups were this visit's: the next coffee fortune sends only its own.
                                for (PreferenceType cup : CUPS)
                                    AppPreference.getInstance(context).remove(cup);
                                eventListener.onFortuneCreated(response);
                            } else
                                Toast.makeText(context, response.getError() != null ? response.getError().getDesc() : "Lütfen bir kaç dakika sonra tekrar deneyin.", Toast.LENGTH_LONG).show();
                        }));
            });
        });
    }

    /**
     * Coffee uploads URI_P_1..4 into PROFILE_IMAGE_1..4, unless "drink for me" already filled them
     * with server file codes; trouble uploads the palm photo into PROFILE_IMAGE_1.
     */
    private boolean uploadPhotos(Context context) {
        final AppPreference preference = AppPreference.getInstance(context);
        PreferenceType[] sources, targets;
        // Coffee is skipped entirely when PROFILE_IMAGE_1 already holds a code, so none of
        // URI_P_1..4 is uploaded then.
        if (FortuneType.COFFEE.equals(fortuneType)) {
            if (StringUtils.isNotEmpty(preference.getStr(PreferenceType.PROFILE_IMAGE_1, "")))
                return true;
            sources = CUPS;
            targets = new PreferenceType[]{PreferenceType.PROFILE_IMAGE_1, PreferenceType.PROFILE_IMAGE_2, PreferenceType.PROFILE_IMAGE_3, PreferenceType.PROFILE_IMAGE_4};
        } else if (FortuneType.TROUBLE.equals(fortuneType)) {
            sources = new PreferenceType[]{PreferenceType.TROUBLE_PALM_URI};
            targets = new PreferenceType[]{PreferenceType.PROFILE_IMAGE_1};
        } else {
            return true;
        }
        final RequestGenerator requestGenerator = RequestGenerator.builder().context(context).build();
        try {
            // sources[i] uploads into targets[i]; for trouble both arrays have one entry, so the
            // palm photo lands in PROFILE_IMAGE_1.
            for (int i = 0; i < sources.length; i++) {
                final String uri = preference.getStr(sources[i], "");
                // Unset slots are skipped: with only cups 1 and 3 chosen, PROFILE_IMAGE_2 and
                // PROFILE_IMAGE_4 are left as they were.
                if (StringUtils.isEmpty(uri))
                    continue;
                // Each photo is copied to a cache file and uploaded synchronously through call(),
                // blocking this worker thread until the server answers.
                final MediaUploadResponse response = requestGenerator.uploadMediaCallable(UploadMediaRequest.builder()
                        .key("file")
                        .file(copyToFile(context, Uri.parse(uri)))
                        .build()).call();
                // The first failed upload stops the loop and reports failure; codes saved for
                // earlier photos stay in preferences.
                if (!response.isOk())
                    return false;
                preference.save(targets[i], response.getCode());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The photos are content URIs, while the upload needs a file.
     */
    private File copyToFile(Context context, Uri uri) throws IOException {
        // A fresh temp file in the app cache on each call; it is handed to the upload and not
        // deleted here.
        final File file = File.createTempFile("fallame_upload", ".jpg", context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) > 0; )
                out.write(buffer, 0, read);
        }
        return file;
    }

    public interface ChooseFortuneTypeEventListener {

        void onFortuneCreated(SendFortuneResponse response);

        void onPaymentRequested();
    }
}

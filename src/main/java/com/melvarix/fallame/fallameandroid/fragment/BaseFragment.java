/*
 * Shared base for screen fragments that ties analytics logging and a Volley queue to attach and
 * detach. It also offers helpers: binding string-array preferences to a TextView and a choice
 * dialog, saving EditText input straight into AppPreference, keeping one snackbar on screen,
 * opening a web dialog, and gating a rewarded video ad behind a server check. Most helpers call
 * getContext or getResources, so they need the fragment attached.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import static java.util.Arrays.asList;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.util.AdRequestFactory;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import lombok.Getter;

public abstract class BaseFragment extends Fragment {

    @Getter
    private FirebaseAnalytics firebaseAnalytics;
    private RequestQueue requestQueue;
    protected ViewGroup content;
    /**
     * Holds the last snackbar shown so showSnackOnTop can dismiss it first, keeping at most one on
     * screen.
     */
    private Snackbar snack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // Runs after super.onAttach so getContext() is already set when the user id is read.
        bundle.putString("uid", UserManager.getInstance(getContext()).userId());
        firebaseAnalytics.logEvent("visit_" + this.getClass().getSimpleName(), bundle);
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The stopped queue is kept until the next onAttach replaces it; addToRequestQueue still
        // accepts requests meanwhile.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A fragment made visible while already resumed gets onResume again, so subclasses refresh
        // on tab-style visibility changes.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    public void showToast(String message, int length) {
        // A detached fragment has no context, so the toast is silently skipped.
        if (getContext() != null)
            Toast.makeText(getContext(), message, length).show();
    }

    public void setGenericView(PreferenceType preferenceType,
                               int entries,
                               int entryValues,
                               int title,
                               TextView targetTextView) {


        // Same binding with no callback after a choice.
        setGenericView(preferenceType,
                entries,
                entryValues,
                title,
                targetTextView,
                null);
    }

    public void setGenericView(PreferenceType preferenceType,
                               int entries,
                               int entryValues,
                               int title,
                               TextView targetTextView,
                               ValueUpdateListener updateListener) {
        // Finds the stored value's position in entryValues and shows the label at that position in
        // entries; for values ["a","b","c"] and stored "b", index is 1 and entries[1] is shown. A
        // stored value not in the array leaves the text unchanged.
        int index = asList(getResources().getStringArray(entryValues)).indexOf(AppPreference.getInstance(getContext()).getStr(preferenceType, ""));
        if (index != -1)
            targetTextView.setText(getResources().getStringArray(entries)[index]);

        // The stored value is read again on each click, so the dialog checks the latest saved
        // choice; -1 leaves no item checked.
        targetTextView.setOnClickListener(e -> {
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.FallameAlertDialog)
                    .setTitle(title)
                    .setSingleChoiceItems(entries, asList(getResources().getStringArray(entryValues)).indexOf(AppPreference.getInstance(getContext()).getStr(preferenceType, "")), (dialogInterface, which) -> {
                        // `which` indexes both arrays, so entries and entryValues must have the
                        // same length and order.
                        final String[] entryArray = getResources().getStringArray(entries);
                        final String[] entryValueArray = getResources().getStringArray(entryValues);
                        // Saves before updating the text and calling the listener, so a listener
                        // that reads the preference sees the new value.
                        AppPreference.getInstance(getContext()).save(preferenceType, entryValueArray[which]);
                        targetTextView.setText(entryArray[which]);

                        if (updateListener != null)
                            updateListener.onValueSelected(entryValueArray[which]);
                        // Picking an item closes the dialog at once; there is no confirm button.
                        dialogInterface.dismiss();


                    })
                    .create();
            dialog.show();
        });
    }


    public void addToRequestQueue(Request request) {
        // Requests made before onAttach, or null requests, are dropped without error.
        if (requestQueue != null && request != null)
            requestQueue.add(request);
    }

    protected void showWebDialog(String webUrl) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment dialogFragment = WebDialogFragment.newInstance(webUrl);
        // The tag identifies the web dialog in the fragment manager.
        dialogFragment.show(ft, "WEBVIEW_FRAGMENT_TAG");
    }

    protected void requestWatchAndWinAd(final RewardedVideoAd rewardedVideoAd, boolean forced) {
        // When no ad is loaded, a snackbar is shown and a new load starts into the same ad object,
        // so a later tap may find it ready.
        if (rewardedVideoAd.isLoaded()) {
            // Forced requests skip the server permission check.
            if (forced) {
                rewardedVideoAd.show();
            } else {
                // The server decides through wawAllowed: an ok response shows the ad, an error
                // with a description shows a non-cancelable alert with that text, and any other
                // response shows a long toast.
                addToRequestQueue(
                        RequestGenerator.builder()
                                .context(getContext())
                                .build()
                                .wawAllowed(response -> {
                                    if (response.isOk()) {
                                        rewardedVideoAd.show();
                                    } else if (response.getError() != null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                getContext(),
                                                android.R.style.Theme_Material_Dialog_Alert);
                                        builder.setTitle("İzin Verilmedi");
                                        builder.setCancelable(false);
                                        builder.setMessage(response.getError().getDesc());
                                        builder.setIcon(R.drawable.ic_crying);
                                        builder.setPositiveButton("Tamam", (dialog, which) -> {
                                            dialog.dismiss();
                                        });
                                        builder.show();
                                    } else {
                                        Toast.makeText(getContext(),
                                                "Üzgünüm, reklam izlemene izin veremiyoruz. Bizimle iletişime geçebilirsin.",
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                })
                );
            }
        } else {
            showSnackOnTop("Şu an reklam bulamıyorum. Eğer bugün çok reklam izlediysen bir kaç saat/gün sonra tekrar deneyebilirsin.",
                    R.color.green,
                    R.color.white,
                    1500);
            AdRequestFactory.loadAd(getContext(), AdRequestFactory.AdUnits.WATCH_AND_WIN_REWARDED, rewardedVideoAd);

        }
    }

    /**
     * Returns the view's centre in screen coordinates; a view at (100, 200) sized 50 by 30 gives
     * (125, 215).
     */
    private float[] createTargetLocation(View targetView) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        float[] target = new float[]{location[0] + (targetView.getWidth()) / 2.0F,
                location[1] + (targetView.getHeight()) / 2.0F};
        return target;
    }

    /**
     * Colours are resource ids resolved through getResources().getColor, not ARGB values; duration
     * goes to Snackbar.make. Needs an attached activity, since the snackbar is anchored to its
     * content view.
     */
    protected Snackbar showSnackOnTop(String message,
                                      int backgroundColor,
                                      int textColor,
                                      int duration) {
        // Replaces any snackbar still showing instead of stacking them.
        if (snack != null)
            snack.dismiss();
        snack = Snackbar.make(this.getActivity().findViewById(android.R.id.content), message, duration);
        View sbView = snack.getView();
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        //colorize the bg and text
        sbView.setBackgroundColor(getResources().getColor(backgroundColor));
        TextView snackbarText = sbView.findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(getResources().getColor(textColor));
        //setup frame params
        sbView.setLayoutParams(frameParams);
        snack.show();
        return snack;
    }

    public void setGenericEditTextDataSetter(EditText editText, PreferenceType preferenceType) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saves the full current text on every change, with no delay or batching.
                AppPreference.getInstance(getContext()).save(preferenceType, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Called after the chosen value is saved and shown.
     */
    public interface ValueUpdateListener {

        void onValueSelected(String updatedValue);
    }

    /**
     * No-op default; subclasses override it to handle back presses.
     */
    public void onBackPressed() {
        // Do nothing
    }
}

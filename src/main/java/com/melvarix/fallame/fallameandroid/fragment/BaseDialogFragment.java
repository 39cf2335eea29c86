/*
 * Ties dialog fragments to one request queue per attachment: onAttach creates the analytics handle
 * and a fresh queue, addToRequestQueue feeds it, and onDetach stops it, so requests belong between
 * attach and detach.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import lombok.Getter;

/**
 * Base for dialog fragments: logs a "visit_<SimpleClassName>" analytics event and opens its own
 * Volley queue each time it is attached, stopped when it is detached.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Getter
    private FirebaseAnalytics firebaseAnalytics;
    private RequestQueue requestQueue;
    protected ViewGroup content;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        // getContext() is only non-null once super.onAttach has run, which is why the super call
        // comes first.
        bundle.putString("uid", UserManager.getInstance(getContext()).userId());
        firebaseAnalytics.logEvent("visit_" + this.getClass().getSimpleName(), bundle);
        requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stopping halts processing of queued requests; the next onAttach replaces the queue with
        // a new one.
        requestQueue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls onResume again when the fragment becomes visible while already resumed, so
        // subclass refresh logic in onResume also runs on that visibility change.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }


    public void addToRequestQueue(Request request) {
        // Must be called after onAttach, because before that the queue field is still null.
        requestQueue.add(request);
    }
}

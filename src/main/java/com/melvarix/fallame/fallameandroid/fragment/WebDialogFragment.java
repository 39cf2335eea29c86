/*
 * Shows a web page in a dialog that covers most of the screen. newInstance puts the URL into the
 * arguments bundle, onCreateView loads it into a WebView with JavaScript on, and onResume resizes
 * the dialog window to 90% of the screen width and 80% of its height.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.util.DisplayMetric;
import com.melvarix.fallame.fallameandroid.util.PixelUtil;

public class WebDialogFragment extends DialogFragment {
    public static final String TAG = "WEBVIEW_FRAGMENT_TAG";
    public final static String WEBVIEW_URL_BUNDLE_KEY = "WEBVIEW_URL_BUNDLE_KEY";
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, since the window size is set in onResume instead.
        View view = inflater.inflate(R.layout.fragment_content_web_dialog, null);
        webView = view.findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);

        Bundle arguments = getArguments();
        // With no arguments nothing is loaded and the WebView stays blank.
        if (arguments != null) {
            String url = arguments.getString(WEBVIEW_URL_BUNDLE_KEY);
            webView.loadUrl(url);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        DisplayMetric dMetric = PixelUtil.getScreenWidthHeight(getActivity());

        // Example: a 1080×1920 screen gives a 972×1536 window; the int casts below drop any
        // fraction.
        float width = dMetric.width * .9f;
        float height = dMetric.height * .8f;

        getDialog().getWindow().setLayout((int) width, (int) height);

    }

    public static WebDialogFragment newInstance(String path) {

        WebDialogFragment webDialogFragment = new WebDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(WEBVIEW_URL_BUNDLE_KEY, path);
        webDialogFragment.setArguments(bundle);

        return webDialogFragment;
    }
}

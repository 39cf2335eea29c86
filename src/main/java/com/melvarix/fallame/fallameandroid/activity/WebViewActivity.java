/*
 * Shows the page given in the "url" intent extra inside a full-screen WebView, with a title bar
 * and a close button. The title starts from the "title" extra; it is replaced by the page title
 * when a page finishes loading, and page script can change it through the object exposed as
 * "native". Permission requests from web content are granted only when they come from the same
 * scheme, host and port as the loaded URL.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;

import org.apache.commons.lang3.StringUtils;

public class WebViewActivity extends BaseActivity {

    @BindView(R.id.webViewFull)
    WebView webView;

    @BindView(R.id.wvTitle)
    TextView titleView;

    @BindView(R.id.wvClose)
    ImageView closeButton;

    /**
     * Parsed from the loaded URL and used by isPageOrigin; it stays null when no URL is given, so
     * every permission request is then denied.
     */
    private Uri pageUri;

    @Override
    protected void setActivityItems() {
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // With a missing or empty URL, only an error toast is shown: the WebView is left
        // unconfigured and blank, while the title and close button are still set up.
        if (StringUtils.isNotEmpty(url)) {
            pageUri = Uri.parse(url);
            configure();
            webView.loadUrl(url);
        } else {
            GenericUtil.showToasty(this, ToastyType.ERROR,
                    "İşlem Başarısız").show();
        }

        String title = intent.getStringExtra("title");
        titleView.setText(title);

        closeButton.setOnClickListener((view) -> {
            finish();
        });
    }

    private void configure() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches WebAppInterface as the global object named native.
        webView.addJavascriptInterface(new WebAppInterface(getApplicationContext()), "native");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                titleView.setText(view.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // The grant or deny decision runs on the UI thread.
                runOnUiThread(() -> {
                    if (isPageOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                });
            }
        });
        // Third-party cookies are accepted for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    private boolean isPageOrigin(Uri origin) {
        return origin != null && pageUri != null
                && StringUtils.equalsIgnoreCase(origin.getScheme(), pageUri.getScheme())
                && StringUtils.equalsIgnoreCase(origin.getHost(), pageUri.getHost())
                && origin.getPort() == pageUri.getPort();
    }

    @Override
    protected int setActivityView() {
        return R.layout.activity_web_view;
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * JavaScript interface methods run on a WebView background thread, so the title is set on
         * the UI thread.
         */
        @JavascriptInterface
        public void changeTitle(String title) {
            runOnUiThread(() -> titleView.setText(title));
        }
    }
}

/*
 * Shows a titled web page in a WebView. newInstance checks that the title, URL and listener are
 * non-null and stores them in fields. When constructViews runs, it finds the web view and title
 * views in content, configures the web view, loads the URL and sets the title. getLayout names the
 * layout those views come from.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvarix.fallame.fallameandroid.R;

import java.util.Objects;

public class WebViewFragment extends FallameBaseFragment {
  String title;
  String url;
  private EventListener eventListener;
  private WebView webView;
  private TextView titleView;

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setEventListener(EventListener eventListener) {
    this.eventListener = eventListener;
  }

  /**
   * Each null argument throws NullPointerException with its own message before any fragment is
   * created.
   */
  public static WebViewFragment newInstance(@NonNull String title, @NonNull String url, @NonNull EventListener eventListener) {
    Objects.requireNonNull(title, "title is marked non-null but is null");
    Objects.requireNonNull(url, "url is marked non-null but is null");
    Objects.requireNonNull(eventListener, "eventListener is marked non-null but is null");
    WebViewFragment instance = new WebViewFragment();
    instance.setEventListener(eventListener);
    instance.setTitle(title);
    instance.setUrl(url);
    return instance;
  }

  @Override
  public void constructViews() {
    // Relies on content already holding the layout from getLayout.
    webView = content.findViewById(R.id.webViewContent);
    titleView = content.findViewById(R.id.webViewFragmentTitle);
    configure();
    webView.loadUrl(url);
    titleView.setText(title);
  }

  private void configure() {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setBackgroundColor(Color.TRANSPARENT);
    // A plain WebViewClient keeps followed links inside this web view instead of handing them to
    // another app.
    webView.setWebViewClient(new WebViewClient());
    webView.setVerticalScrollBarEnabled(false);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
  }

  @Override
  public int getLayout() {
    return R.layout.fragment_web_view;
  }

  public interface EventListener {

  }
}

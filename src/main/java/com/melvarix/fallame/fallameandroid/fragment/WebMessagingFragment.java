/*
 * Shows a fortune request's messaging page in a WebView and lets that page record voice messages
 * natively. onCreateView inflates the layout once and, when the request has a non-empty code,
 * setUpWebView loads a URL built from that code and the user's API token, keeps navigation and
 * media permission grants to that URL's scheme and authority, and exposes WebAppInterface to page
 * scripts as "Android". The page calls startNativeRecording, which either asks for permissions or
 * starts a MediaRecorder writing to a file under the app's external files directory.
 * stopNativeRecording then stops it, uploads the file and hands the returned code back to the page
 * through voiceRecorded. mediaRecorder and temporaryAudioFileName carry state from the start call
 * to the stop call, so a start must come first.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.FortuneRequest;
import com.melvarix.fallame.fallameandroid.api.response.MediaUploadResponse;
import com.melvarix.fallame.fallameandroid.api.response.UploadMediaRequest;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

public class WebMessagingFragment extends BaseFragment {

  /**
   * The first %s is the request code and the second the API token: code "ab12" with token "t"
   * gives BASE_URL + "/fui/client/request-messages/ab12?ftok=t".
   */
  private static final String REQUEST_MESSAGING_URL_FORMAT =
      RequestGenerator.BASE_URL + "/fui/client/request-messages/%s?ftok=%s";
  private static final String AUDIO_RECORDER_FOLDER = "FallameAudios";
  /**
   * Passed with both the audio and the storage permission requests; onRequestPermissionsResult
   * counts any other request code as a refusal.
   */
  private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
  /**
   * Created and started in startNativeRecording, then stopped, released and set back to null in
   * stopNativeRecording.
   */
  private MediaRecorder mediaRecorder;
  private String temporaryAudioFileName;
  private FortuneRequest request;
  private WebView webViewChat;
  EventListener eventListener;
  /**
   * Paired by index with AUDIO_EXTENSIONS; only index 0 of each is used, MPEG_4 with ".mp4", so
   * the two arrays must stay in step.
   */
  private int[] OUTPUT_FORMATS = {
      MediaRecorder.OutputFormat.MPEG_4,
      MediaRecorder.OutputFormat.THREE_GPP
  };
  private String[] AUDIO_EXTENSIONS = {
      ".mp4",
      ".3gp"
  };

  public static WebMessagingFragment newInstance(FortuneRequest request, EventListener eventListener) {
    WebMessagingFragment fragment = new WebMessagingFragment();
    fragment.setRequest(request);
    fragment.setEventListener(eventListener);
    return fragment;
  }

  public void setRequest(FortuneRequest request) {
    this.request = request;
  }

  public void setEventListener(EventListener eventListener) {
    this.eventListener = eventListener;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // content is kept across view recreations, so the layout is inflated only once; without a
    // request code the layout is returned with its web view never loaded.
    if (this.content == null) {
      this.content = (ViewGroup) inflater.inflate(R.layout.web_messaging_fragment_layout, container, false);
    }
    if(request != null && StringUtils.isNotEmpty(request.getCode())){
      setUpWebView();
    }
    return this.content;
  }

  private void setUpWebView() {
    String messagingUrl = String.format(REQUEST_MESSAGING_URL_FORMAT,
        request.getCode(), UserManager.getInstance(this.getContext()).apiToken());
    webViewChat = content.findViewById(R.id.webViewChat);
    webViewChat.setVerticalScrollBarEnabled(false);
    setupWebViewSettings();
    // Third-party cookies are accepted for this WebView only.
    CookieManager.getInstance().setAcceptThirdPartyCookies(webViewChat, true);
    webViewChat.loadUrl(messagingUrl);
    // Page scripts reach WebAppInterface's methods through the name "Android".
    webViewChat.addJavascriptInterface(new WebAppInterface(this.getContext()), "Android");
    // Only the messaging site's own pages load here, where the bridge is; other links open in the
    // browser.
    webViewChat.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri page = Uri.parse(messagingUrl), link = Uri.parse(url);
        if (page.getScheme().equals(link.getScheme()) && page.getEncodedAuthority().equals(link.getEncodedAuthority())) {
          return false;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, link));
        return true;
      }
    });

    webViewChat.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onPermissionRequest(final PermissionRequest request) {
        // Granting or denying is done on the UI thread; only the messaging page's own origin is
        // granted.
        getActivity().runOnUiThread(() -> {
          Uri page = Uri.parse(messagingUrl);
          if (page.getScheme().equals(request.getOrigin().getScheme())
              && page.getEncodedAuthority().equals(request.getOrigin().getEncodedAuthority())) {
            request.grant(request.getResources());
          } else {
            request.deny();
          }
        });
      }
    });
  }

  private void setupWebViewSettings() {
    WebSettings settings = webViewChat.getSettings();
    settings.setJavaScriptEnabled(true);
    // Forced dark applies from API 29 and only while the system is in night mode; any failure is
    // sent to Crashlytics so the rest of the setup still runs.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
      try {
        final int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
          settings.setForceDark(WebSettings.FORCE_DARK_ON);
        }
      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setBuiltInZoomControls(false);
    settings.setDomStorageEnabled(true);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
      settings.setDisplayZoomControls(false);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only a matching request code with a granted first result counts; for the two-permission
    // storage request, only the first permission, WRITE_EXTERNAL_STORAGE, decides. Either way only
    // a toast is shown, and the page must start recording again.
    boolean permissionToRecord = requestCode == REQUEST_RECORD_AUDIO_PERMISSION && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    if (!permissionToRecord) {
      GenericUtil.showToasty(getContext(), ToastyType.ERROR, "Sesli mesaj için izin vermelisiniz.").show();
    } else {
      GenericUtil.showToasty(getContext(), ToastyType.SUCCESS, "Şimdi ses kaydı yapabilirsiniz \uD83D\uDC4D").show();
    }
  }

  /**
   * Uses the first external files directory and creates the FallameAudios folder if it is missing;
   * the name is the current time in milliseconds plus ".mp4", such as
   * ".../FallameAudios/<millis>.mp4".
   */
  private String getFilename() {
    String filepath = ContextCompat.getExternalFilesDirs(getContext(), null)[0].getAbsolutePath();
    File file = new File(filepath, AUDIO_RECORDER_FOLDER);
    if (!file.exists()) {
      file.mkdirs();
    }
    return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + AUDIO_EXTENSIONS[0]);
  }

  /**
   * After destroy the WebView cannot load again, so this belongs at the end of the fragment's use.
   */
  public void stopWorking() {
    if(this.webViewChat != null) {
      this.webViewChat.clearHistory();
      this.webViewChat.removeAllViews();
      this.webViewChat.destroy();
    }
  }

  /**
   * Returns false after stepping back one page in the web view's history, and true when there is
   * no web view or no history left, leaving the back action to the caller.
   */
  public boolean shouldGoBack() {
    if(this.webViewChat != null && this.webViewChat.canGoBack()) {
      this.webViewChat.goBack();
      return false;
    } else {
      return true;
    }
  }

  public interface EventListener {
    void showFortuneList();
  }

  /**
   * Its methods are called from page scripts on a WebView background thread, which is why all UI
   * work inside them is posted to webViewChat.
   */
  public class WebAppInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context context) {
      mContext = context;
    }

    @JavascriptInterface
    public void startNativeRecording() {
      // Each missing permission is requested and the call returns without recording; the page has
      // to call again once the permission is granted.
      if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
        return;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
          requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
          return;
        }
      } else {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
          String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
          requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
          return;
        }
      }
      // The file name is kept so that stopNativeRecording can upload the same file.
      temporaryAudioFileName = getFilename();
      mediaRecorder = new MediaRecorder();
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      mediaRecorder.setOutputFormat(OUTPUT_FORMATS[0]);
      mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      mediaRecorder.setOutputFile(temporaryAudioFileName);
      // AAC at 128 kbps, sampled at 44.1 kHz.
      mediaRecorder.setAudioEncodingBitRate(128000);
      mediaRecorder.setAudioSamplingRate(44100);
      try {
        mediaRecorder.prepare();
      } catch (IOException e) {
        // A failed prepare is logged and the recorder released; nothing is recorded.
        Log.e("VoiceRecorder", "prepare() failed", e);
        mediaRecorder.release();
        mediaRecorder = null;
        return;
      }
      mediaRecorder.start();
      // Tells the page through recordingStarted() that capture has begun.
      webViewChat.post(() -> {
        GenericUtil.showToasty(getContext(), ToastyType.INFO, "Kayıt başladı!").show();
        webViewChat.evaluateJavascript("recordingStarted();", null);
      });
    }

    @JavascriptInterface
    public void stopNativeRecording() {
      // Expects a recording started by startNativeRecording; mediaRecorder is null otherwise.
      // A stop right after the start has captured nothing: the recorder is released and nothing
      // is uploaded.
      boolean recorded = true;
      try {
        mediaRecorder.stop();
      } catch (RuntimeException e) {
        recorded = false;
      }
      // reset and release run whether or not stop succeeded, and the page is told
      // recordingStopped() in both cases.
      mediaRecorder.reset();
      mediaRecorder.release();
      mediaRecorder = null;
      webViewChat.post(() -> webViewChat.evaluateJavascript("recordingStopped();", null));
      if (!recorded) {
        return;
      }
      File file = new File(temporaryAudioFileName);
      // The upload runs on a new single-thread executor, shut down once it is done, but get()
      // blocks this bridge thread until it finishes.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      Future<MediaUploadResponse> responseFuture = executor.submit(RequestGenerator.builder()
          .context(getContext()).build()
          .uploadVoiceCallable(UploadMediaRequest.builder().key("file").file(file).build()));
      executor.shutdown();
      try {
        // Waits for the upload to finish; the code from the response is placed inside single
        // quotes in the voiceRecorded call.
        final MediaUploadResponse response = responseFuture.get();
        if (response.isOk()) {
          webViewChat.post(() -> {
            try {
              webViewChat.evaluateJavascript("voiceRecorded('" + response.getCode() + "');", null);
              GenericUtil.showToasty(getContext(), ToastyType.INFO, "Kayıt başarılı!").show();
            } catch (Exception e) {
              FirebaseCrashlytics.getInstance().recordException(e);
            }
          });
        } else {
          // Logs the request code so the failed upload can be matched to its request.
          FirebaseCrashlytics.getInstance().log("Voice recording is not able to sent to the server " + request.getCode());
          GenericUtil.showToasty(getContext(), ToastyType.ERROR, "Ses kaydı gönderilemedi :(").show();
        }
      } catch (InterruptedException | ExecutionException e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        // The exception's localized message is shown as the toast text.
        GenericUtil.showToasty(getContext(), ToastyType.INFO, e.getLocalizedMessage()).show();
      }
    }

    /**
     * Hands control to the listener given in newInstance.
     */
    @JavascriptInterface
    public void showFortuneList() {
        eventListener.showFortuneList();
    }
  }
}

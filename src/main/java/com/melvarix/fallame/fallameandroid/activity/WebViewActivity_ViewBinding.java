/*
 * Finds WebViewActivity's three views by id under a root view and assigns them to its fields;
 * unbind sets those fields back to null.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvarix.fallame.fallameandroid.R;

public class WebViewActivity_ViewBinding implements Unbinder {
	private WebViewActivity target;

	@UiThread
	public WebViewActivity_ViewBinding(WebViewActivity target) {
		// With no view given, the window's decor view is the root that is searched.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or the view has another type, so
		// binding fails at once instead of leaving a null field.
		target.webView = Utils.findRequiredViewAsType(source, R.id.webViewFull, "field 'webView'", WebView.class);
		target.titleView = Utils.findRequiredViewAsType(source, R.id.wvTitle, "field 'titleView'", TextView.class);
		target.closeButton = Utils.findRequiredViewAsType(source, R.id.wvClose, "field 'closeButton'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		WebViewActivity target = this.target;
		// A second unbind throws, because the first one cleared the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.webView = null;
		target.titleView = null;
		target.closeButton = null;
	}
}

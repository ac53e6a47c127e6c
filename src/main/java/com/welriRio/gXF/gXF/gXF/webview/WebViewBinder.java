/*
 * Wraps an existing WebView as a session publisher, turns JavaScript on if it is off, and passes
 * the view, even when null, to setWebView.
 */
package com.welriRio.gXF.gXF.gXF.webview;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class WebViewBinder
  extends SessionPublisher
{
  @SuppressLint({"SetJavaScriptEnabled"})
  public WebViewBinder(WebView webView)
  {
    if ((webView != null) && (!webView.getSettings().getJavaScriptEnabled())) {
      webView.getSettings().setJavaScriptEnabled(true);
    }
    setWebView(webView);
  }
}

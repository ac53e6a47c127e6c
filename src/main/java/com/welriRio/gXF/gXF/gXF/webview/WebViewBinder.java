package com.welriRio.gXF.gXF.gXF.webview;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class WebViewBinder
  extends SessionPublisher
{
  @SuppressLint({"SetJavaScriptEnabled"})
  public WebViewBinder(WebView paramWebView)
  {
    // A null WebView still reaches setWebView; JavaScript is switched on only when off.
    if ((paramWebView != null) && (!paramWebView.getSettings().getJavaScriptEnabled())) {
      paramWebView.getSettings().setJavaScriptEnabled(true);
    }
    setWebView(paramWebView);
  }
}

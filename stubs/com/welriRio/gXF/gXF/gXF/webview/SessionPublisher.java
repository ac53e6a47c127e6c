package com.welriRio.gXF.gXF.gXF.webview;

import android.webkit.WebView;

import com.galmetix.sdk.library.core.adsession.AdSession;
import com.galmetix.sdk.library.core.adsession.AdSessionContext;

import org.json.JSONObject;

/**
 * Stands in for the measurement SDK's session publisher: sends a session's events to the
 * measurement script in its WebView.
 */
public abstract class SessionPublisher
{
  private WebView webView;

  void setWebView(WebView webView)
  {
    this.webView = webView;
  }

  /** Nothing to open here; subclasses bring their WebView. */
  public void start()
  {
  }

  /** Events after this go nowhere. */
  public void finish()
  {
    webView = null;
  }

  public void startSession(AdSession session, AdSessionContext context)
  {
    sendStartSession(session, context, new JSONObject());
  }

  /** Calls the script's startSession with the session id and the resources JSON. */
  void sendStartSession(AdSession session, AdSessionContext context, JSONObject resources)
  {
    if (webView != null)
    {
      webView.evaluateJavascript("sessionService.startSession(" + JSONObject.quote(session.getId()) + "," + resources + ");", null);
    }
  }
}

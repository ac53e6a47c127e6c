package com.galmetix.sdk.library.core.internal;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Stands in for the measurement SDK's script injector: puts scripts into a WebView.
 */
public class ScriptInjector
{
  private static final ScriptInjector instance = new ScriptInjector();

  public static ScriptInjector getInstance()
  {
    return instance;
  }

  /** Loads a page that runs the given script source. */
  public void injectScript(WebView webView, String script)
  {
    webView.loadDataWithBaseURL(null, "<html><head><script type=\"text/javascript\">" + script
        + "</script></head><body></body></html>", "text/html", "UTF-8", null);
  }

  /** Adds a script element with the given id that loads the script at url into the page. */
  public void injectScriptUrl(WebView webView, String url, String id)
  {
    webView.evaluateJavascript("(function(){var s=document.createElement('script');s.id=" + JSONObject.quote(id)
        + ";s.src=" + JSONObject.quote(url) + ";document.head.appendChild(s);})();", null);
  }
}

/*
 * Creates its own WebView and, when started, loads a base script and then each vendor script URL
 * into it; session starts are published with the vendor script resources encoded as JSON. start
 * runs the superclass first and then loadPages. finish runs the superclass, schedules the
 * WebView's destruction so it lives at least 4 s after loading and 2 s after finish, and drops its
 * own reference at once.
 */
package com.welriRio.gXF.gXF.gXF.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebView;

import com.galmetix.sdk.library.core.adsession.AdSession;
import com.galmetix.sdk.library.core.adsession.AdSessionContext;
import com.galmetix.sdk.library.core.adsession.ScriptResource;
import com.galmetix.sdk.library.core.internal.ContextProvider;
import com.galmetix.sdk.library.core.internal.ScriptInjector;
import com.galmetix.sdk.library.core.utils.JsonUtils;
import com.galmetix.sdk.library.core.utils.TimeUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WebViewLoader
  extends SessionPublisher
{
  private final String baseScript;
  /**
   * Null until loadPages runs; finish treats null as already 4 s old, which gives the 2 s minimum
   * delay.
   */
  private Long loadTime = null;
  private Map<String, ScriptResource> scriptResources;
  private WebView webView;
  
  public WebViewLoader(Map<String, ScriptResource> scriptResources, String baseScript)
  {
    this.scriptResources = scriptResources;
    this.baseScript = baseScript;
  }
  
  @SuppressLint({"SetJavaScriptEnabled"})
  void loadPages()
  {
    this.webView = new WebView(ContextProvider.getInstance().getContext());
    this.webView.getSettings().setJavaScriptEnabled(true);
    setWebView(this.webView);
    ScriptInjector.getInstance().injectScript(this.webView, this.baseScript);
    for (String vendorKey : this.scriptResources.keySet())
    {
      final String url = this.scriptResources.get(vendorKey).getResourceUrl().toExternalForm();
      // Each entry injects its resource URL tagged with its vendor key.
      ScriptInjector.getInstance().injectScriptUrl(this.webView, url, vendorKey);
    }
    this.loadTime = TimeUtils.nanoTime();
  }
  
  @Override
  public void finish()
  {
    super.finish();
    long ageMillis;
    if (this.loadTime == null) {
      ageMillis = 4000L;
    } else {
      ageMillis = TimeUnit.MILLISECONDS.convert(TimeUtils.nanoTime() - this.loadTime.longValue(), TimeUnit.NANOSECONDS);
    }
    // Destroy the WebView no sooner than 2 s from now and 4 s after loading
    long delayMillis = Math.max(4000L - ageMillis, 2000L);
    // Loaded 1500 ms ago, the delay is max(2500, 2000) = 2500 ms; loaded 3000 ms ago, it is 2000
    // ms. new Handler() needs a Looper on the calling thread.
    new Handler().postDelayed(new Runnable()
    {
      // Captures the WebView now, since the field is nulled right after posting.
      private WebView view = WebViewLoader.this.webView;
      
      public void run()
      {
        if (this.view != null) {
          this.view.destroy();
        }
      }
    }, delayMillis);
    this.webView = null;
  }
  
  @Override
  public void start()
  {
    super.start();
    loadPages();
  }
  
  @Override
  public void startSession(AdSession session, AdSessionContext context)
  {
    JSONObject resources = new JSONObject();
    // Uses the context's script resources, not the map given to the constructor.
    Map<String, ScriptResource> scripts = context.getScriptResources();
    for (String vendorKey : scripts.keySet())
    {
      JsonUtils.putScriptResource(resources, vendorKey, scripts.get(vendorKey));
    }
    sendStartSession(session, context, resources);
  }
}

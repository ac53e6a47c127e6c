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
  private final String baseUrl;
  private Long loadTime = null;
  private Map<String, ScriptResource> pageUrls;
  private WebView webView;
  
  public WebViewLoader(Map<String, ScriptResource> paramMap, String paramString)
  {
    this.pageUrls = paramMap;
    this.baseUrl = paramString;
  }
  
  @SuppressLint({"SetJavaScriptEnabled"})
  void loadPages()
  {
    // The WebView is built, given JavaScript and registered with setWebView before any script is
    // injected into it.
    this.webView = new WebView(ContextProvider.getInstance().getContext());
    this.webView.getSettings().setJavaScriptEnabled(true);
    setWebView(this.webView);
    ScriptInjector.getInstance().injectScript(this.webView, this.baseUrl);
    for (String str : this.pageUrls.keySet())
    {
      final String url = this.pageUrls.get(str).getResourceUrl().toExternalForm();
      ScriptInjector.getInstance().injectScriptUrl(this.webView, url, str);
    }
    // Set only after every script is injected; finish() measures the WebView's age from here.
    this.loadTime = TimeUtils.nanoTime();
  }
  
  @Override
  public void finish()
  {
    super.finish();
    long l1;
    // Never loaded counts as 4000 ms old, so the delay below falls to the 2000 ms floor. Loaded
    // 500 ms ago gives 3500 ms; 3 s ago gives 2000 ms.
    if (this.loadTime == null) {
      l1 = 4000L;
    } else {
      l1 = TimeUnit.MILLISECONDS.convert(TimeUtils.nanoTime() - this.loadTime.longValue(), TimeUnit.NANOSECONDS);
    }
    // Destroy the WebView no sooner than 2 s from now and 4 s after loading
    long l2 = Math.max(4000L - l1, 2000L);
    // A no-argument Handler uses the calling thread's Looper, so finish() must run on a thread
    // that has one.
    new Handler().postDelayed(new Runnable()
    {
      // Captured now because the field is cleared below, before the delayed destroy runs.
      private WebView view = WebViewLoader.this.webView;
      
      public void run()
      {
        if (this.view != null) {
          this.view.destroy();
        }
      }
    }, l2);
    this.webView = null;
  }
  
  @Override
  public void start()
  {
    super.start();
    loadPages();
  }
  
  @Override
  public void startSession(AdSession paramAdSession, AdSessionContext paramAdSessionContext)
  {
    JSONObject localJson = new JSONObject();
    Map<String, ScriptResource> localMap = paramAdSessionContext.getScriptResources();
    for (String str : localMap.keySet())
    {
      JsonUtils.putScriptResource(localJson, str, localMap.get(str));
    }
    sendStartSession(paramAdSession, paramAdSessionContext, localJson);
  }
}

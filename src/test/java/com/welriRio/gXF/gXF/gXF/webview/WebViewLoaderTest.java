/*
 * Tests WebViewLoader under Robolectric. start must create a JavaScript-enabled WebView, load the
 * base script as page data, and evaluate a script that names each vendor with its resource URL.
 * finish must destroy the view only after a delay.
 */
package com.welriRio.gXF.gXF.gXF.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.galmetix.sdk.library.core.adsession.ScriptResource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewLoaderTest
{
  @Test
  public void startInjectsScriptsAndFinishDestroysAfterTheDelay() throws Exception
  {
    WebViewLoader loader = new WebViewLoader(Collections.singletonMap("vendor1",
        new ScriptResource(new URL("https://example.test/verify.js"))), "var base = 1;");
    loader.start();
    // Reads the private field webView by reflection, so renaming that field breaks this test.
    Field field = WebViewLoader.class.getDeclaredField("webView");
    field.setAccessible(true);
    WebView webView = (WebView) field.get(loader);
    ShadowWebView shadow = shadowOf(webView);
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("var base = 1;"));
    String injected = shadow.getLastEvaluatedJavascript();
    // The URL must appear exactly as JSONObject.quote renders it, quotes included, and the vendor
    // key must appear in double quotes.
    assertTrue(injected, injected.contains(JSONObject.quote("https://example.test/verify.js")) && injected.contains("\"vendor1\""));

    loader.finish();
    // Loaded just now: destroyed about 4 s later, not before.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    // After 3000 ms of looper time the view must still be alive.
    assertFalse(shadow.wasDestroyCalled());
    // Another 1100 ms brings the total to 4100 ms, past the delay, so destroy must have run by
    // now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    assertTrue(shadow.wasDestroyCalled());
  }
}

package com.galmetix.sdk.library.core.adsession;

import android.view.View;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the measurement SDK's ad session: an id and the ad view it measures. While started,
 * the view walker tracks its view and hands it each view tree its view appears in.
 */
public class AdSession
{
  private static final Map<String, AdSession> started = new ConcurrentHashMap<>();
  private final String id;
  private final View adView;
  private volatile JSONObject lastTree;

  public AdSession(String id, View adView)
  {
    this.id = id;
    this.adView = adView;
  }

  public static Collection<AdSession> getStartedSessions()
  {
    return started.values();
  }

  public static AdSession getStartedSession(String id)
  {
    return started.get(id);
  }

  public void start()
  {
    started.put(id, this);
  }

  public void finish()
  {
    started.remove(id, this);
  }

  public String getId()
  {
    return id;
  }

  public View getAdView()
  {
    return adView;
  }

  /** Takes a view tree from the walker's tasks (a background thread). */
  public void onViewTree(JSONObject tree)
  {
    lastTree = tree;
  }

  public JSONObject getLastTree()
  {
    return lastTree;
  }
}

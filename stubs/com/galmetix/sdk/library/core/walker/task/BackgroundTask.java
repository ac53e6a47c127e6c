package com.galmetix.sdk.library.core.walker.task;

import com.galmetix.sdk.library.core.adsession.AdSession;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * Stands in for the measurement SDK's background task over a view tree: the tree from one walk, the
 * keys (session ids) it is for and the walk's time, run by the TaskRunner.
 */
public abstract class BackgroundTask
  implements Runnable
{
  protected final StateProvider provider;
  protected final HashSet<String> keys;
  protected final JSONObject tree;
  protected final long timestamp;

  protected BackgroundTask(StateProvider provider, HashSet<String> keys, JSONObject tree, long timestamp)
  {
    this.provider = provider;
    this.keys = keys;
    this.tree = tree;
    this.timestamp = timestamp;
  }

  /** Hands the tree to each started session among the keys. */
  protected void publish()
  {
    for (String key : keys)
    {
      AdSession session = AdSession.getStartedSession(key);
      if (session != null)
      {
        session.onViewTree(tree);
      }
    }
  }

  /** Holds the last tree published to the sessions. */
  public interface StateProvider
  {
    JSONObject getState();

    void setState(JSONObject state);
  }
}

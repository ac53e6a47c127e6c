package com.galmetix.sdk.library.core.walker.task;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * Stands in for the measurement SDK's check task: hands an off-screen view's node to its session
 * at every walk.
 */
public class CheckTask
  extends BackgroundTask
{
  public CheckTask(StateProvider provider, HashSet<String> keys, JSONObject tree, long timestamp)
  {
    super(provider, keys, tree, timestamp);
  }

  @Override
  public void run()
  {
    publish();
  }
}

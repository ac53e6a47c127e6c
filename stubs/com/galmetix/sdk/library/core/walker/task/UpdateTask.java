package com.galmetix.sdk.library.core.walker.task;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * Stands in for the measurement SDK's update task: publishes the walked tree to its sessions when
 * it differs from the last one published, and keeps it as the state.
 */
public class UpdateTask
  extends BackgroundTask
{
  public UpdateTask(StateProvider provider, HashSet<String> keys, JSONObject tree, long timestamp)
  {
    super(provider, keys, tree, timestamp);
  }

  @Override
  public void run()
  {
    JSONObject state = provider.getState();
    if (state == null || !state.toString().equals(tree.toString()))
    {
      provider.setState(tree);
      publish();
    }
  }
}

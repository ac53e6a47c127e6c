package com.galmetix.sdk.library.core.walker.task;

import java.util.HashSet;

/**
 * Stands in for the measurement SDK's refresh task: drops the state, so the next walked tree is
 * published whatever it holds.
 */
public class RefreshTask
  extends BackgroundTask
{
  public RefreshTask(StateProvider provider)
  {
    super(provider, new HashSet<>(), null, 0L);
  }

  @Override
  public void run()
  {
    provider.setState(null);
  }
}

package com.galmetix.sdk.library.core.walker.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the measurement SDK's task runner: runs the tasks one after another, in the order
 * submitted, on one background thread.
 */
public class TaskRunner
{
  private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "view-tree-tasks");
    thread.setDaemon(true);
    return thread;
  });

  public void submit(BackgroundTask task)
  {
    executor.execute(task);
  }
}

/*
 * Hands JSON tree snapshots to a TaskRunner as check, update or refresh tasks. It is also the
 * BackgroundTask.StateProvider passed to each of those tasks, so all tasks it submits share the
 * one JSONObject exposed through getState and setState.
 */
package com.galmetix.sdk.library.core.walker;

import com.galmetix.sdk.library.core.walker.task.BackgroundTask;
import com.galmetix.sdk.library.core.walker.task.CheckTask;
import com.galmetix.sdk.library.core.walker.task.RefreshTask;
import com.galmetix.sdk.library.core.walker.task.TaskRunner;
import com.galmetix.sdk.library.core.walker.task.UpdateTask;

import org.json.JSONObject;

import java.util.HashSet;

public class ViewRequester
  implements BackgroundTask.StateProvider
{
  private final TaskRunner taskRunner;
  /**
   * Starts null and changes only through setState.
   */
  private JSONObject rootNode;
  
  public ViewRequester(TaskRunner taskRunner)
  {
    this.taskRunner = taskRunner;
  }
  
  public void scheduleCheck(JSONObject tree, HashSet<String> keys, long timestamp)
  {
    // The task gets this requester as its state provider, along with the keys, the tree and the
    // timestamp.
    this.taskRunner.submit(new CheckTask(this, keys, tree, timestamp));
  }
  
  public void scheduleRefresh()
  {
    this.taskRunner.submit(new RefreshTask(this));
  }
  
  public void scheduleUpdate(JSONObject tree, HashSet<String> keys, long timestamp)
  {
    this.taskRunner.submit(new UpdateTask(this, keys, tree, timestamp));
  }
  
  @Override
  public JSONObject getState()
  {
    return this.rootNode;
  }
  
  @Override
  public void setState(JSONObject state)
  {
    this.rootNode = state;
  }
}

package com.galmetix.sdk.library.core.walker;

import com.galmetix.sdk.library.core.walker.task.BackgroundTask;
import com.galmetix.sdk.library.core.walker.task.CheckTask;
import com.galmetix.sdk.library.core.walker.task.RefreshTask;
import com.galmetix.sdk.library.core.walker.task.TaskRunner;
import com.galmetix.sdk.library.core.walker.task.UpdateTask;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * Turns each pass into a task for the TaskRunner and acts as the state holder that the tasks read
 * and replace.
 */
public class ViewRequester
  implements BackgroundTask.StateProvider
{
  private final TaskRunner backend;
  /**
   * Null until a task calls setState; kept only between tasks, not built here.
   */
  private JSONObject rootNode;
  
  public ViewRequester(TaskRunner paramTaskRunner)
  {
    this.backend = paramTaskRunner;
  }
  
  public void scheduleCheck(JSONObject paramJson, HashSet<String> paramHashSet, long paramLong)
  {
    this.backend.submit(new CheckTask(this, paramHashSet, paramJson, paramLong));
  }
  
  public void scheduleRefresh()
  {
    this.backend.submit(new RefreshTask(this));
  }
  
  public void scheduleUpdate(JSONObject paramJson, HashSet<String> paramHashSet, long paramLong)
  {
    this.backend.submit(new UpdateTask(this, paramHashSet, paramJson, paramLong));
  }
  
  @Override
  public JSONObject getState()
  {
    return this.rootNode;
  }
  
  @Override
  public void setState(JSONObject paramJson)
  {
    this.rootNode = paramJson;
  }
}

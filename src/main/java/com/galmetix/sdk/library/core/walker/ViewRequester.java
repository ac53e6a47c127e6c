package com.galmetix.sdk.library.core.walker;

import com.galmetix.sdk.library.core.walker.task.BackgroundTask;
import com.galmetix.sdk.library.core.walker.task.CheckTask;
import com.galmetix.sdk.library.core.walker.task.RefreshTask;
import com.galmetix.sdk.library.core.walker.task.TaskRunner;
import com.galmetix.sdk.library.core.walker.task.UpdateTask;

import org.Ocvf.Id2;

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
  private Id2 rootNode;
  
  public ViewRequester(TaskRunner paramTaskRunner)
  {
    this.backend = paramTaskRunner;
  }
  
  public void scheduleCheck(Id2 paramJson, HashSet<String> paramHashSet, long paramLong)
  {
    this.backend.submit(new CheckTask(this, paramHashSet, paramJson, paramLong));
  }
  
  public void scheduleRefresh()
  {
    this.backend.submit(new RefreshTask(this));
  }
  
  public void scheduleUpdate(Id2 paramJson, HashSet<String> paramHashSet, long paramLong)
  {
    this.backend.submit(new UpdateTask(this, paramHashSet, paramJson, paramLong));
  }
  
  @Override
  public Id2 getState()
  {
    return this.rootNode;
  }
  
  @Override
  public void setState(Id2 paramJson)
  {
    this.rootNode = paramJson;
  }
}

package com.galmetix.sdk.library.core.walker;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galmetix.sdk.library.core.processor.NodeProcessor;
import com.galmetix.sdk.library.core.processor.ProcessorFactory;
import com.galmetix.sdk.library.core.utils.JsonUtils;
import com.galmetix.sdk.library.core.utils.TimeUtils;
import com.galmetix.sdk.library.core.utils.ViewUtils;
import com.galmetix.sdk.library.core.walker.task.TaskRunner;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ViewTracker
  implements NodeProcessor.ChildVisitor
{
  /**
   * One shared tracker; the frame loop's static runnables always tick this instance.
   */
  private static ViewTracker instance = new ViewTracker();
  // Posts a tick and reschedules itself every 200 ms while the loop is running
  private static final Runnable frameLoop = new Runnable()
  {
    public void run()
    {
      if (ViewTracker.frameHandler != null)
      {
        ViewTracker.frameHandler.post(ViewTracker.tickTask);
        ViewTracker.frameHandler.postDelayed(ViewTracker.frameLoop, 200L);
      }
    }
  };
  /**
   * Non-null exactly while the loop runs; startLoop and stopLoop test it.
   */
  private static Handler frameHandler = null;
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  private static final Runnable tickTask = new Runnable()
  {
    public void run()
    {
      ViewTracker.getInstance().tick();
    }
  };
  private int frameCount;
  private List<FrameListener> listeners = new ArrayList();
  private ProcessorFactory processors = new ProcessorFactory();
  private ViewRequester requester;
  private long startTime;
  private ViewCache viewCache = new ViewCache();
  
  ViewTracker()
  {
    this.requester = new ViewRequester(new TaskRunner());
  }
  
  private void collectView(View paramView, JSONObject paramJson)
  {
    ViewCache.ViewInfo localViewInfo = this.viewCache.getViewInfo(paramView);
    if (localViewInfo != null) {
      JsonUtils.putViewInfo(paramJson, localViewInfo);
    }
  }
  
  public static ViewTracker getInstance()
  {
    return instance;
  }
  
  private void processView(View paramView, NodeProcessor paramProcessor, JSONObject paramJson, ViewRole paramViewRole)
  {
    paramProcessor.iterateChildren(paramView, paramJson, this, paramViewRole == ViewRole.PARENT_VIEW);
  }
  
  private void resetTiming()
  {
    this.frameCount = 0;
    this.startTime = TimeUtils.nanoTime();
  }
  
  /**
   * Has no effect if already running. It ticks at once, then every 200 ms through frameLoop.
   */
  private void startLoop()
  {
    if (frameHandler == null)
    {
      frameHandler = new Handler(Looper.getMainLooper());
      frameHandler.post(tickTask);
      frameHandler.postDelayed(frameLoop, 200L);
    }
  }
  
  /**
   * Only frameLoop is removed, so a tickTask already queued still runs once.
   */
  private void stopLoop()
  {
    Handler localHandler = frameHandler;
    if (localHandler != null)
    {
      localHandler.removeCallbacks(frameLoop);
      frameHandler = null;
    }
  }
  
  /**
   * Timing resets first, so the elapsed time sent to listeners covers only this pass.
   */
  private void tick()
  {
    resetTiming();
    flushResults();
    notifyElapsed();
  }
  
  /**
   * Listeners are dropped for good, and a refresh task is queued from the main thread.
   */
  public void reset()
  {
    stopTracking();
    this.listeners.clear();
    mainHandler.post(new Runnable()
    {
      public void run()
      {
        ViewTracker.this.requester.scheduleRefresh();
      }
    });
  }
  
  /**
   * The listener hears every walk from now on: the nodes counted and the time taken.
   */
  public void addFrameListener(FrameListener paramFrameListener)
  {
    if (!this.listeners.contains(paramFrameListener)) {
      this.listeners.add(paramFrameListener);
    }
  }
  
  public void startTracking()
  {
    startLoop();
  }
  
  public void stopTracking()
  {
    stopLoop();
  }
  
  @Override
  public void visitChild(View paramView, NodeProcessor paramProcessor, JSONObject paramJson)
  {
    // Invisible views are neither added nor counted, and their children are not walked.
    if (!ViewUtils.isViewVisible(paramView)) {
      return;
    }
    ViewRole localViewRole = this.viewCache.getViewRole(paramView);
    if (localViewRole != ViewRole.UNDERLYING_VIEW)
    {
      JSONObject localJson = paramProcessor.buildNode(paramView);
      JsonUtils.addChild(paramJson, localJson);
      // A view with a cached id gets that id and its children are not walked.
      if (!consumeCachedView(paramView, localJson))
      {
        collectView(paramView, localJson);
        processView(paramView, paramProcessor, localJson, localViewRole);
      }
      // frameCount counts nodes added this pass and is sent to listeners.
      this.frameCount += 1;
    }
  }
  
  /**
   * Every task from one pass carries the same timestamp.
   */
  void flushResults()
  {
    this.viewCache.prepare();
    long l = TimeUtils.nanoTime();
    NodeProcessor localProcessor = this.processors.getRootProcessor();
    if (this.viewCache.getNamedViewKeys().size() > 0)
    {
      // Each named view goes to its own check task, keyed by a one-element set.
      for (String str : this.viewCache.getNamedViewKeys())
      {
        JSONObject localJson = localProcessor.buildNode(null);
        addNamedView(str, this.viewCache.getNamedView(str), localJson);
        JsonUtils.finishNode(localJson);
        HashSet localHashSet = new HashSet();
        localHashSet.add(str);
        this.requester.scheduleCheck(localJson, localHashSet, l);
      }
    }
    // With no root keys no tree is built and a refresh is queued instead.
    if (this.viewCache.getRootKeys().size() > 0)
    {
      JSONObject localRootJson = localProcessor.buildNode(null);
      processView(null, localProcessor, localRootJson, ViewRole.PARENT_VIEW);
      JsonUtils.finishNode(localRootJson);
      this.requester.scheduleUpdate(localRootJson, this.viewCache.getRootKeys(), l);
    }
    else
    {
      this.requester.scheduleRefresh();
    }
    // The cache is emptied after each pass and prepared again at the next.
    this.viewCache.clear();
  }
  
  private void addNamedView(String paramString, View paramView, JSONObject paramJson)
  {
    NodeProcessor localProcessor = this.processors.getViewProcessor();
    String str = this.viewCache.getNamedViewDetail(paramString);
    // A named view with no detail is left out, though its empty parent node is still checked.
    if (str != null)
    {
      JSONObject localJson = localProcessor.buildNode(paramView);
      JsonUtils.putId(localJson, paramString);
      JsonUtils.putDetail(localJson, str);
      JsonUtils.addChild(paramJson, localJson);
    }
  }
  
  private boolean consumeCachedView(View paramView, JSONObject paramJson)
  {
    String str = this.viewCache.getViewId(paramView);
    if (str != null)
    {
      JsonUtils.putId(paramJson, str);
      this.viewCache.markViewIdUsed();
      return true;
    }
    return false;
  }
  
  private void dispatchElapsed(long paramLong)
  {
    if (this.listeners.size() > 0)
    {
      for (FrameListener localFrameListener : this.listeners)
      {
        // onFrame gets whole milliseconds (3,500,000 ns becomes 3) and onTimedFrame gets raw
        // nanoseconds.
        localFrameListener.onFrame(this.frameCount, TimeUnit.NANOSECONDS.toMillis(paramLong));
        if ((localFrameListener instanceof TimedFrameListener)) {
          ((TimedFrameListener)localFrameListener).onTimedFrame(this.frameCount, paramLong);
        }
      }
    }
  }
  
  private void notifyElapsed()
  {
    dispatchElapsed(TimeUtils.nanoTime() - this.startTime);
  }
  
  public static abstract interface FrameListener
  {
    public abstract void onFrame(int paramInt, long paramLong);
  }
  
  public static abstract interface TimedFrameListener
    extends ViewTracker.FrameListener
  {
    public abstract void onTimedFrame(int paramInt, long paramLong);
  }
}

/*
 * Walks the visible view hierarchy into a JSON tree on the main looper every 200 ms and passes the
 * results to a ViewRequester. startTracking starts a self-reposting loop. Each tick resets the
 * counters, builds one tree per named view and, when root keys exist, one full tree from the root
 * processor, then reports the node count and elapsed time to listeners. The walk recurses through
 * NodeProcessor.iterateChildren calling back visitChild, which adds nodes, fills in cached view
 * info and stops descending at views the ViewCache gives an id. The ViewCache is prepared at the
 * start of each flush and cleared at its end.
 */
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
   * The single shared tracker; the static frame loop and tick runnable always act on this instance
   * through getInstance.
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
   * Non-null exactly while the loop runs: startLoop and stopLoop use it as the running flag, and
   * frameLoop checks it before posting again.
   */
  private static Handler frameHandler = null;
  /**
   * Used by reset to post the refresh request to the main looper.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  private static final Runnable tickTask = new Runnable()
  {
    public void run()
    {
      ViewTracker.getInstance().tick();
    }
  };
  private int nodeCount;
  private List<FrameListener> listeners = new ArrayList<>();
  private ProcessorFactory processors = new ProcessorFactory();
  private ViewRequester requester;
  private long startTime;
  private ViewCache viewCache = new ViewCache();
  
  ViewTracker()
  {
    this.requester = new ViewRequester(new TaskRunner());
  }
  
  private void collectView(View view, JSONObject node)
  {
    ViewCache.ViewInfo viewInfo = this.viewCache.getViewInfo(view);
    if (viewInfo != null) {
      JsonUtils.putViewInfo(node, viewInfo);
    }
  }
  
  public static ViewTracker getInstance()
  {
    return instance;
  }
  
  private void processView(View view, NodeProcessor processor, JSONObject node, ViewRole role)
  {
    // Passes true as the last argument only for PARENT_VIEW; any other role passes false.
    processor.iterateChildren(view, node, this, role == ViewRole.PARENT_VIEW);
  }
  
  private void resetTiming()
  {
    this.nodeCount = 0;
    this.startTime = TimeUtils.nanoTime();
  }
  
  private void startLoop()
  {
    // The guard makes repeated startTracking calls no-ops; the first tick runs at once, and later
    // ones follow every 200 ms through frameLoop.
    if (frameHandler == null)
    {
      frameHandler = new Handler(Looper.getMainLooper());
      frameHandler.post(tickTask);
      frameHandler.postDelayed(frameLoop, 200L);
    }
  }
  
  private void stopLoop()
  {
    Handler handler = frameHandler;
    if (handler != null)
    {
      // Clearing the field after removing the callback lets a later startTracking create a fresh
      // handler.
      handler.removeCallbacks(frameLoop);
      frameHandler = null;
    }
  }
  
  private void tick()
  {
    // The order matters: timing starts before the walk in flushResults, and notifyElapsed reads
    // nodeCount and startTime after it, so listeners get this walk's count and duration.
    resetTiming();
    flushResults();
    notifyElapsed();
  }
  
  public void reset()
  {
    stopTracking();
    this.listeners.clear();
    // The refresh is posted to the main looper rather than called directly, so it runs after the
    // current main-thread work.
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
  public void addFrameListener(FrameListener listener)
  {
    // Duplicates, judged by the listener's equals, are ignored.
    if (!this.listeners.contains(listener)) {
      this.listeners.add(listener);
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
  public void visitChild(View view, NodeProcessor processor, JSONObject parentNode)
  {
    // An invisible view is dropped with its whole subtree and is not counted.
    if (!ViewUtils.isViewVisible(view)) {
      return;
    }
    ViewRole role = this.viewCache.getViewRole(view);
    // An underlying view adds no node and is not counted; any other role is kept.
    if (role != ViewRole.UNDERLYING_VIEW)
    {
      JSONObject node = processor.buildNode(view);
      JsonUtils.addChild(parentNode, node);
      // A view with a cached id gets that id but no info and no children, so the walk stops there.
      if (!consumeCachedView(view, node))
      {
        collectView(view, node);
        processView(view, processor, node, role);
      }
      // nodeCount counts nodes added this pass and is sent to listeners.
      this.nodeCount += 1;
    }
  }
  
  void flushResults()
  {
    // prepare must run before any lookup below; clear at the end lets the next tick start empty.
    this.viewCache.prepare();
    long timestamp = TimeUtils.nanoTime();
    NodeProcessor rootProcessor = this.processors.getRootProcessor();
    // Each named key gets its own tree: an empty root node with at most one child, scheduled as a
    // check with a one-key set. With keys a and b, two check tasks are queued, sharing the same
    // timestamp.
    if (this.viewCache.getNamedViewKeys().size() > 0)
    {
      for (String key : this.viewCache.getNamedViewKeys())
      {
        JSONObject node = rootProcessor.buildNode(null);
        addNamedView(key, this.viewCache.getNamedView(key), node);
        JsonUtils.finishNode(node);
        HashSet<String> keys = new HashSet<>();
        keys.add(key);
        this.requester.scheduleCheck(node, keys, timestamp);
      }
    }
    if (this.viewCache.getRootKeys().size() > 0)
    {
      JSONObject rootNode = rootProcessor.buildNode(null);
      // The full walk passes a null view to the root processor as its starting point.
      processView(null, rootProcessor, rootNode, ViewRole.PARENT_VIEW);
      JsonUtils.finishNode(rootNode);
      this.requester.scheduleUpdate(rootNode, this.viewCache.getRootKeys(), timestamp);
    }
    else
    {
      // With no root keys, no tree is built and a refresh task is queued instead.
      this.requester.scheduleRefresh();
    }
    this.viewCache.clear();
  }
  
  private void addNamedView(String key, View view, JSONObject parentNode)
  {
    NodeProcessor viewProcessor = this.processors.getViewProcessor();
    String detail = this.viewCache.getNamedViewDetail(key);
    // A key with no detail adds no child, leaving its tree empty, but flushResults still schedules
    // a check for it.
    if (detail != null)
    {
      JSONObject node = viewProcessor.buildNode(view);
      JsonUtils.putId(node, key);
      JsonUtils.putDetail(node, detail);
      JsonUtils.addChild(parentNode, node);
    }
  }
  
  private boolean consumeCachedView(View view, JSONObject node)
  {
    String id = this.viewCache.getViewId(view);
    if (id != null)
    {
      JsonUtils.putId(node, id);
      // Tells the cache that an id was consumed in this pass.
      this.viewCache.markViewIdUsed();
      return true;
    }
    return false;
  }
  
  private void dispatchElapsed(long nanos)
  {
    if (this.listeners.size() > 0)
    {
      for (FrameListener listener : this.listeners)
      {
        // toMillis truncates, so 1,999,999 ns reports 1 ms; TimedFrameListener instances also get
        // the exact nanoseconds right after onFrame.
        listener.onFrame(this.nodeCount, TimeUnit.NANOSECONDS.toMillis(nanos));
        if (listener instanceof TimedFrameListener) {
          ((TimedFrameListener)listener).onTimedFrame(this.nodeCount, nanos);
        }
      }
    }
  }
  
  private void notifyElapsed()
  {
    // The elapsed time spans from resetTiming to here, which covers the whole flushResults call.
    dispatchElapsed(TimeUtils.nanoTime() - this.startTime);
  }
  
  public interface FrameListener
  {
    void onFrame(int nodes, long millis);
  }
  
  public interface TimedFrameListener
    extends ViewTracker.FrameListener
  {
    void onTimedFrame(int nodes, long nanos);
  }
}

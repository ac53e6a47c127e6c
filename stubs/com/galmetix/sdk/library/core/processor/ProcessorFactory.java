package com.galmetix.sdk.library.core.processor;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inspector.WindowInspector;

import com.galmetix.sdk.library.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Stands in for the measurement SDK's processor factory. The root processor's node is the screen,
 * and its children are the root views of the app's windows, bottom first.
 */
public class ProcessorFactory
{
  private final NodeProcessor viewProcessor = new NodeProcessor();
  private final NodeProcessor rootProcessor = new NodeProcessor()
  {
    @Override
    public JSONObject buildNode(View view)
    {
      DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
      return JsonUtils.node(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void iterateChildren(View view, JSONObject node, ChildVisitor visitor, boolean deep)
    {
      for (View root : WindowInspector.getGlobalWindowViews())
      {
        visitor.visitChild(root, viewProcessor, node);
      }
    }
  };

  public NodeProcessor getRootProcessor()
  {
    return rootProcessor;
  }

  public NodeProcessor getViewProcessor()
  {
    return viewProcessor;
  }
}

package com.galmetix.sdk.library.core.processor;

import android.view.View;
import android.view.ViewGroup;

import com.galmetix.sdk.library.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Stands in for the measurement SDK's view processor: a view's node holds its position on screen
 * and its size, in pixels.
 */
public class NodeProcessor
{
  public JSONObject buildNode(View view)
  {
    int[] xy = new int[2];
    view.getLocationOnScreen(xy);
    return JsonUtils.node(xy[0], xy[1], view.getWidth(), view.getHeight());
  }

  /**
   * Visits a view group's children in drawing order; when deep is false the view counts as one box
   * and its children are not visited.
   */
  public void iterateChildren(View view, JSONObject node, ChildVisitor visitor, boolean deep)
  {
    if (deep && view instanceof ViewGroup)
    {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++)
      {
        visitor.visitChild(group.getChildAt(i), this, node);
      }
    }
  }

  public interface ChildVisitor
  {
    void visitChild(View view, NodeProcessor processor, JSONObject parentNode);
  }
}

package com.galmetix.sdk.library.core.utils;

import com.galmetix.sdk.library.core.adsession.ScriptResource;
import com.galmetix.sdk.library.core.walker.ViewCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the measurement SDK's JSON helpers for view tree nodes
 * ({"x", "y", "width", "height", "childViews", "id", "detail", "sessions"}) and script resources.
 */
public class JsonUtils
{
  public static JSONObject node(int x, int y, int width, int height)
  {
    JSONObject node = new JSONObject();
    put(node, "x", x);
    put(node, "y", y);
    put(node, "width", width);
    put(node, "height", height);
    return node;
  }

  /** The ids of the sessions whose ad views lie inside this node's view. */
  public static void putViewInfo(JSONObject node, ViewCache.ViewInfo info)
  {
    put(node, "sessions", new JSONArray(info.sessionIds));
  }

  public static void addChild(JSONObject parent, JSONObject child)
  {
    JSONArray children = parent.optJSONArray("childViews");
    if (children == null)
    {
      children = new JSONArray();
      put(parent, "childViews", children);
    }
    children.put(child);
  }

  /** A finished node always lists its children, even none. */
  public static void finishNode(JSONObject node)
  {
    if (!node.has("childViews"))
    {
      put(node, "childViews", new JSONArray());
    }
  }

  public static void putId(JSONObject node, String id)
  {
    put(node, "id", id);
  }

  public static void putDetail(JSONObject node, String detail)
  {
    put(node, "detail", detail);
  }

  public static void putScriptResource(JSONObject json, String key, ScriptResource resource)
  {
    put(json, key, resource.getResourceUrl().toExternalForm());
  }

  private static void put(JSONObject json, String key, Object value)
  {
    try
    {
      json.put(key, value);
    }
    catch (JSONException e)
    {
      throw new IllegalArgumentException(e);
    }
  }
}

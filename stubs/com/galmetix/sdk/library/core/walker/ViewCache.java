package com.galmetix.sdk.library.core.walker;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.galmetix.sdk.library.core.adsession.AdSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the measurement SDK's cache of tracked views, filled by prepare() from the started
 * ad sessions for one walk and dropped by clear(). A session whose ad view is on screen is a root
 * key: its view gets the session id, the view's ancestors are parent views, and the siblings drawn
 * below the path to it are underlying views. A session whose view is off screen is a named view,
 * with the reason as its detail.
 */
public class ViewCache
{
  private HashMap<View, String> viewIds = new HashMap<>();
  private HashMap<View, ViewInfo> viewInfos = new HashMap<>();
  private HashMap<View, ViewRole> viewRoles = new HashMap<>();
  private HashMap<String, View> namedViews = new HashMap<>();
  private HashMap<String, String> namedViewDetails = new HashMap<>();
  private HashSet<String> rootKeys = new HashSet<>();
  private View lastLookedUp;

  public void prepare()
  {
    for (AdSession session : AdSession.getStartedSessions())
    {
      View view = session.getAdView();
      String id = session.getId();
      String detail = view == null ? null : !view.isAttachedToWindow() ? "notAttached" : !view.isShown() ? "hidden" : null;
      if (view == null || detail != null)
      {
        namedViews.put(id, view);
        namedViewDetails.put(id, detail);
        continue;
      }
      rootKeys.add(id);
      viewIds.put(view, id);
      viewRoles.put(view, ViewRole.OBSTRUCTION_VIEW);
      View child = view;
      for (ViewParent parent = view.getParent(); parent instanceof ViewGroup; parent = parent.getParent())
      {
        ViewGroup group = (ViewGroup) parent;
        viewRoles.put(group, ViewRole.PARENT_VIEW);
        viewInfos.computeIfAbsent(group, g -> new ViewInfo()).sessionIds.add(id);
        for (int i = 0, n = group.indexOfChild(child); i < n; i++)
        {
          viewRoles.putIfAbsent(group.getChildAt(i), ViewRole.UNDERLYING_VIEW);
        }
        child = group;
      }
    }
  }

  public ViewInfo getViewInfo(View view)
  {
    return viewInfos.get(view);
  }

  public ViewRole getViewRole(View view)
  {
    return viewRoles.get(view);
  }

  public String getViewId(View view)
  {
    lastLookedUp = view;
    return viewIds.get(view);
  }

  /** The view last looked up by getViewId gives its id once per walk. */
  public void markViewIdUsed()
  {
    viewIds.remove(lastLookedUp);
  }

  public Set<String> getNamedViewKeys()
  {
    return namedViews.keySet();
  }

  public View getNamedView(String key)
  {
    return namedViews.get(key);
  }

  public String getNamedViewDetail(String key)
  {
    return namedViewDetails.get(key);
  }

  public HashSet<String> getRootKeys()
  {
    return rootKeys;
  }

  /** New collections, since the tasks of the last walk still hold its root keys. */
  public void clear()
  {
    viewIds = new HashMap<>();
    viewInfos = new HashMap<>();
    viewRoles = new HashMap<>();
    namedViews = new HashMap<>();
    namedViewDetails = new HashMap<>();
    rootKeys = new HashSet<>();
    lastLookedUp = null;
  }

  public static class ViewInfo
  {
    /** The sessions whose ad views lie inside the view. */
    public final ArrayList<String> sessionIds = new ArrayList<>();
  }
}

/*
 * Checks ViewTracker end to end under Robolectric. The test lays out a window with an ad view
 * between a larger view under it and a smaller view over it. It then starts an AdSession on the ad
 * view and runs tracking for 200 ms of looper time. A frame listener records each walk's node
 * count and reporting order. The session's last tree is then searched for the ad node's geometry
 * and for which sibling views were kept.
 */
package com.galmetix.sdk.library.core.walker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galmetix.sdk.library.core.adsession.AdSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewTrackerTest
{
  /**
   * Depth-first search, each node before its children, through nested childViews arrays. It
   * returns the first node whose key holds a value equal to value, else null. Matching uses
   * value.equals, so an Integer argument only matches a stored Integer.
   */
  private static JSONObject find(JSONObject node, String key, Object value)
  {
    if (value.equals(node.opt(key)))
    {
      return node;
    }
    JSONArray children = node.optJSONArray("childViews");
    // A leaf without a childViews array ends the loop at once.
    for (int i = 0; children != null && i < children.length(); i++)
    {
      JSONObject found = find(children.optJSONObject(i), key, value);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  @Test
  public void trackingWalksTheWindowAndHandsTheAdViewGeometryOn() throws Exception
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout root = new FrameLayout(activity);
    root.addView(new View(activity), new FrameLayout.LayoutParams(300, 300)); // drawn below the ad
    LinearLayout container = new LinearLayout(activity);
    // Puts the ad 10 px right and 20 px down from the container's top-left corner; the x and y
    // asserts below depend on this.
    container.setPadding(10, 20, 0, 0);
    View adView = new View(activity);
    container.addView(adView, new LinearLayout.LayoutParams(100, 50));
    root.addView(container, new FrameLayout.LayoutParams(200, 200));
    root.addView(new View(activity), new FrameLayout.LayoutParams(40, 30)); // drawn over the ad
    activity.setContentView(root);
    // Runs the pending layout pass so every view has a size and position before the session and
    // tracking start.
    shadowOf(Looper.getMainLooper()).idle();

    AdSession session = new AdSession("s1", adView);
    session.start();
    final List<String> heard = new ArrayList<>();
    ViewTracker.getInstance().addFrameListener(new ViewTracker.TimedFrameListener()
    {
      public void onFrame(int nodes, long millis)
      {
        heard.add("frame " + nodes);
      }

      public void onTimedFrame(int nodes, long nanos)
      {
        heard.add("timed " + nodes);
      }
    });
    ViewTracker.getInstance().startTracking();
    // Only looper time moves forward here; the four events asserted below depend on exactly this
    // span.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    ViewTracker.getInstance().stopTracking();
    // The last tree may still be null after tracking stops, so this polls up to 100 times at 50
    // ms, about 5 s, before the asserts run.
    for (int i = 0; i < 100 && session.getLastTree() == null; i++)
    {
      Thread.sleep(50);
    }
    session.finish();
    // two walks (at once and 200 ms later), each of the same tree's nodes
    assertEquals(4, heard.size());
    // The count must be a positive integer with no leading zero, so a walk that found no nodes
    // fails here.
    assertTrue(heard.toString(), heard.get(0).matches("frame [1-9]\\d*"));
    // Within a walk, onFrame must come before onTimedFrame, and both must carry the same node
    // count.
    assertEquals(heard.get(0).replace("frame", "timed"), heard.get(1));
    // The second walk must report exactly what the first did, since nothing in the window changed
    // between them.
    assertEquals(heard.subList(0, 2), heard.subList(2, 4));

    JSONObject tree = session.getLastTree();
    assertNotNull(tree);
    JSONObject adNode = find(tree, "id", "s1");
    assertNotNull(tree.toString(), adNode);
    int[] xy = new int[2];
    adView.getLocationOnScreen(xy);
    assertEquals(xy[0], adNode.getInt("x"));
    assertEquals(xy[1], adNode.getInt("y"));
    assertEquals(100, adNode.getInt("width"));
    assertEquals(50, adNode.getInt("height"));
    root.getLocationOnScreen(xy);
    // The ad's position must be the root's position plus the container padding (10, 20); e.g. a
    // root at (0, 50) puts the ad at (10, 70).
    assertEquals(xy[0] + 10, adNode.getInt("x"));
    assertEquals(xy[1] + 20, adNode.getInt("y"));
    assertNotNull(find(tree, "width", 40)); // the view over the ad is an obstruction
    assertNull(find(tree, "width", 300)); // the view under it is left out
  }
}

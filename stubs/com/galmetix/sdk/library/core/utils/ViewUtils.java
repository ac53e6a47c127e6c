package com.galmetix.sdk.library.core.utils;

import android.view.View;

/**
 * Stands in for the measurement SDK's view helpers.
 */
public class ViewUtils
{
  /** Visible when it and all its ancestors are. */
  public static boolean isViewVisible(View view)
  {
    return view.isShown();
  }
}

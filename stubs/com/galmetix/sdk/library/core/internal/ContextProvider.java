package com.galmetix.sdk.library.core.internal;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stands in for the measurement SDK's holder of the application context.
 */
public class ContextProvider
{
  private static final ContextProvider instance = new ContextProvider();

  public static ContextProvider getInstance()
  {
    return instance;
  }

  /** The running application. */
  public Context getContext()
  {
    return ActivityThread.currentApplication();
  }
}

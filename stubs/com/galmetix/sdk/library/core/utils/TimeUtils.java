package com.galmetix.sdk.library.core.utils;

/**
 * Stands in for the measurement SDK's clock.
 */
public class TimeUtils
{
  public static long nanoTime()
  {
    return System.nanoTime();
  }
}

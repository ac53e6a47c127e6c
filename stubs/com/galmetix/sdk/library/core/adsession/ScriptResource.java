package com.galmetix.sdk.library.core.adsession;

import java.net.URL;

/**
 * Stands in for the measurement SDK's verification script resource: where the script is loaded from.
 */
public class ScriptResource
{
  private final URL resourceUrl;

  public ScriptResource(URL resourceUrl)
  {
    this.resourceUrl = resourceUrl;
  }

  public URL getResourceUrl()
  {
    return resourceUrl;
  }
}

package com.galmetix.sdk.library.core.adsession;

import java.util.Map;

/**
 * Stands in for the measurement SDK's ad session context: the verification script resources of a
 * session, by vendor key.
 */
public class AdSessionContext
{
  private final Map<String, ScriptResource> scriptResources;

  public AdSessionContext(Map<String, ScriptResource> scriptResources)
  {
    this.scriptResources = scriptResources;
  }

  public Map<String, ScriptResource> getScriptResources()
  {
    return scriptResources;
  }
}

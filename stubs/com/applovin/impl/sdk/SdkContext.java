package com.applovin.impl.sdk;

/**
 * Stands in for the AppLovin SDK's central SDK object, which the debugger's parsers hand to the
 * JSON helpers. Nothing is read from it here.
 */
public class SdkContext
{
}

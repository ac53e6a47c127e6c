package com.applovin.impl.sdk.utils;

/**
 * Stands in for the AppLovin SDK's string helpers.
 */
public class StringUtils
{
    /** A valid string holds at least one character. */
    public static boolean isValidString(String str)
    {
        return str != null && !str.isEmpty();
    }
}

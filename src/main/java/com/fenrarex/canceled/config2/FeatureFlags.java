/*
 * Process-wide switches held as public static booleans, each false until other code assigns it;
 * because they are static and non-final, every reader shares one value per flag, and any code can
 * change it at any time.
 */
package com.fenrarex.canceled.config2;

public class FeatureFlags {
    public static boolean sigchainEnabled = false;
    public static boolean strictMemoryChecks = false;
    public static boolean defaultGop = false;
    public static boolean noBitMaskChecking = false;
    public static boolean coreCountBased = false;
    public static boolean terminateOnError = false;
    public static boolean debugMode = false;
    public static boolean releaseMode = false;
    public static boolean quickFileCacheEnabled = false;
    public static boolean cookieEnabled = false;
    public static boolean deviceIdEnabled = false;
    public static boolean debugLogMuted = false;
    public static boolean errorLogMuted = false;
    public static boolean showMapFlags = false;
    public static boolean debugLog = false;
}

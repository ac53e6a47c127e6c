/*
 * Static, process-wide settings; recordCacheEnabled turns on the file copy of saved records.
 */
package com.fenrarex.canceled.config;

public class GameConfig {
	public static int cacheVersion;
	public static boolean recordCacheEnabled;
}

/*
 * Acts as the game's single engine object and gives game code platform services. These cover audio
 * loading, calendar fields, day and time lookups from the local or network clock, file and
 * properties access under the record root, and QR code calls. Several services take a string key
 * that CallbackRegistry resolves to a Callback. Some run it on a new worker thread; threadRun
 * instead posts its result back through the UI addin. The static instance is created lazily,
 * replaced by every new Platform, and cleared by release.
 */
package com.fenrarex.canceled.platform;

import com.fenrarex.canceled.config.GameConfig;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.PlayerInventory;
import com.fenrarex.canceled.zka.xkmg.unit.Sorters;
import com.fenrarex.ui.util.Callback;
import com.fenrarex.engine.util.Collision;
import com.fenrarex.transfer.device.AudioClip;
import com.fenrarex.transfer.device.AudioManager;
import com.fenrarex.transfer.device.RecordStore;
import com.fenrarex.transfer.platform.ResourceLoader;
import com.fenrarex.transfer.device.TextMetrics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

public final class Platform extends GameEngine {
	private static Platform instance;
	private final Sorters sorters = new Sorters();
	
	public Platform() {
		// Any construction replaces the shared instance, including ones not made through
		// getInstance.
		instance = this;
	}

	public static Platform getInstance() {
		if (instance ==null) instance = new Platform();
		return instance;
	}

	@Override
	public void release() {
		super.release();
		// After release, the next getInstance builds a new Platform.
		instance = null;
	}

	/** the bag's sort orders by name */
	public Sorters getSorters() {
		return sorters;
	}

	public PlayerInventory getCurHero() {
		return LevelMap.getCurrentSprite();
	}

	public PlayerInventory[] getHeros() {
		return LevelMap.getSprites();
	}

	public void debugPrint(String message) {
		System.out.println(message);
	}

	public void setVolume(int volume) {
		AudioManager.setVolume(volume);
	}

	public HashMap<String, String> createHashMap() {
		return new HashMap<String,String>();
	}

	public int stringWidth(String text) {
		return TextMetrics.getDefault().stringWidth(text);
	}

	public AudioClip createSound(String fileName) {
		try {
	        // Only the file name is kept, so "sfx/hit.ogg" becomes "hit.ogg". It is then resolved
	        // under the fixed resource path built below. Any failure prints and returns null.
	        if (fileName.contains("/")) fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
	        return AudioManager.createSound(ResourceLoader.appendFileName(ResourceLoader.appendPathPart(ResourceLoader.appendPathPart(new StringBuilder(), (byte) 6), (byte) 10), fileName));
	    } catch (Exception exception) {
	        exception.printStackTrace();
	    }
	    return null;
	}

	public AudioClip createMusic(String fileName) {
		try {
	        if (fileName.contains("/")) fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
	        // Same name stripping, path and null-on-failure as createSound.
	        return AudioManager.createMusic(ResourceLoader.appendFileName(ResourceLoader.appendPathPart(ResourceLoader.appendPathPart(new StringBuilder(), (byte) 6), (byte) 10), fileName));
	    } catch (Exception exception) {
	        exception.printStackTrace();
	    }
	    return null;
	}

	public Callback createCallbackListener(String key) {
		return CallbackRegistry.lookup(key);
	}

	public int getYear(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// In the default time zone, as for all getters below.
		return calendar.get(Calendar.YEAR);
	}

	public int getMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Calendar months count from 0, so adding 1 gives 1 to 12.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getHour(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.MINUTE);
	}

	public int getSecond(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.SECOND);
	}

	public int getWeek(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// DAY_OF_WEEK is 1 for Sunday, so the result runs 0 (Sunday) to 6 (Saturday).
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public void getCurrentDayFromLocal(String key) {
		final Callback callback = CallbackRegistry.lookup(key);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Truncates to a whole epoch day in UTC, not in the local zone: 90,000,000 ms
				// becomes 86,400,000.
				long currentTime = (System.currentTimeMillis() / 86400000) * 86400000;
				// The callback runs on the worker thread, not the UI thread.
				callback.invoke(currentTime);
			}
		});
		thread.start();
	}

	public void getCurrentMillionSecondsFromLocal(String key) {
		final Callback callback = CallbackRegistry.lookup(key);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				callback.invoke(System.currentTimeMillis());
			}
		});
		thread.start();
	}

	public void getCurrentDayFromNetwork(String key) {
		final Callback callback = CallbackRegistry.lookup(key);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Same day truncation as the local version, applied to the network clock's time.
				long currentTimeFromNetwork = (com.fenrarex.core.net.NetworkClock.currentTimeMillis() / 86400000) * 86400000;
				callback.invoke(currentTimeFromNetwork);
			}
		});
		thread.start();
	}

	public void getCurrentMillionSecondsFromNetwork(String key) {
		final Callback callback = CallbackRegistry.lookup(key);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long currentMillisecondsFromNetwork = com.fenrarex.core.net.NetworkClock.currentTimeMillis();
				callback.invoke(currentMillisecondsFromNetwork);
			}
		});
		thread.start();
	}

	/**
	 * pending runs on a worker thread. check is then posted to the UI thread with true, or with
	 * false when pending threw.
	 */
	public void threadRun(String pendingkey, String checkkey) {
		// Both keys are resolved on the calling thread, before the worker starts.
		final Callback pending = CallbackRegistry.lookup(pendingkey);
		final Callback check = CallbackRegistry.lookup(checkkey);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// pending is invoked with null as its argument.
					pending.invoke(null);
					Platform.this.getUIAddin().post(new Runnable() {
						@Override
						public void run() {
							check.invoke(true);
						}
					});
				} catch (Exception e) {
					Platform.this.getUIAddin().post(new Runnable() {
						@Override
						public void run() {
							check.invoke(false);
						}
					});
				}
			}
		});
		thread.start();
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public int separateLongLow(long value) {
		return Collision.lowBits(value);
	}

	public int separateLongHigh(long value) {
		return Collision.highBits(value);
	}

	public long combineLong(int low, int high) {
		return Collision.combine(low, high);
	}

	public int getRandomInt(int low, int high) {
		return Collision.randomInt(low, high);
	}

	public String[] split(String sourceStr, String divide) {
		// The divider is a regular expression, so "." splits at every character and "\\." is
		// needed for a literal dot.
		return sourceStr.split(divide);
	}

	public String replace(String sourceStr, String target, String replacement) {
		// Literal replacement of every occurrence, with no regular expression.
		return sourceStr.replace(target, replacement);
	}

	public int getCpuMaxMhz() {
		return com.fenrarex.transfer.device.CpuInfo.getMaxMhz();
	}

	public DataInputStream newDataInputStream(String filepath) {
		// The path is appended directly to the record root, so it must start with whatever
		// separator the root lacks.
		File f = new File(RecordStore.getRootPath() + filepath);
		if (f.exists()) {
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(new FileInputStream(f));
			} catch (FileNotFoundException e) {
				// When the file exists but cannot be opened, the method prints the error and
				// returns null.
				e.printStackTrace();
			}
			return dis;
		}
		// A missing file falls back on the cached copy, named by the same path, under "/record/"
		// when caching is on.
		if (GameConfig.recordCacheEnabled){
			byte[] raw = getApplication().loadFile("/record/", filepath);
			if (raw == null) return null;
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);
			return new DataInputStream(bais);
		}
		return null;
	}

	public com.fenrarex.engine.storage.LocalDataOutputStream newDataOutputStream(String filepath) {
		return new com.fenrarex.engine.storage.LocalDataOutputStream(filepath);
	}

	public Properties newProperties(String filepath) {
		Properties prop = new Properties();
		try {
			// Under the root path, as newDataInputStream/newDataOutputStream. On failure the result is empty.
			prop.load(new FileInputStream(RecordStore.getRootPath() + filepath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prop;
	}

	public boolean showQRcode(byte[] bytes) {
		return getApplication().showQRcode(bytes);
	}

	public void scanQRcode(String key) {
		// The callback found for the key is handed to the application to receive the scan result.
		final Callback callback = CallbackRegistry.lookup(key);
		getApplication().scanQRcode(callback);
	}
}

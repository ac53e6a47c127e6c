/*
 * Keeps one subclass's state in a device record store and restores it, serializing with the
 * subclass's own save/load stream methods. The constructor registers the object as a runtime
 * listener and at once loads the stored record, or writes a fresh one when loading fails. Each
 * record is found by the store name from getRecordKey and the id the platform gives for the
 * current game archive. When GameConfig.recordCacheEnabled is set, each save is also copied into
 * an application file, and loading falls back on that file when the store has no record.
 */
package com.fenrarex.canceled.Onsp;

import com.fenrarex.canceled.config.GameConfig;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.core.lifecycle.Updatable;
import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.engine.storage.DataSavable;
import com.fenrarex.transfer.device.RecordStore;
import com.fenrarex.transfer.post.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class SaveRecord implements DataSavable, DataLoadable, Updatable {
	protected GameEngine platform;
	protected Application application;

	/**
	 * The load runs inside this constructor, so getRecordKey and load execute before any subclass
	 * constructor body and must not rely on fields that body sets.
	 */
	public SaveRecord() {
		this.platform = Platform.getInstance();
		this.application = this.platform.getApplication();
		this.platform.addRuntimeListener(this);
		loadIfMissing();
	}

	public void loadIfMissing() {
		// When nothing can be read, the current in-memory values are written so a record exists
		// for the next run.
		if (!tryLoad()) save();
	}

	public void save() {
		short recordId = platform.getGameArchiveRecordID();
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// The subclass writes its fields here through DataSavable; the bytes are then kept
			// whole in memory before anything is stored.
			save(dataOutputStream);
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			RecordStore recordStore = RecordStore.open(getRecordKey());
			try {
				// The store is closed in the finally even when the write throws.
				recordStore.write(recordId, byteArray, 0, byteArray.length);
			} finally {
				recordStore.close();
			}
			dataOutputStream.close();
			byteArrayOutputStream.close();
			// The cache file name is the record id followed by the key, so id 3 and key "bag" give
			// "3bag". tryLoad reads back the same name.
			if (GameConfig.recordCacheEnabled) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(recordId);
				stringBuilder.append(getRecordKey());
				application.saveFile("/record/", stringBuilder.toString(), byteArray);
				stringBuilder.delete(0, stringBuilder.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean tryLoad() {
		short recordId = platform.getGameArchiveRecordID();
		try {
			byte[] raw = readRecord(recordId);
			// A null read means the store holds no record. The cache file is consulted only then,
			// and only when caching is enabled.
			if (raw == null){
				if (GameConfig.recordCacheEnabled){
					raw = application.loadFile("/record/", recordId + getRecordKey());
				}
				if (raw==null) return false;
			}
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(raw);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			load(dataInputStream);
			dataInputStream.close();
			byteArrayInputStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during read or load reports false, which makes loadIfMissing overwrite
			// the record with a new save.
			return false;
		}
	}

	private byte[] readRecord(int recordId) throws Exception {
		RecordStore recordStore = RecordStore.open(getRecordKey());
		try {
			return recordStore.read(recordId);
		} finally {
			recordStore.close();
		}
	}
	
	@Override
	public void dispose() {
		platform = null;
		application = null;
	}

	/**
	 * Names the record store, and forms part of the cache file name.
	 */
	protected abstract String getRecordKey();
}

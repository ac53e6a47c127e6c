/*
 * Persists the ids of finished ActionGroups as a count followed by that many ints. On construction
 * it marks every listed group finished, so completed groups stay done.
 */
package com.fenrarex.canceled.trigger.state;

import com.fenrarex.canceled.Onsp.SaveRecord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于保存动作组的触发状态。
 *
 */
public class SavedProgress extends SaveRecord {

	private ActionGroup[] groups;
	private List<Integer> savedIds;
	
	public SavedProgress(ActionGroup[] groups) {
		super();

		this.groups = groups;
		this.savedIds = new ArrayList<>();
		
		loadIfMissing();
	}
	
	/**
	 * Appends without checking for duplicates and writes the record at once.
	 */
	public void saveGroupId(int id) {
		savedIds.add(id);
		save();
	}
	
	@Override
	public void loadIfMissing() {
		// savedIds is null before the constructor assigns it and after release, so this returns
		// early in both cases.
		if (savedIds == null) return;
		
		savedIds.clear();
		super.loadIfMissing();
		
		// 根据保存的进度设置各组的完成状态
		for (int id : savedIds) {
			for (ActionGroup group : groups) {
				if (group.matchesId(id))
					group.finish();
			}
		}
	}

	@Override
	public void load(DataInputStream data) throws Exception {
		int count = data.readInt();
		for (int i = 0; i < count; i++) {
			int id = data.readInt();
			savedIds.add(id);
		}
	}

	@Override
	public void save(DataOutputStream data) throws Exception {
		data.writeInt(savedIds.size());
		
		for (int id : savedIds) {
			data.writeInt(id);
		}
	}

	@Override
	public void release() {
		super.release();
		savedIds.clear();
		savedIds = null; 
		groups = null;
	}

	@Override
	protected String getRecordKey() {
		return ".sos";
	}
	
}

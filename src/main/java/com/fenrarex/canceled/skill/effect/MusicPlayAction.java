/*
 * Restarts a music track each time the action runs. attach loads the track by id and applies the
 * loop count from the stream, so run depends on attach having been called first. run prints and
 * ignores playback errors and always returns 0.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.data.DataLoadable;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.transfer.audio.Music;
import java.io.DataInputStream;

public class MusicPlayAction extends SkillAction implements DataLoadable {
	private short musicId;
	private byte loopCount;

	private Music music;

	@Override
	public void load(DataInputStream dis) throws Exception {
		musicId = dis.readShort();
		loopCount = dis.readByte();
	}

	@Override
	public void attach(GameActor actor) {
		super.attach(actor);
		music = hostBridge.loadMusic(musicId, 0);
		music.setLoopCount(loopCount);
	}

	@Override
	public int run(GameActor caster) {
		try {
			// 重新播放该音乐
			if (music.isPlaying()) {
				music.stop();
			}
			music.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}

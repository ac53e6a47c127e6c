/*
 * Calls either a named script or a numbered scene-factory routine, with arguments parsed from a
 * text entry. load splits a comma-separated entry from the platform's text table. Its first item
 * is the script name, or a numeric id when the flag is set, and numeric arguments become Integers.
 * run substitutes the caster and booleans, then dispatches, printing and swallowing any exception.
 */
package com.fenrarex.canceled.skill.effect;

import com.fenrarex.engine.util.Collision;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.game.script.SkillAction;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.zka.xkmg.unit.UnitFactory;
import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.engine.data.DataLoadable;
import java.io.DataInputStream;

public class ScriptAction extends SkillAction implements DataLoadable {
	private EventHost scriptEngine;
	private String scriptName;
	private Object[] argValues;
	private String[] args;

	private int scriptId;
	private UnitFactory actorFactory;

	private boolean useSceneAddin;

	/**
	 * Both the script runtime and the actor factory are fetched at construction, so the platform
	 * and its scene addin must already exist.
	 */
	public ScriptAction() {
		this.scriptEngine = Platform.getInstance().getJsRuntime();
		this.actorFactory = Platform.getInstance().getSceneAddin()
				.getActorFactory();
	}

	@Override
	public void load(DataInputStream dis) throws Exception {
		this.useSceneAddin = dis.readBoolean();
		// 脚本命令, 参数1, 参数2, 参数3
		int offset = dis.readInt();
		String list = Platform.getInstance().getText(offset);
		String[] values = list.split(",");
		this.scriptName = values[0].trim();

		// In id mode a non-numeric name throws NumberFormatException out of load. In name mode a
		// leading byte-order mark is stripped.
		if (this.useSceneAddin) {
			this.scriptId = Integer.parseInt(this.scriptName);
		} else {
			if (this.scriptName.charAt(0) == '\uFEFF') {
				this.scriptName = this.scriptName.substring(1);
			}
		}

		// An entry of "12, this, 5, hi" yields the name "12" and argValues {"this", 5, "hi"}.
		this.argValues = new Object[values.length - 1];
		this.args = new String[values.length - 1];
		for (int i = 0; i < values.length - 1; i++) {
			this.args[i] = values[i + 1].trim();
			if (Collision.isNumeric(this.args[i]))
				this.argValues[i] = Integer.parseInt(this.args[i]);
			else {
				this.argValues[i] = this.args[i];
			}
		}
	}

	@Override
	public void attach(GameActor actor) {
		super.attach(actor);
	}

	@Override
	public int run(GameActor caster) {
		try {
			// Placeholders are re-resolved from args on every run and written into the shared
			// argValues array, so "this" always becomes the current caster.
			if (this.args.length > 0) {
				for (int i = 0; i < this.args.length; i++) {
					String str = this.args[i];
					if (str.equals("this"))
						this.argValues[i] = caster;
					else if (str.equals("true"))
						this.argValues[i] = Boolean.valueOf(true);
					else if (str.equals("false")) {
						this.argValues[i] = Boolean.valueOf(false);
					}
				}
			}
			if (this.useSceneAddin)
				this.actorFactory.invoke(this.scriptId, this.argValues);
			else {
				this.scriptEngine.callScript(this.scriptName, this.argValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void release() {
		super.release();
		for (int i = 0; i < this.argValues.length; i++) {
			this.argValues[i] = null;
			this.args[i] = null;
		}

		this.argValues = null;
		this.args = null;
		this.scriptEngine = null;
		this.scriptName = null;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}

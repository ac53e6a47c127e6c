package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.addin.skill.SkillFactory;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.core.event.Message;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches loaded Script objects by id so each script resource is read once; release frees every
 * cached script and then the layout.
 */
public final class ResourceCache extends Addin {

    private SkillFactory layout;

    private HashMap<Short, Script> scriptCache = new HashMap<Short, Script>();

    /**
     * @return
     * 脚本控制器
     */
    public Script getController(short sId) {
        try {
            // A script that failed to load is never stored, so the next call for the same id tries
            // again.
            Script script = scriptCache.get(sId);
            if(script == null) {
                StringBuilder res = ResourceLoader.appendScriptPath(new StringBuilder(), sId);
                InputStream res2 = ResourceLoader.open(res.toString());
                DataInputStream dis = new DataInputStream(res2);
                script = new Script(this);
                script.load(sId, dis);
                dis.close();

                // Stored only after load and close succeed; any exception skips this and the
                // method returns null.
                scriptCache.put(sId, script);
            }
            return script;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void attach(GameEngine engine) {
        super.bind(this);
    }

    @Override
    public void notify(Message context, Object sender) {
    }

    /**
     * 执行释放
     */
    @Override
    public void release() {
        for (Map.Entry<Short, Script> script : scriptCache.entrySet()) {
            script.getValue().release();
        }
        scriptCache.clear();
        scriptCache = null;
        layout.release();
        layout = null;
    }

    public SkillFactory getLayout() {
        return layout;
    }

    public void setLayout(SkillFactory layout) {
        this.layout = layout;
    }
}

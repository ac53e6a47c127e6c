/*
 * Loads script resources on demand and keeps them keyed by short id. The first getController call
 * for an id reads the script from the resource stream; later calls return the same cached Script.
 * attach registers the instance through bind. release tears down each cached script, nulls the map
 * and releases the factory given to setFactory. After release, a getController call throws inside
 * its try, prints the exception and returns null.
 */
package com.fenrarex.canceled.game.script;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.addin.skill.SkillFactory;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.core.event.Message;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches loaded Script objects by id so each script resource is read once; release frees every
 * cached script and then the factory.
 */
public final class ResourceCache extends Addin {

    private SkillFactory factory;

    private HashMap<Short, Script> scriptCache = new HashMap<Short, Script>();

    /**
     * @return
     * 脚本控制器
     */
    public Script getController(short id) {
        try {
            // The short id is autoboxed for the lookup, so ids that are equal in value share one
            // cache entry.
            Script script = scriptCache.get(id);
            if(script == null) {
                StringBuilder path = ResourceLoader.appendScriptPath(new StringBuilder(), id);
                DataInputStream dis = new DataInputStream(ResourceLoader.open(path.toString()));
                script = new Script(this);
                script.load(id, dis);
                dis.close();

                // The script is stored only after load returns, so if opening or loading throws,
                // nothing is cached, null is returned, and the next request for that id tries
                // again.
                scriptCache.put(id, script);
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
    public void notify(Message sender, Object data) {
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
        // There is no null check here, so setFactory must have been called before release.
        factory.release();
        factory = null;
    }

    public SkillFactory getFactory() {
        return factory;
    }

    public void setFactory(SkillFactory factory) {
        this.factory = factory;
    }
}

/*
 * Loads every motion path table once in load and keeps them in a two-level array, indexed first by
 * table and then by path. getFrameDataTable and getPaths both return the same whole table for an
 * index. dispose drops the tables, so any lookup after it throws NullPointerException.
 */
package com.fenrarex.canceled.game.fx;

import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.engine.util.MotionPath;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;

/**
 * Addin 8: the motion path tables, read once at load and handed to the world (actors walk them)
 * and to the effect manager (projectiles of type 6 fly them). File: short table count; per table
 * a short path count and the paths (MotionPath records).
 */
public class EffectPlayer extends Addin {
    /**
     * Starts empty, so when the file cannot be opened every lookup is out of range rather than a
     * null dereference.
     */
    private MotionPath[][] tables = new MotionPath[0][];

    @Override
    public void load(GameEngine engine) {
        String path = ResourceLoader.appendMotionPath(new StringBuilder()).toString();
        try {
            DataInputStream in = new DataInputStream(ResourceLoader.open(path));
            // Each outer slot is allocated just before its paths are read, so after a short file
            // the later slots stay null.
            tables = new MotionPath[in.readShort()][];
            for (int i = 0; i < tables.length; i++) {
                tables[i] = new MotionPath[in.readShort()];
                for (int j = 0; j < tables[i].length; j++) {
                    tables[i][j] = MotionPath.read(in);
                }
            }
            in.close();
        } catch (Exception e) {
            // A missing or short file leaves the tables read so far.
            e.printStackTrace();
        }
        // Registration runs even when reading failed.
        super.register(this);
    }

    public MotionPath[] getFrameDataTable(int index) {
        return tables[index];
    }

    public MotionPath[] getPaths(int index) {
        return tables[index];
    }

    @Override
    public void dispose() {
        tables = null;
    }
}

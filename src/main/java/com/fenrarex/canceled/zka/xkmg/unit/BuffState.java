/*
 * Holds one buff on an actor, taken from a shared static pool. create reuses an expired entry or
 * adds a new one and loads the per-level stat values. setDuration then sets the turn count and
 * source, and clearPool releases every entry.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.engine.data.BuffData;
import com.fenrarex.core.lifecycle.Updatable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BuffState implements Updatable {
    private static List<BuffState> pool;
    public int level;
    public int remaining;
    public int elapsed;
    public int[] applied;
    public int[] rates;
    public short owner;
    private BuffData buffData;
    public boolean paused;
    private GameActor source;

    public BuffState() {
        paused = false;
        // 39 slots, matching the stat loop in setData.
        rates = new int[39];
        applied = new int[39];
    }

    /**
     * Looks the buff up by id in the platform's buff data array.
     */
    public static BuffData getData(int buffId) {
        return (BuffData) Platform.getInstance().getGameDataAddin().getBuffDatas()[buffId];

    }

    public static BuffState create(int buffId, short level) {
        if (pool == null) {
            pool = new ArrayList();
        }
        BuffState found = null;
        for (int i = 0; i < pool.size(); i++) {
            BuffState candidate = pool.get(i);
            // There is no break, so the last expired entry in the list wins. A fresh BuffState
            // starts with zero remaining and counts as expired until setDuration gives it turns.
            if (candidate.isExpired()) {
                found = candidate;
            }
        }
        if (found == null) {
            found = new BuffState();
            pool.add(found);
        }
        found.setData(getData(buffId), level);
        return found;
    }

    /**
     * Nulls every entry's arrays and drops the pool. The next create starts a new, empty pool.
     */
    public static void clearPool() {
        if (pool != null) {
            Iterator it = pool.iterator();
            while (it.hasNext()) {
                ((BuffState) it.next()).release();
            }
            pool.clear();
            pool = null;
        }
    }

    /**
     * Every stat slot starts at its maximum for this level.
     */
    public void setData(BuffData buffData, short level) {
        this.level = level;
        this.buffData = buffData;
        for (int i = 0; i < 39; i++) {
            this.rates[i] = buffData.getMaxValue(i, level);
            this.applied[i] = this.rates[i];
        }
    }

    public void setDuration(int turnCount, GameActor source) {
        paused = false;
        if (buffData.hasTurnLimit()) {
            // With a limit of 3, a request for 5 turns gives 3.
            remaining = Math.min(turnCount, buffData.getTurnLimit());
        } else {
            remaining = turnCount;
        }
        this.source = source;
    }

    public GameActor getSource() {
        return source;
    }

    public boolean isExpired() {
        // Zero or negative turns counts as expired, which makes the entry reusable by create.
        return remaining <= 0;
    }

    /**
     * Zeroing remaining returns the entry to the pool for create to reuse.
     */
    public void expire() {
        remaining = 0;
    }

    public BuffData getBuffData() {
        return buffData;
    }

    @Override
    public void release() {
        // clearPool calls this on every entry and then drops the pool, so create never hands out a
        // released entry.
        buffData = null;
        rates = null;
        applied = null;
        source = null;
    }
}

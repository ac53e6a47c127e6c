/*
 * Holds an optional list of game actors on a path mover. The list is created on the first add and
 * dropped on release. Until the first add, size returns 0 but getActors returns null.
 */
package com.fenrarex.canceled.engine.map.motion;

import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.core.lifecycle.Updatable;

import java.util.ArrayList;
import java.util.List;

public abstract class ActorList extends PathMover implements Updatable
{
    private List<GameActor> actors;
    
    /**
     * Duplicates are found with contains, which uses equals. Returns true only when the actor was
     * actually added.
     */
    public boolean addIfAbsent(final GameActor gameActor) {
        if (this.actors == null) {
            this.actors = new ArrayList<GameActor>();
        }
        if (!this.actors.contains(gameActor)) {
            return this.actors.add(gameActor);
        }
        return false;
    }
    
    /**
     * The capacity argument also acts as a cap: once the list holds that many actors, the add
     * returns false. The cap is read on every call, and duplicates are not checked here.
     */
    public boolean addLimited(final GameActor gameActor, final int initialCapacity) {
        if (this.actors == null) {
            this.actors = new ArrayList<GameActor>(initialCapacity);
        }
        if (this.actors.size() < initialCapacity) {
            return this.actors.add(gameActor);
        }
        return false;
    }
    
    public void removeActor(final GameActor gameActor) {
        if (this.actors != null) {
            this.actors.remove(gameActor);
        }
    }
    
    public void clearActors() {
        if (this.actors != null) {
            this.actors.clear();
        }
    }
    
    /**
     * Returns the live list, or null before the first add or after release.
     */
    public List<GameActor> getActors() {
        return this.actors;
    }
    
    public int size() {
        return (this.actors != null) ? this.actors.size() : 0;
    }
    
    @Override
    public void release() {
        if (this.actors != null) {
            this.actors.clear();
            this.actors = null;
        }
    }
}

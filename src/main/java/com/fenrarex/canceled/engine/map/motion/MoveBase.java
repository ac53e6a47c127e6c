/*
 * Subclasses supply a base position, and a mover counts as unmirrored unless it overrides
 * isMirrored.
 */
package com.fenrarex.canceled.engine.map.motion;

public abstract class MoveBase
{
    public abstract short getBaseX();
    
    public abstract short getBaseY();
    
    public boolean isMirrored() {
        return false;
    }
}

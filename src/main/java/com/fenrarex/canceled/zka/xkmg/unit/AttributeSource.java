/*
 * Gives values by attribute index: a base, a final value and a per-type test.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.core.lifecycle.Updatable;

public interface AttributeSource  extends Updatable {
    int getBase(int attrIndex);

    boolean hasAttribute(int attrType);

    int getValue(int attrIndex);
}

/*
 * A yes or no test over a pair of Goods values.
 */
package com.fenrarex.canceled.zka.xkmg.unit;

import com.fenrarex.canceled.core.data.Goods;

public interface PairPredicate {
    boolean test(Goods first, Goods second);
}

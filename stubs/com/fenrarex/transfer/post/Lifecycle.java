// Stand-in for the host platform's lifecycle contract: something the host releases when the app ends.
package com.fenrarex.transfer.post;

public interface Lifecycle {
    void release();
}

package com.fenrarex.canceled.effects;

import com.fenrarex.transfer.timing.Ticker;
import com.fenrarex.transfer.timing.TickerFactory;

/**
 * Refreshes the view each tick until it is marked finished.
 */
public abstract class FinishableAction extends ClickAction {

    /** Whether the action is finished. */
    private boolean finished;
    protected Ticker ticker;
    {
        // Each instance creates its own ticker, and release drops it.
        this.ticker = TickerFactory.create();
    }

    public final void setFinished(final boolean flag) {
        this.finished = flag;
    }

    @Override
    public void onTick() {
        // Refreshing stops once finished is set, and it is skipped on ticks where the owner is
        // busy.
        if (!this.finished && !this.owner.isBusy()) {
            this.owner.refreshView();
            this.owner.applyChanges();
        }
    }

    @Override
    public void release() {
        super.release();
        this.ticker = null;
    }
}

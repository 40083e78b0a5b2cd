/*
 * Base for tasks that track running and canceled flags and report a result to a delegate. start
 * and cancel only change flags; a subclass does the work and calls taskComplete.
 */
package com.zenmerix.connect.internal.util;

import com.zenmerix.connect.model.IMCResult;

public abstract class MCTask {
    private IMCTaskDelegate delegate;
    private boolean running;
    private boolean canceled;
    private IMCResult result;
    public MCTask(IMCTaskDelegate delegate) {
        this.delegate = delegate;
    }
    /**
     * Returns false when already running; each new start clears the previous result.
     */
    public boolean start() {
        boolean started = false;
        if (!this.running) {
            this.result = null;
            this.running = true;
            this.canceled = false;
            started = true;
        }
        return started;
    }
    public boolean cancel() {
        boolean cancelled = false;
        if (this.running && !this.canceled) {
            this.result = null;
            this.running = false;
            this.canceled = true;
            cancelled = true;
        }
        return cancelled;
    }
    /**
     * Canceled is not checked here, so a task finishing after cancel still notifies the delegate,
     * which must not be null.
     */
    protected void taskComplete(IMCResult result) {
        this.result = result;
        this.running = false;
        this.canceled = false;
        this.delegate.onTaskComplete(result);
    }
    public boolean isRunning() {
        return this.running;
    }
    public boolean isCanceled() {
        return this.canceled;
    }
    public IMCResult getResult() {
        return this.result;
    }
}

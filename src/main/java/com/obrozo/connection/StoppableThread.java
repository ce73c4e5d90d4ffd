/*
 * Adds a stop flag that run loops poll; cancel() also interrupts the thread that run registered.
 */
package com.obrozo.connection;

class StoppableThread extends java.lang.Thread {
    private volatile boolean stopRequested = false;
    private Thread workerThread = null;

    /**
     * Subclasses call this first in run, so a cancel() made before that point is cleared and has
     * no effect.
     */
    public final void clearStopRequested(boolean save) {
    	this.stopRequested = false;
    }
    
    public final boolean isStopRequested() {
    	return this.stopRequested;
    }

    public final void registerCurrentThread() {
    	this.workerThread = Thread.currentThread();
    }

    public final void cancel() {
    	this.stopRequested = true;
    	Thread t = this.workerThread;
    	if (t != null) {
    		t.interrupt();
    	}
    }
}

package com.rl.commons.interf;

/**
 * Called when a wait of the given length, in milliseconds, ends with no answer.
 */
public abstract class EdwinTimeoutCallback {

    private final long timeout;

    public EdwinTimeoutCallback(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public abstract void onTimeOut();
}

package com.cydarel.lib.common.interfaces;

/**
 * Interface for showing messages.
 */
public interface MessageWithTimerInterface {

    /**
     * This method is used to show messages.
     */
    public Boolean show();

    /**
     * This method is used to kill messages.
     */
    public void kill();

}

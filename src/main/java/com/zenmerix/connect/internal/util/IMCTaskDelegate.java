/*
 * Callback that receives a task's result when it finishes.
 */
package com.zenmerix.connect.internal.util;

import com.zenmerix.connect.model.IMCResult;

public interface IMCTaskDelegate {
    public void onTaskComplete(IMCResult result);
}
